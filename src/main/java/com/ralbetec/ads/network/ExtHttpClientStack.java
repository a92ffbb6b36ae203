/*
 * Adapts Volley requests to an Apache HttpClient. performRequest turns the Volley request into an
 * Apache request based on its method code, applies both header maps, lets subclasses adjust it
 * through onPrepareRequest, sets the timeouts and executes it. The response is then rebuilt from
 * copies of its status line, entity and headers into new Basic* objects before it goes back to
 * Volley.
 */
package com.ralbetec.ads.network;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * An HttpClient-based Stack.
 */
public class ExtHttpClientStack implements HttpStack {

    /**
     * The caller supplies this client, and it executes every request made through this stack.
     */
    protected final HttpClient mClient;
    private final static String HEADER_CONTENT_TYPE = "Content-Type";

    public ExtHttpClientStack(HttpClient client) {
        mClient = client;
    }

    /**
     * setHeader replaces any header that already has the same name, so a later call for the same
     * key wins over an earlier one.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> additionalHeaders) {
        for (String key : additionalHeaders.keySet()) {
            httpRequest.setHeader(key, additionalHeaders.get(key));
        }
    }

    /**
     * Constructs a list of NameValuePair pairs given a mapping of parameter names
     * to values.
     */
    private static List<NameValuePair> getPostParameterPairs(Map<String, String> postParams) {
        // The list is presized to the map's size, and the pairs follow the map's key iteration
        // order.
        List<NameValuePair> result = new ArrayList<NameValuePair>(postParams.size());
        for (String key : postParams.keySet()) {
            result.add(new BasicNameValuePair(key, postParams.get(key)));
        }
        return result;
    }

    @Override
    public HttpResponse performRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
        // The additional headers are applied before the request's own headers, so a request header
        // with the same name replaces the additional one.
        addHeaders(httpRequest, additionalHeaders);
        // A Content-Type entry in either map replaces the Content-Type that createHttpRequest
        // added, because setHeader overwrites it.
        addHeaders(httpRequest, request.getHeaders());
        // The hook runs after all headers are set and before the timeouts are applied, so a
        // subclass sees the final headers.
        onPrepareRequest(httpRequest);
        org.apache.http.params.HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // The connect timeout is fixed at 5000 ms for every request, while the read timeout comes
        // from the Volley request's own timeout.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        // An IOException from the client is not caught here and propagates to Volley's network
        // layer.
        HttpResponse newResponse = mClient.execute(httpRequest);
        HttpResponse oldResponse = convertResponseNewToOld(newResponse);
        return oldResponse;
    }

    @SuppressWarnings("deprecation")
    private HttpResponse convertResponseNewToOld(HttpResponse newResponse)
            throws IllegalStateException, IOException {
        // ProtocolVersion takes name, major and minor in that order, all read from
        // newResponse.getProtocolVersion().
        ProtocolVersion version = new ProtocolVersion(newResponse.getProtocolVersion()
                .getProtocol(), newResponse.getProtocolVersion().getMajor(),
                newResponse.getProtocolVersion().getMinor());
        // BasicStatusLine takes version, status code and reason phrase, so getStatusLine().getStatusCode() and getReasonPhrase()
        // must supply the last two in that order.
        BasicStatusLine statusline = new BasicStatusLine(version, newResponse
                .getStatusLine().getStatusCode(), newResponse.getStatusLine().getReasonPhrase());
        // The rebuilt response has the same protocol version, status code and reason phrase as the
        // one received.
        HttpResponse oldResponse = new BasicHttpResponse(statusline);
        oldResponse.setEntity(convertEntityNewToOld(newResponse.getEntity()));
        // addHeader keeps repeated header names as separate entries, so multiple headers with one
        // name survive the copy.
        for (Header header :
                newResponse.getAllHeaders()) {
            oldResponse.addHeader(convertheaderNewToOld(header));
        }
        return oldResponse;
    }

    @SuppressWarnings("deprecation")
    private HttpEntity convertEntityNewToOld(HttpEntity newEntity)
            throws IllegalStateException, IOException {
        // An entity is returned even when newEntity is null, so callers never receive null.
        // Content is handed over as the stream getContent() returns, not buffered.
        BasicHttpEntity oldEntity = new BasicHttpEntity();
        if (newEntity != null) {
            oldEntity.setContent(newEntity.getContent());
            oldEntity.setContentLength(newEntity.getContentLength());
            // Encoding and type headers are copied only when present, so missing ones stay unset
            // instead of becoming empty headers.
            if (newEntity.getContentEncoding() != null) {
                oldEntity.setContentEncoding(convertheaderNewToOld(newEntity
                        .getContentEncoding()));
            }
            if (newEntity.getContentType() != null) {
                oldEntity.setContentType(convertheaderNewToOld(newEntity.getContentType()));
            }
        }

        return oldEntity;
    }

    @SuppressWarnings("deprecation")
    private Header convertheaderNewToOld(Header newheader) {
        // Copies only the name and the value into a new header object.
        return new BasicHeader(newheader.getName(), newheader.getValue());
    }


    /**
     * Create the request given a Volley Request object
     */
    static HttpUriRequest createHttpRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {
        HttpUriRequest httpRequest;
        // The cases follow Volley's method codes: -1 is the deprecated GET-or-POST, 0 GET, 1 POST,
        // 2 PUT and 3 DELETE; any other code reaches the default case and throws.
        switch (request.getMethod()) {
            case -1: {
                // Deprecated GET or POST: POST when a body is present, GET otherwise.
                byte[] postBody = request.getPostBody();
                // With this legacy code the body and its content type come from the getPostBody
                // and getPostBodyContentType pair.
                if (postBody != null) {
                    HttpPost httpPost = new HttpPost(request.getUrl());
                    httpRequest = httpPost;
                    httpPost.addHeader(HEADER_CONTENT_TYPE, request.getPostBodyContentType());
                    httpPost.setEntity(new ByteArrayEntity(postBody));
                } else {
                    httpRequest = new HttpGet(request.getUrl());
                }
                break;
            }
            case 0: { // GET
                httpRequest = new HttpGet(request.getUrl());
                break;
            }
            case 3: { // DELETE
                httpRequest = new HttpDelete(request.getUrl());
                break;
            }
            case 1: { // POST
                HttpPost httpPost = new HttpPost(request.getUrl());
                httpRequest = httpPost;
                // The Content-Type header is added even when the request has no body.
                httpPost.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                setEntityIfNonEmptyBody(httpPost, request);
                break;
            }
            case 2: { // PUT
                HttpPut httpPut = new HttpPut(request.getUrl());
                httpRequest = httpPut;
                httpPut.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                setEntityIfNonEmptyBody(httpPut, request);
                break;
            }

            default:
                throw new IllegalStateException("Unknown request method.");
        }
        return httpRequest;
    }

    private static void setEntityIfNonEmptyBody(HttpEntityEnclosingRequestBase httpRequest,
                                                com.android.volley.Request<?> request) throws AuthFailureError {
        // Volley's default getBody form-encodes the result of getParams, so a subclass that
        // overrides getParams supplies the body through this call.
        byte[] body = request.getBody();
        if (body != null) {
            httpRequest.setEntity(new ByteArrayEntity(body));
        }
    }

    /**
     * Called before the request is executed using the underlying HttpClient.
     * <p/>
     * <p>Overwrite in subclasses to augment the request.</p>
     */
    protected void onPrepareRequest(HttpUriRequest request) throws IOException {
        // Nothing.
    }
}
