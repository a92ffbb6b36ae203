/*
 * Fetches the offer wall from the server and posts offer confirmations. init reads the device id
 * and the manifest meta-data into fields that getOfferWall and confirmOffer both use, so init must
 * run first. getOfferWall posts device details and parses the JSON reply into an OfferWall with
 * offer, confirm and reward lists. A failure is reported through the wall's message and is never
 * thrown.
 */
package com.ralbetec.ads.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ralbetec.ads.R;
import com.ralbetec.ads.commons.Constants;
import com.ralbetec.ads.commons.Util;
import com.ralbetec.ads.model.ConfirmItem;
import com.ralbetec.ads.model.OfferItem;
import com.ralbetec.ads.model.OfferWall;
import com.ralbetec.ads.model.RewardItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtilities {
    private static final String TAG = ServerUtilities.class.getSimpleName();

    private static volatile ServerUtilities defaultInstance;

    private Context context;
    private String deviceId;
    private String clientId;
    private String lang;
    private boolean enableLogging;
    private String serverUrl;

    /**
     * Double-checked locking on the volatile field yields a single shared instance.
     */
    public static ServerUtilities getInstance() {
        if (defaultInstance == null) {
            synchronized (ServerUtilities.class) {
                if (defaultInstance == null) {
                    defaultInstance = new ServerUtilities();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * When the meta-data bundle is null, the fields keep their earlier values, which are null on
     * the first call.
     */
    public ServerUtilities init(Context context) {
        this.context = context;
        deviceId = Util.getDeviceId(context);
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                clientId = bundle.getString("client_id");
                lang = bundle.getString("lang");
                // getBoolean returns false when the key is absent, so logging is off unless it is
                // enabled explicitly.
                enableLogging = bundle.getBoolean("enable_log");
                serverUrl = bundle.getString("com.ralbetec.server_url");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On either failure, logging is turned off, and the other fields keep their previous
            // values.
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            enableLogging = false;
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            enableLogging = false;
        }

        return this;
    }

    public OfferWall getOfferWall(String state, String target) {
        List<OfferItem> offerList = new ArrayList<OfferItem>();
        List<ConfirmItem> confirmList = new ArrayList<ConfirmItem>();
        List<RewardItem> rewardList = new ArrayList<RewardItem>();
        OfferWall offerWall = new OfferWall();
        // An empty message means success; every failure path below replaces it with text.
        offerWall.setMessage("");

        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("client_id", clientId);
        params.put("os", "android");
        params.put("version", Constants.OS_VERSION);
        params.put("name", Constants.DEVICE_NAME);

        // The optional filters are sent only when given, so a null state or target leaves its key
        // out of the request.
        if (state != null) {
            params.put("state", state);
        }

        if (target != null) {
            params.put("target", target);
        }

        try {
            if (enableLogging) {
                Log.e("NMN", "getOfferWall device_id: " + deviceId);
                Log.e("NMN", "getOfferWall client_id: " + clientId);
                Log.e("NMN", "getOfferWall os: android");
                Log.e("NMN", "getOfferWall version: " + Constants.OS_VERSION);
                Log.e("NMN", "getOfferWall name: " + Constants.DEVICE_NAME);
                Log.e("NMN", "getOfferWall state: " + state + ", target:" + target);
                Log.e("NMN", "getOfferWall url: " + serverUrl + "offers/offer.php?action=get&lang=" + lang);
            }

            // The path is appended directly to serverUrl, so the configured URL must end with its
            // own separator; a null lang is written as the text "null".
            String response = Util.post(context, serverUrl + "offers/offer.php?action=get&lang=" + lang, params);

            if (enableLogging) {
                System.err.println(response);
            }

            JSONObject res = new JSONObject(response);
            // A missing status key throws JSONException, which ends in the catch below.
            boolean status = res.getBoolean("status");

            if (status) {
                JSONObject data = res.getJSONObject("data");
                String offerTitle = data.getString("title");

                // offer_apps is required, and a missing key fails the whole wall through
                // JSONException.
                JSONArray offerApps = data.getJSONArray("offer_apps");
                // An empty array sets the no-offer message, which AdsTask treats as an error even
                // when confirm or reward entries follow.
                if (offerApps.length() > 0) {
                    JSONObject jObject;
                    for (int i = 0; i < offerApps.length(); i++) {
                        OfferItem offer = new OfferItem();
                        jObject = offerApps.getJSONObject(i);

                        offer.setAvatar(jObject.getString("avatar"));
                        offer.setCondition(jObject.getString("outcome_condition"));
                        offer.setEndTime(jObject.getLong("end_time"));
                        offer.setInstallURL(jObject.getString("install_url"));
                        offer.setName(jObject.getString("name"));
                        offer.setPackageName(jObject.getString("appid"));
                        offer.setPrice(jObject.getString("price"));
                        offer.setReward(jObject.getString("reward"));
                        offer.setRewardPoint(jObject.getString("reward_point"));
                        offer.setRewardRate(jObject.getString("reward_rate"));
                        // state and target are optional per offer, while every other key listed
                        // here is required.
                        if (jObject.has("state")) {
                            offer.setState(jObject.getString("state"));
                        }

                        if (jObject.has("target")) {
                            offer.setTarget(jObject.getString("target"));
                        }
                        offer.setVersion(jObject.getString("version"));
                        offer.setSlug(jObject.getString("schema_url"));

                        // Offers for apps that are already installed are dropped. For example,
                        // with 3 offers and 2 installed, the list holds 1; if all are installed,
                        // the list is empty and the message stays empty.
                        if (!Util.checkAppInstalled(context, jObject.getString("appid"))) {
                            offerList.add(offer);
                        }
                    }

                    // The title and the list are attached only after the whole loop succeeds, so a
                    // parse error part way through attaches no offers.
                    offerWall.setTitle(offerTitle);
                    offerWall.setOfferItems(offerList);
                } else {
                    offerWall.setMessage(context.getString(R.string.no_offer));
                }

                // The confirm list is set only when the key is present; otherwise the wall keeps
                // whatever list it starts with.
                if (data.has("confirm_apps")) {
                    JSONArray confirmIds = data.getJSONArray("confirm_apps");
                    JSONObject jo;
                    for (int j = 0; j < confirmIds.length(); j++) {
                        jo = confirmIds.getJSONObject(j);
                        ConfirmItem item = new ConfirmItem();
                        item.setPackageName(jo.getString("appid"));
                        item.setConfirmId(jo.getString("confirm_id"));
                        item.setEndTime(jo.getLong("end_time"));

                        confirmList.add(item);
                    }
                    offerWall.setConfirmList(confirmList);
                }

                // Like the confirm list, the rewards are attached only when present and only after
                // every entry has parsed.
                if (data.has("reward_apps")) {
                    JSONArray rewards = data.getJSONArray("reward_apps");

                    JSONObject jo;
                    for (int j = 0; j < rewards.length(); j++) {
                        jo = rewards.getJSONObject(j);

                        RewardItem item = new RewardItem();
                        item.setAvatar(jo.getString("avatar"));
                        item.setName(jo.getString("name"));
                        item.setPackageName(jo.getString("appid"));
                        item.setReward(jo.getString("reward"));
                        item.setRewardId(jo.getString("reward_id"));
                        item.setRewardPoint(jo.getString("reward_point"));
                        item.setRewardRate(jo.getString("reward_rate"));
                        item.setVersion(jo.getString("version"));

                        rewardList.add(item);
                    }
                    offerWall.setRewardList(rewardList);
                }
            } else {
                // When the server reports failure, its message becomes the error; if that key is
                // missing, the JSONException message is used instead.
                offerWall.setMessage(res.getString("message"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception's message replaces the empty one, and any lists already attached
            // before the failure stay on the wall.
            offerWall.setMessage(e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            offerWall.setMessage(e.getMessage());
        }

        return offerWall;
    }

    /**
     * Posts the confirmation id with the client id and ignores the response. An IOException is
     * only printed, so the caller gets no result either way.
     */
    public void confirmOffer(String confirmId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("confirm_id", confirmId);
        params.put("client_id", clientId);

        try {
            Util.post(context, serverUrl + "offers/offer.php?action=confirm", params);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
