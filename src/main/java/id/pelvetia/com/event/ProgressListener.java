/*
 * Declares two no-argument callbacks, onStart and onFinish, with no result or error path.
 */
package id.pelvetia.com.event;

public interface ProgressListener {
	void onStart();

	void onFinish();
}
