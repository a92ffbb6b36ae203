/*
 * Receives DeleteFilesTask's outcome on the main thread after its deletion finishes.
 */
package id.pelvetia.com.http;

public interface DeleteCallback {

	public void onDeleteSuccess();

	public void onDeleteError();
}
