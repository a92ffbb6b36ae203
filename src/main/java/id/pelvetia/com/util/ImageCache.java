/*
 * Keeps downloaded bitmaps in memory by key, with at most 15 downloads running at once and the
 * rest kept on a stack, so the newest request is served first. getBitmap returns a cached image,
 * or marks the key pending and starts or queues a load. Each finished task frees its slot. It then
 * either stores the image and refreshes the attached adapter, or unmarks the key so a later call
 * retries. After that it starts the next queued request. An adapter has to be attached before any
 * load succeeds.
 */
package id.pelvetia.com.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.Hashtable;
import java.util.Stack;

public final class ImageCache {
    Hashtable<String, Bitmap> bitmaps = new Hashtable();
    /**
     * Used as a set, and the stored values are ignored. It stops a key from being requested twice
     * while its load runs.
     */
    Hashtable<String, String> pendingKeys = new Hashtable();
    Stack<PendingRequest> queue = new Stack();
    int activeLoads = 0;
    static final int MAX_CONCURRENT_LOADS = 15;
    BaseAdapter adapter;

    // Returns the cached bitmap, or null after starting (or queueing) its download
    private Bitmap getBitmap(String colKey, String url) {
        Bitmap bitmap = (Bitmap) bitmaps.get(colKey);
        if (bitmap == null) {
            if (!pendingKeys.containsKey(colKey)) {
                pendingKeys.put(colKey, "");
                // 15 is the same limit as MAX_CONCURRENT_LOADS. The sixteenth concurrent miss goes
                // onto the stack.
                if (activeLoads >= 15) {
                    queue.push(new PendingRequest(colKey, url));
                } else {
                    activeLoads++;
                    new ImageLoadTask().execute(new Object[]{colKey, url});
                }
            }
            // A miss returns null. The adapter refresh after a successful load prompts the caller
            // to ask again.
            return null;
        }
        return bitmap;
    }

    private void loadNextQueued() {
        if (!queue.isEmpty()) {
            PendingRequest pr = (PendingRequest) queue.pop();
            activeLoads++;
            new ImageLoadTask().execute(new Object[]{pr.key, pr.url});
        }
    }

    private void clearPending() {
        pendingKeys.clear();
        // activeLoads is kept: tasks still running release their own slots
        queue.clear();
    }

    private void attachAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        clearPending();
    }

    private final class ImageLoadTask extends AsyncTask {
        String key;

        private ImageLoadTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Keeps the key so onPostExecute knows where to store the result.
            this.key = (String) params[0];
            return BitmapFetcher.loadBitmap((String) params[1]);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Frees the slot before loadNextQueued takes it, so the running count stays at 15 or
            // below.
            activeLoads -= 1;
            Bitmap bmp = (Bitmap) result;
            if (bmp != null) {
                bitmaps.put(this.key, bmp);
                adapter.notifyDataSetChanged();
            } else {
                // Removing the mark lets a later getBitmap start the download again.
                pendingKeys.remove(this.key);
            }
            loadNextQueued();
        }
    }

    final class PendingRequest {
        String key;
        String url;

        public PendingRequest(String key, String url) {
            this.key = key;
            this.url = url;
        }
    }
}
