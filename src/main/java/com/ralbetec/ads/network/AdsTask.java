/*
 * Runs the offer-wall fetch on a background thread and reports the result to a callback. init must
 * run before getOfferWall, because it stores the context and builds the loading dialog that the
 * task uses. The dialog is shown in onPreExecute, ServerUtilities fetches and parses the wall off
 * the main thread, and onPostExecute dismisses the dialog and sends the result to the callback's
 * success or error method, depending on the wall's message.
 */
package com.ralbetec.ads.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralbetec.ads.R;
import com.ralbetec.ads.callback.OfferWallCallback;
import com.ralbetec.ads.model.OfferWall;

public class AdsTask {
    private static volatile AdsTask defaultInstance;

    private Context context;
    private ProgressDialog pDialog;

    /**
     * Double-checked locking on the volatile field ensures that only one instance is created, even
     * when several threads race.
     */
    public static AdsTask getInstance() {
        if (defaultInstance == null) {
            synchronized (AdsTask.class) {
                if (defaultInstance == null) {
                    defaultInstance = new AdsTask();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Each call replaces the stored context and the dialog and returns the same instance, so calls
     * can be chained.
     */
    public AdsTask init(Context context) {
        this.context = context;

        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(R.string.loading));
        pDialog.setCancelable(true);

        return this;
    }

    public void getOfferWall(final String state, final String target, final OfferWallCallback callback) {
        new AsyncTask<Void, Void, OfferWall>() {
            @Override
            protected OfferWall doInBackground(Void... params) {
                // ServerUtilities is re-initialised with the stored context on every fetch, so
                // manifest meta-data is read again each time.
                return ServerUtilities.getInstance().
                    init(context).getOfferWall(state, target);
            }

            @Override
            protected void onPostExecute(OfferWall offerWall) {
                super.onPostExecute(offerWall);

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // ServerUtilities starts the message as an empty string, so an empty message marks
                // success; any text, whether from the server, from the no-offer case or from an
                // exception, goes to the error callback.
                if (TextUtils.isEmpty(offerWall.getMessage())) {
                    callback.onGetOfferWallSuccess(offerWall);
                } else {
                    callback.onGetOfferWallError(offerWall.getMessage());
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog.show();
            }
        }.execute();
    }
}
