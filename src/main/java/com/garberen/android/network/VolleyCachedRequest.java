/*
 * Adapts a CachedApiRequest to Volley's JSON object request. create builds the final URL and picks
 * a constructor by method. GET and DELETE move the parameters into the query string with no body,
 * while POST sends them as the JSON body. Headers come from the CachedApiRequest, which also
 * receives both the success and the error callbacks.
 */
package com.garberen.android.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@Deprecated
public class VolleyCachedRequest extends JsonObjectRequest {
    private final CachedApiRequest apiRequest;

    private VolleyCachedRequest(String url, CachedApiRequest apiRequest) {
        // Volley's short constructor picks POST when the body is non-null and GET when it is null.
        super(url, apiRequest.getParams(), apiRequest, apiRequest);
        this.apiRequest = apiRequest;
        // Each attempt times out after 20 seconds with zero retries, so a single timeout goes
        // straight to onErrorResponse.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                1.0f));
    }

    /**
     * Appends key=value pairs joined by &, so {page: "2 x"} gives ?page=2+x. Values are
     * URL-encoded but keys are not, and a value that cannot be read or encoded is dropped. An
     * empty object still adds a bare ?.
     */
    private static URL appendQuery(URL url, JSONObject params) {
        if (params == null) {
            return url;
        }
        try {
            ArrayList<String> queryElements = new ArrayList<>();
            Iterator<String> keys = params.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                String value;
                try {
                    value = URLEncoder.encode(params.getString(key), "UTF-8");
                } catch (Exception e) {
                    continue;
                }
                queryElements.add(key + "=" + value);
            }
            return new URL(url.toString() + "?" + TextUtils.join("&", queryElements));
        } catch (MalformedURLException e) {
            throw new RuntimeException("Malformed URL, bad developer");
        }
    }

    public static VolleyCachedRequest create(CachedApiRequest.HttpMethod method, URL url,
                                             CachedApiRequest apiRequest) {
        switch (method) {
            case GET:
                url = appendQuery(url, apiRequest.getParams());
                return new VolleyCachedRequest(Request.Method.GET, url.toString(), apiRequest);
            case POST:
                return new VolleyCachedRequest(url.toString(), apiRequest);
            case DELETE:
                url = appendQuery(url, apiRequest.getParams());
                return new VolleyCachedRequest(Request.Method.DELETE, url.toString(), apiRequest);
        }

        throw new RuntimeException("I hate your face");
    }

    @Override
    public Map<String, String> getHeaders(){
        return apiRequest.getHeaders();
    }

    private VolleyCachedRequest(int verb, String url, CachedApiRequest apiRequest) {
        // A null body means the parameters travel only in the query string.
        super(verb, url, null, apiRequest, apiRequest);
        this.apiRequest = apiRequest;
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                1.0f));
    }

}
