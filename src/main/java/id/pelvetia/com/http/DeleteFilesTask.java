package id.pelvetia.com.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files in the background; success only when every one of them was deleted.
 */
public class DeleteFilesTask extends AsyncTask<String, Void, Boolean> {
	private DeleteCallback callback;

	public DeleteFilesTask(Context context) {
	}

	public void setCallback(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (String path : paths) {
			deleted = new File(path).delete() && deleted;
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		if (deleted) {
			callback.onDeleteSuccess();
		} else {
			callback.onDeleteError();
		}
	}
}
