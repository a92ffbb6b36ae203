package com.ralbetec.ads.network;

import a.a.a.a.ae;
import a.a.a.a.d.c.b_2;
import a.a.a.a.d.c.c;
import a.a.a.a.d.c.l;
import a.a.a.a.d.j;
import a.a.a.a.f_2;
import a.a.a.a.h.d;
import a.a.a.a.k.n;
import a.a.a.a.l.h;
import a.a.a.a.m_2;
import a.a.a.a.w;

import com.android.volley.a_2;
import com.android.volley.toolbox.i;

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
public class ExtHttpClientStack implements i {

    /**
     * Runs requests through mClient and converts each result into an org.apache.http HttpResponse,
     * the type performRequest must return.
     */
    protected final j mClient;
    private final static String HEADER_CONTENT_TYPE = "Content-Type";

    public ExtHttpClientStack(j client) {
        mClient = client;
    }

    private static void addHeaders(l httpRequest, Map<String, String> additionalHeaders) {
        // Copies one key at a time. A null map throws here, so both header maps passed in must be
        // non-null.
        for (String key : additionalHeaders.keySet()) {
            httpRequest.b(key, additionalHeaders.get(key));
        }
    }

    /**
     * Constructs a list of ae pairs given a mapping of parameter names
     * to values.
     */
    private static List<ae> getPostParameterPairs(Map<String, String> postParams) {
        // Builds one pair per key, in the map's iteration order.
        List<ae> result = new ArrayList<ae>(postParams.size());
        for (String key : postParams.keySet()) {
            result.add(new n(key, postParams.get(key)));
        }
        return result;
    }

    @Override
    public HttpResponse performRequest(com.android.volley.n<?> request, Map<String, String> additionalHeaders)
            throws IOException, a_2 {
        l httpRequest = createHttpRequest(request, additionalHeaders);
        // Extra headers are applied first and the request's own headers second. Swapping these
        // calls changes which value is applied last when a name is shared.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());
        // This subclass hook runs after all headers are set and before the timeouts and execution.
        onPrepareRequest(httpRequest);
        a.a.a.a.l.i httpParams = httpRequest.f();
        int timeoutMs = request.getTimeoutMs();
        // The 5000 value is fixed. Only the next line follows request.getTimeoutMs().
        h.c(httpParams, 5000);
        h.a(httpParams, timeoutMs);
        w newResponse = mClient.execute(httpRequest);
        HttpResponse oldResponse = convertResponseNewToOld(newResponse);
        return oldResponse;
    }

    @SuppressWarnings("deprecation")
    private HttpResponse convertResponseNewToOld(w newResponse)
            throws IllegalStateException, IOException {
        // ProtocolVersion takes name, major and minor in that order, all read from
        // newResponse.c().
        ProtocolVersion version = new ProtocolVersion(newResponse.c()
                .a(), newResponse.c().b(),
                newResponse.c().c());
        // BasicStatusLine takes version, status code and reason phrase, so a().b() and a().c()
        // must supply the last two in that order.
        BasicStatusLine statusline = new BasicStatusLine(version, newResponse
                .a().b(), newResponse.a().c());
        HttpResponse oldResponse = new BasicHttpResponse(statusline);
        oldResponse.setEntity(convertEntityNewToOld(newResponse.b()));
        for (f_2 header :
                newResponse.b_()) {
            oldResponse.addHeader(convertheaderNewToOld(header));
        }
        return oldResponse;
    }

    @SuppressWarnings("deprecation")
    private HttpEntity convertEntityNewToOld(m_2 newEntity)
            throws IllegalStateException, IOException {
        // An entity is returned even when newEntity is null, so callers never receive null.
        // Content is handed over as the stream f() returns, not buffered.
        BasicHttpEntity oldEntity = new BasicHttpEntity();
        if (newEntity != null) {
            oldEntity.setContent(newEntity.f());
            oldEntity.setContentLength(newEntity.c());
            // Encoding and content type are copied only when the source has them.
            if (newEntity.e() != null) {
                oldEntity.setContentEncoding(convertheaderNewToOld(newEntity
                        .e()));
            }
            if (newEntity.d() != null) {
                oldEntity.setContentType(convertheaderNewToOld(newEntity.d()));
            }
        }

        return oldEntity;
    }

    @SuppressWarnings("deprecation")
    private Header convertheaderNewToOld(f_2 newheader) {
        // Only the name and value are carried over.
        return new BasicHeader(newheader.c(), newheader.d());
    }


    /**
     * Create the request given a Volley Request object
     */
    static l createHttpRequest(com.android.volley.n<?> request, Map<String, String> additionalHeaders) throws a_2 {
        l httpRequest;
        // Method codes: -1 is the legacy GET-or-POST, 0 GET, 1 POST, 2 PUT, 3 DELETE. Any other
        // code throws IllegalStateException.
        switch (request.getMethod()) {
            case -1: {
                // Deprecated GET or POST: POST when a body is present, GET otherwise.
                byte[] postBody = request.getPostBody();
                // This branch reads getPostBody and getPostBodyContentType. POST and PUT below
                // read getBody and getBodyContentType.
                if (postBody != null) {
                    a.a.a.a.d.c.h httpPost = new a.a.a.a.d.c.h(request.getUrl());
                    httpRequest = httpPost;
                    httpPost.a(HEADER_CONTENT_TYPE, request.getPostBodyContentType());
                    httpPost.a(new d(postBody, (byte) 0));
                } else {
                    httpRequest = new a.a.a.a.d.c.d(request.getUrl());
                }
                break;
            }
            case 0: { // GET
                httpRequest = new a.a.a.a.d.c.d(request.getUrl());
                break;
            }
            case 3: { // DELETE
                httpRequest = new b_2(request.getUrl());
                break;
            }
            case 1: { // POST
                a.a.a.a.d.c.h httpPost = new a.a.a.a.d.c.h(request.getUrl());
                httpRequest = httpPost;
                // Content-Type is set even when the body is null and no entity is attached.
                httpPost.a(HEADER_CONTENT_TYPE, request.getBodyContentType());
                setEntityIfNonEmptyBody(httpPost, request);
                break;
            }
            case 2: { // PUT
                a.a.a.a.d.c.i httpPut = new a.a.a.a.d.c.i(request.getUrl());
                httpRequest = httpPut;
                httpPut.a(HEADER_CONTENT_TYPE, request.getBodyContentType());
                setEntityIfNonEmptyBody(httpPut, request);
                break;
            }

            default:
                throw new IllegalStateException("Unknown request method.");
        }
        return httpRequest;
    }

    private static void setEntityIfNonEmptyBody(c httpRequest,
                                                com.android.volley.n<?> request) throws a_2 {
        // A null body leaves the request without an entity. An empty array is still attached.
        byte[] body = request.getBody();
        if (body != null) {
            httpRequest.a(new d(body, (byte) 0));
        }
    }

    /**
     * Called before the request is executed using the underlying HttpClient.
     * <p/>
     * <p>Overwrite in subclasses to augment the request.</p>
     */
    protected void onPrepareRequest(l request) throws IOException {
        // Nothing.
    }
}
