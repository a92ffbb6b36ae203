/*
 * Wraps the item endpoints of a server that is configured through the app's manifest meta-data. A
 * shared singleton is set up once by setContext, which stores the context, builds a single
 * progress dialog and reads the client secret, callback URI, server URL, language and logging
 * flag; every other method depends on that state. Each of the three queries (bought list, bought
 * check, transaction info) pairs a private method with a public AsyncTask wrapper. The private
 * method posts form parameters and maps the JSON reply or failure to a result object with an error
 * code. The wrapper shows the dialog, runs that method off the UI thread and routes the result to
 * the callback's success or error method. Listing and buying items instead sign a request with an
 * MD5 hash and open it in BrowserActivity, falling back to login when no usable token is present.
 */
package com.ralbetec.asdk.items;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralbetec.asdk.R;
import com.ralbetec.asdk.callback.CheckItemBoughtCallback;
import com.ralbetec.asdk.callback.GetBoughtItemListCallback;
import com.ralbetec.asdk.callback.GetItemTransactionInfoCallback;
import com.ralbetec.asdk.commons.ALog;
import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.ralbetec.asdk.commons.Util;
import com.ralbetec.asdk.model.BoughtItem;
import com.ralbetec.asdk.model.ItemTransactionInfo;
import com.ralbetec.asdk.topup.browser.BrowserActivity;
import com.ralbetec.asdk.user.UserAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAPI {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ItemAPI api;

    private final static String TAG = ItemAPI.class.getSimpleName();

    private Context context;
    private String clientSecret;
    /**
     * One dialog shared by every async call; whichever task finishes first dismisses it, even if
     * another task is still running.
     */
    private ProgressDialog pDialog;
    private String callbackURI;
    /**
     * Paths such as api/item/bought are appended with no separator, so the configured value needs
     * its trailing slash.
     */
    private String serverUrl;
    private boolean enableLog = true;
    private String lang = "en";

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static ItemAPI getInstance() {
        if (api == null) {
            synchronized (ItemAPI.class) {
                if (api == null) {
                    api = new ItemAPI();
                }
            }
        }
        return api;
    }

    /**
     * Must be called before any other method: context, pDialog and the server settings stay null
     * until it runs, so for example pDialog.show() in a wrapper would throw. Returns this for
     * chaining.
     */
    public ItemAPI setContext(Context context) {
        this.context = context;

        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context
                .getResources()
                .getString(R.string.appotasdk_loading));
        pDialog.setCancelable(true);

        // Lookup failures are only logged, leaving the fields at their previous or default values.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            // When meta-data exists, each absent key overwrites its field: strings become null and
            // enable_log becomes false, replacing the defaults above; lang keeps its default.
            if (meta != null) {
                clientSecret = meta.getString("client_secret");
                enableLog = meta.getBoolean("enable_log");
                callbackURI = meta.getString("callback_uri");
                serverUrl = meta.getString("com.ralbetec.server_url");
                lang = meta.getString("lang", lang);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return this;
    }

    /**
     * Posts start, level and optional target to the bought-items endpoint and builds a
     * BoughtItemList whose error code drives the public wrapper: 0 for a non-empty list, -2 for an
     * empty list or unparseable JSON, -1 for an IOException, and the server's error_code when
     * status is false.
     */
    private BoughtItemList getBoughtItemList(String access_token, int start, int level, String target) {
        String url = serverUrl + "api/item/bought?access_token=" + access_token
                + "&lang=" + lang;

        BoughtItemList boughtItemList = null;

        Map<String, String> params = new HashMap<String, String>();
        params.put("start", String.valueOf(start));
        params.put("level", String.valueOf(level));
        // A null target is left out of the form rather than sent as text.
        if (target != null)
            params.put("target", target);

        try {
            String result = Util.post(context, url, params);

            if (enableLog) ALog.debug(TAG, result);

            JSONObject jResult = new JSONObject(result);
            boolean status = jResult.getBoolean("status");
            if (status) {
                final List<BoughtItem> boughtItems = new ArrayList<BoughtItem>();
                // The top-level total is copied onto each item as its total bought count, so every
                // item in one reply carries the same value, e.g. total 12 with three items gives
                // each of them 12.
                int totalItem = jResult.getInt("total");
                JSONArray data = jResult.getJSONArray("data");
                boughtItemList = new BoughtItemList();
                // An empty data array is reported as error -2, so the caller receives
                // onGetBoughtItemListError rather than a success with nothing in it.
                if (data.length() == 0) {
                    boughtItemList.setBoughtItemList(boughtItems);
                    boughtItemList.setErrorCode(-2);
                    boughtItemList.setErrorMessage(context.getString(R.string.appotasdk_no_item_bought));
                } else {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject itemJObj = data.getJSONObject(i);
                        int item_id = itemJObj.getInt("item_id");
                        String icon = itemJObj.getString("icon");
                        int item_level = itemJObj.getInt("level");
                        int price = itemJObj.getInt("price");
                        int total_item = itemJObj.getInt("total_item");
                        String description = itemJObj.getString("description");
                        String name = itemJObj.getString("name");
                        String itemTarget = itemJObj.getString("target");

                        BoughtItem boughtItem = new BoughtItem();
                        boughtItem.setDescription(description);
                        boughtItem.setIcon(icon);
                        boughtItem.setId(item_id);
                        boughtItem.setLevel(item_level);
                        boughtItem.setName(name);
                        boughtItem.setOwnedQuantity(total_item);
                        boughtItem.setPrice(price);
                        boughtItem.setTarget(itemTarget);
                        boughtItem.setTotalBoughtItem(totalItem);
                        boughtItems.add(boughtItem);
                    }
                    boughtItemList.setBoughtItemList(boughtItems);
                    boughtItemList.setErrorCode(0);
                }
            } else {
                boughtItemList = new BoughtItemList();
                boughtItemList.setErrorCode(jResult.getInt("error_code"));
                boughtItemList.setErrorMessage(jResult.getString("message"));
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
            boughtItemList = new BoughtItemList();
            boughtItemList.setErrorCode(-1);
            boughtItemList.setErrorMessage(context.getString(R.string.appotasdk_network_error));
        } catch (JSONException e) {
            e.printStackTrace();
            boughtItemList = new BoughtItemList();
            boughtItemList.setErrorCode(-2);
            boughtItemList.setErrorMessage(context.getString(R.string.appotasdk_no_item_bought));
        }
        return boughtItemList;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, so the dialog and the callback are
     * touched only there while the request runs in the background. Any non-zero error code goes to
     * the error callback.
     */
    public void getBoughtItemList(final String access_token, final int start, final int level,
                                  final String target, final GetBoughtItemListCallback handler) {
        AsyncTask<Void, Void, BoughtItemList> task = new AsyncTask<Void, Void, BoughtItemList>() {

            @Override
            protected BoughtItemList doInBackground(Void... params) {
                return getBoughtItemList(access_token, start, level, target);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog.show();
            }

            @Override
            protected void onPostExecute(BoughtItemList result) {
                super.onPostExecute(result);
                if (pDialog.isShowing()) pDialog.dismiss();
                if (result.getErrorCode() != 0) {
                    handler.onGetBoughtItemListError(result.getErrorCode(), result.getErrorMessage());
                } else {
                    handler.onGetBoughtItemListSuccess(result);
                }
            }
        };

        // executeOnExecutor exists from API 11; there the request goes to the thread pool so it
        // can overlap other tasks, while older platforms use execute().
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Posts item_id to the is-bought endpoint. On a true status the error code is taken from the
     * reply itself, so the wrapper reports success only when the server also returned error_code
     * 0. Exceptions leave bought unset; JSON errors use code -2 but the network-error message.
     */
    private IsItemBought isItemBought(String access_token, int item_id) {
        IsItemBought isItemBought = new IsItemBought();
        String url = serverUrl + "api/item/is_bought?access_token=" + access_token
                + "&lang=" + lang;
        Map<String, String> params = new HashMap<String, String>();
        params.put("item_id", String.valueOf(item_id));

        try {
            String result = Util.post(context, url, params);

            if (enableLog) ALog.debug(TAG, result);

            JSONObject jResult = new JSONObject(result);
            boolean status = jResult.getBoolean("status");
            if (status) {
                JSONObject jData = jResult.getJSONObject("data");
                isItemBought.setBought(jData.getBoolean("is_bought"));
                isItemBought.setErrorCode(jResult.getInt("error_code"));
            } else {
                isItemBought.setBought(false);
                isItemBought.setErrorCode(jResult.getInt("error_code"));
                isItemBought.setErrorMessage(jResult.getString("message"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            isItemBought.setErrorCode(-1);
            isItemBought.setErrorMessage(context.getString(R.string.appotasdk_network_error));
        } catch (JSONException e) {
            e.printStackTrace();
            isItemBought.setErrorCode(-2);
            isItemBought.setErrorMessage(context.getString(R.string.appotasdk_network_error));
        }
        return isItemBought;
    }

    /**
     * Same flow as the bought-list wrapper: the dialog is shown before and dismissed after, and
     * only error code 0 selects onCheckItemBoughtSuccess.
     */
    public void isItemBought(final String access_token, final int item_id,
                             final CheckItemBoughtCallback handler) {
        AsyncTask<Void, Void, IsItemBought> task = new AsyncTask<Void, Void, IsItemBought>() {

            @Override
            protected IsItemBought doInBackground(Void... params) {
                return isItemBought(access_token, item_id);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog.show();
            }

            @Override
            protected void onPostExecute(IsItemBought result) {
                super.onPostExecute(result);
                if (pDialog.isShowing()) pDialog.dismiss();

                if (result.getErrorCode() != 0) {
                    handler.onCheckItemBoughtError(result.getErrorCode(), result.getErrorMessage());
                } else {
                    handler.onCheckItemBoughtSuccess(result);
                }
            }
        };

        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Opens the item list in BrowserActivity. With an empty token it starts login instead; if the
     * expiry stored by AccessTokenUtil has passed, that stored token is cleared first and then
     * login is started. Only a present, unexpired token reaches the signed request.
     */
    public void getItemList(String access_token, List<String> permissions, int page, int level, String target) {
        if (TextUtils.isEmpty(access_token)) {
            UserAPI.getInstance()
                    .setContext(context)
                    .login(permissions);
        } else if (Util.checkExpired(AccessTokenUtil.getInstance()
                .init(context).getAccessTokenExpires())) {
            AccessTokenUtil.getInstance().init(context).clear();

            UserAPI.getInstance()
                    .setContext(context)
                    .login(permissions);
        } else {
            // get item list
            String action = "listitem";
            int otherUsers = 0;
            // Joins the three values with '|'; concatenation turns a null target into the text
            // null, e.g. page 1, level 2 and a null target give "1|2|null".
            String filter = page + "|" + level + "|" + target;

            // The order of these appends defines the signed string, so changing the order or any
            // value changes the hash; the raw filter is hashed while the URL carries its encoded
            // form.
            StringBuilder builder = new StringBuilder();
            builder.append(access_token);
            builder.append(action);
            builder.append(callbackURI);
            builder.append(filter);
            builder.append(otherUsers);
            builder.append(clientSecret);

            String hash = Util.generateHashMD5(builder.toString());

            // Uri.encode escapes the '|' separators in the filter; the other values go into the
            // query as they are.
            String url = String.format(
                    serverUrl + "pay/items?action=%1$s&access_token=%2$s&otherUsers=%3$s&filter=%4$s&callback_uri=%5$s&hash=%6$s",
                    action, access_token, otherUsers, Uri.encode(filter), callbackURI, hash
            );
            // The activity is started from the stored context directly, so that context needs to
            // be an Activity, since startActivity from other contexts requires
            // FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("browse_action", action);
            intent.putExtra("url_to_load", url);
            intent.putExtra("redirect_uri", callbackURI);
            context.startActivity(intent);
        }
    }

    /**
     * Same token checks, signing and browser launch as getItemList, with item_id taking the
     * filter's place in both the hash and the query.
     */
    public void buyItem(String access_token, List<String> permissions, int item_id) {
        if (TextUtils.isEmpty(access_token)) {
            UserAPI.getInstance()
                    .setContext(context)
                    .login(permissions);
        } else if (Util.checkExpired(AccessTokenUtil.getInstance()
                .init(context).getAccessTokenExpires())) {
            AccessTokenUtil.getInstance().init(context).clear();

            UserAPI.getInstance()
                    .setContext(context)
                    .login(permissions);
        } else {
            // buy item
            String action = "buyitem";
            int otherUsers = 0;

            // For item 5 the signed string is token + "buyitem" + callback URI + "5" + "0" +
            // client secret.
            StringBuilder builder = new StringBuilder();
            builder.append(access_token);
            builder.append(action);
            builder.append(callbackURI);
            builder.append(item_id);
            builder.append(otherUsers);
            builder.append(clientSecret);

            String hash = Util.generateHashMD5(builder.toString());
            String url = String.format(
                    serverUrl + "pay/items?action=%1$s&access_token=%2$s&otherUsers=%3$s&item_id=%4$s&callback_uri=%5$s&hash=%6$s",
                    action, access_token, otherUsers, item_id, callbackURI, hash
            );
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("browse_action", action);
            intent.putExtra("url_to_load", url);
            intent.putExtra("redirect_uri", callbackURI);
            context.startActivity(intent);
        }
    }

    /**
     * Posts the transaction id to the check endpoint, always with lang=en rather than the
     * configured lang. error_code and message are read before status, so both branches fill them;
     * any IOException or JSONException, including a missing field, returns null.
     */
    private ItemTransactionInfo checkItemTransaction(String transactionId,
            String access_token) {
        String url = serverUrl + "api/item/check?access_token=" + access_token
                + "&lang=en";
        Map<String, String> params = new HashMap<String, String>();
        params.put("transaction_id", transactionId);

        ItemTransactionInfo itemTransaction = new ItemTransactionInfo();

        try {
            String response = Util.post(context, url, params);

            // Written to stderr on every call, independent of enableLog.
            System.err.println("item info: " + response);

            JSONObject object = new JSONObject(response);

            boolean status = object.getBoolean("status");
            itemTransaction.setErrorCode(object.getInt("error_code"));
            itemTransaction.setMessage(object.getString("message"));
            if (status) {
                JSONObject data = object.getJSONObject("data");
                itemTransaction.setItemId(data.getLong("item_id"));
                // Any non-zero sandbox value counts as sandbox.
                if (data.getInt("sandbox") == 0) {
                    itemTransaction.setSandbox(false);
                } else {
                    itemTransaction.setSandbox(true);
                }
                itemTransaction.setTime(data.getString("time"));
                itemTransaction.setTotalItem(data.getInt("total_item"));
                itemTransaction.setTotalTYM(data.getInt("total_tym"));
                itemTransaction.setUserName(data.getString("username"));
                itemTransaction.setItemName(data.getString("item_name"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            itemTransaction = null;
        } catch (JSONException e) {
            e.printStackTrace();
            itemTransaction = null;
        }

        return itemTransaction;
    }

    /**
     * Unlike the other wrappers this uses plain execute(), so on API 11 and later it runs on
     * AsyncTask's serial executor behind other serial tasks. A null result is reported as error -1
     * with the network-error message; otherwise error code 0 selects onSuccess, which also
     * receives the transaction id.
     */
    public void getItemTransactionInfo(final String transactionId, final String accessToken,
                           final GetItemTransactionInfoCallback callback) {

        new AsyncTask<Void, Void, ItemTransactionInfo>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog.show();
            }

            @Override
            protected ItemTransactionInfo doInBackground(
                    Void... params) {

                return checkItemTransaction(transactionId, accessToken);
            }

            @Override
            protected void onPostExecute(
                    ItemTransactionInfo result) {
                super.onPostExecute(result);
                if (pDialog.isShowing()) pDialog.dismiss();
                if (result == null) {
                    callback.onError(-1, context.getString(R.string.appotasdk_network_error));
                } else {
                    if (result.getErrorCode() != 0) {
                        callback.onError(result.getErrorCode(), result.getMessage());
                    } else {
                        callback.onSuccess(result, transactionId);
                    }
                }
            }
        }.execute();
    }
}
