/*
 * A Volley request whose response body is parsed into a JSONObject and whose form parameters come
 * from a list of name/value pairs. parseNetworkResponse runs on Volley's worker thread and turns
 * the bytes into JSON or a ParseError. Volley then gives the success result to deliverResponse,
 * which forwards it to the listener, and errors go to the error listener.
 */
package com.ralbetec.ads.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RalbetecRequest extends Request<JSONObject> {
    private List<BasicNameValuePair> params;
    private Response.Listener<JSONObject> listener;

    public RalbetecRequest(int method, String url, List<BasicNameValuePair> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; Volley's parser falls back to
            // ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The parsed cache headers let Volley cache this response as its HTTP headers allow.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Decoding and JSON failures are both wrapped as ParseError, which Volley delivers to
            // the error listener instead of the listener.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Hands the parsed object to the listener.
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // The params list must be non-null when Volley asks for the body. If the same name appears
        // twice, the later value wins.
        Map<String, String> postMap = new HashMap<String, String>();

        for (BasicNameValuePair pair : params) {
            postMap.put(pair.getName(), pair.getValue());
        }

        return postMap;
    }
}
