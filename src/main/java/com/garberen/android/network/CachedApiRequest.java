/*
 * Wraps one JSON API call with a file-backed response cache. The constructor maps the URL path to
 * a file in the app cache directory and to an endpoint URL. fetch then either serves the stored
 * JSON or hands itself to the shared RequestManager as a VolleyCachedRequest. Volley calls back
 * into onResponse or onErrorResponse, which write the cache, delete the files named in
 * invalidatedFiles and post the result to the CallbackListener on the main looper.
 */
package com.garberen.android.network;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.garberen.android.AppConfig;
import com.garberen.android.Application;
import com.garberen.android.util.CrashReportingKt;
import com.garberen.pennrosemanagementcontainer.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import timber.log.Timber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class CachedApiRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * statusCode is null when no HTTP response arrived, 0 when response handling threw, and 200
     * when the server answered with success false.
     */
    public interface CallbackListener {
        void onFailure(Integer statusCode, String message, CachedApiRequest request,
                       JSONObject responseJSON);
        void onSuccess(JSONObject response);
    }

    public enum HttpMethod {
        GET, POST, DELETE
    }

    private final File cacheFile;
    private final URL url;

    /**
     * Seconds a stored response stays fresh. It is forced to 0 for every non-GET method, which
     * also turns off writing the cache.
     */
    private final long cacheSeconds;
    private final HttpMethod method;
    private final CallbackListener listener;
    /**
     * Cache names deleted after a successful response, given in the same slash form as URL paths.
     */
    public String[] invalidatedFiles = new String[0];
    /**
     * Sent as the JSON body for POST and turned into a query string for GET and DELETE.
     */
    public JSONObject jsonParams = new JSONObject();
    /**
     * Stays set on the instance, so every later fetch of the same object, including a snackbar
     * retry, goes to the network.
     */
    private boolean forceRefresh = false;

    public CachedApiRequest(String urlPath, HttpMethod method, CallbackListener listener) {
        this(urlPath, method, 3600L, listener);
    }

    private void notifyFailure(final CallbackListener callback, final Integer statusCode,
                               final String errorMessage, final JSONObject responseJSON) {
        Timber.d("request: " + url + "\nfailed with status " + statusCode +
                ", message: " + errorMessage);

        new Handler(Application.getInstance().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(statusCode, errorMessage, CachedApiRequest.this, responseJSON);
            }
        });
    }

    public static boolean deleteCacheFile(String filename) {
        File cacheFile = new File(Application.getAppContext().getCacheDir() + "/" + filename.replaceAll("/", "-"));

        if (cacheFile.exists()) {
            return cacheFile.delete();
        }
        return true;
    }

    public static boolean deleteCacheFiles(String[] files) {
        // Keeps going after a failed deletion and returns false if any one of them failed.
        boolean result = true;
        for (String f : files) {
            if (!deleteCacheFile(f)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns null for an empty or unreadable file, or for text that is not a JSON object. The
     * constructor creates an empty file, so a first fetch finds null here and goes to the network.
     */
    private JSONObject readCache() {
        try (FileInputStream stream = new FileInputStream(cacheFile)) {
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);

            String jsonString = new String(buffer);
            if (!TextUtils.isEmpty(jsonString)) {
                return new JSONObject(jsonString);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void notifySuccess(final CallbackListener callback, final JSONObject response) {
        // Posting means even a cached result reaches the listener on the main thread after fetch
        // has returned.
        new Handler(Application.getInstance().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    private void writeCache(JSONObject response) {
        try (FileWriter cacheWriter = new FileWriter(cacheFile)) {
            cacheWriter.write(response.toString());
            cacheWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without a network response, such as a timeout or no connection, the listener gets a null
        // status and the generic network error text.
        if (error.networkResponse != null) {
            String errorMessage = error.getMessage();
            JSONObject responseJSON = null;

            if (error.networkResponse.data != null) {
                try {
                    responseJSON = new JSONObject(new String(error.networkResponse.data));
                    // Prefers the server's message field. If that key is missing, responseJSON is
                    // already set but the Volley message is kept.
                    errorMessage = responseJSON.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            int statusCode = error.networkResponse.statusCode;
            // A 401 logs the user out and shows toasts instead of calling the listener, so
            // onFailure never receives 401.
            if (statusCode == 401) {
                Application.getInstance().logout();
                Toast.makeText(Application.getAppContext(), R.string.error_invalid_session, Toast.LENGTH_LONG).show();
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(Application.getAppContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            } else {
                notifyFailure(listener, statusCode, errorMessage, responseJSON);
            }
        } else {
            notifyFailure(listener, null, Application.getAppContext().getString(R.string.network_error_text), null);
        }
    }

    public final void fetch() {
        Date modDate = new Date(cacheFile.lastModified());
        Date nowDate = new Date();
        // Age in whole seconds since the file was last written. With cacheSeconds 3600, a file
        // written 3000 seconds ago is fresh and one written 4000 seconds ago is not.
        long lastUpdatedAge = TimeUnit.MILLISECONDS.toSeconds(nowDate.getTime() - modDate.getTime());

        JSONObject cachedResponse = readCache();
        // Serve the cached response while it is fresh, unless a refresh is forced
        if (lastUpdatedAge <= cacheSeconds
                && cachedResponse != null
                && !forceRefresh
                && !AppConfig.disableCache) {
            notifySuccess(listener, cachedResponse);
            return;
        }

        RequestManager requestManager = RequestManager.getInstance(Application.getAppContext());
        Timber.d(method + " request to: " + url);
        // Passes this object as both listener and error listener, so the results come back through
        // onResponse and onErrorResponse.
        requestManager.addToRequestQueue(VolleyCachedRequest.create(method, url, this));
    }

    public CachedApiRequest bypassCache() {
        forceRefresh = true;

        return this;
    }

    public CachedApiRequest setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;

        return this;
    }

    public Map<String, String> getHeaders() {
        return DoormanHeaders.buildHeaders();
    }

    JSONObject getParams() {
        return jsonParams;
    }

    /**
     * Runs only after a successful response, so the listed caches are reloaded on their next
     * fetch.
     */
    protected void clearStaleCache() {
        deleteCacheFiles(invalidatedFiles);
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // A response without a boolean success field throws here and ends as a status 0
            // failure.
            boolean success = response.getBoolean("success");

            if (success) {
                // Skipped for every non-GET request, because their cacheSeconds is 0.
                if (cacheSeconds != 0) {
                    writeCache(response);
                }

                clearStaleCache();
                notifySuccess(listener, response);
            } else {
                // A reply with success false is reported as a failure with status 200 and carries
                // the whole response.
                notifyFailure(listener, 200, response.optString("message"), response);
            }
        } catch (Exception e) {
            CrashReportingKt.reportException(e);
            notifyFailure(listener, 0, "Unknown Exception: " + e.getLocalizedMessage(), null);
        }
    }

    public CachedApiRequest(String urlPath, HttpMethod method, long cacheSeconds,
                            CallbackListener listener) {
        this.listener = listener;

        // POST and DELETE keep a freshness of 0 whatever the caller passed in.
        if (method != HttpMethod.GET) {
            this.cacheSeconds = 0;
        } else {
            this.cacheSeconds = cacheSeconds;
        }

        // Slashes become dashes, so each URL path maps to one flat file in the cache directory.
        this.cacheFile = new File(Application.getAppContext().getCacheDir() + "/" + urlPath.replaceAll("/", "-"));

        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The full URL is the endpoint, then api/, then the path, for example endpoint +
            // api/community_posts.json.
            this.url = new URL(Application.getInstance().getEndpoint() + "api/" + urlPath);
            this.method = method;
        } catch (MalformedURLException e) {
            throw new RuntimeException("Malformed URL, bad developer");
        }
    }
}
