package com.ralbetec.ads.network;

import com.android.volley.a_2;
import com.android.volley.k;
import com.android.volley.m;
import com.android.volley.n;
import com.android.volley.p;
import com.android.volley.toolbox.h;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RalbetecRequest extends n<JSONObject> {
    private List<BasicNameValuePair> params;
    private p.b_2 listener;

    public RalbetecRequest(int method, String url, List<BasicNameValuePair> params,
                         p.b_2 listener, p.a_2 errorListener) {
        super(method, url, errorListener, null);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected p<JSONObject> parseNetworkResponse(k response) {
        try {
            // The body is decoded to text and parsed as one JSON object. An encoding or JSON
            // failure is returned as the failure result instead of being thrown.
            String jsonString = new String(response.b, h.a(response.c));
            return p.a(new JSONObject(jsonString),
                    h.a(response));
        } catch (UnsupportedEncodingException e) {
            return p.a(new m(e));
        } catch (JSONException je) {
            return p.a(new m(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The second argument is always null.
        listener.onResponse(response, null);
    }

    @Override
    public Map<String, String> getParams() throws a_2 {
        // params must not be null. If a name appears twice, its last value wins.
        Map<String, String> postMap = new HashMap<String, String>();

        for (BasicNameValuePair pair : params) {
            postMap.put(pair.getName(), pair.getValue());
        }

        return postMap;
    }
}
