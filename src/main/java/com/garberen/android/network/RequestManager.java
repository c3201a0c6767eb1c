/*
 * Keeps one Volley request queue for the whole app, created lazily from the application context.
 * getInstance builds the single instance under a lock. addToRequestQueue then hands requests such
 * as VolleyCachedRequest to that queue, which runs them and delivers their callbacks.
 */
package com.garberen.android.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

@Deprecated
public class RequestManager {

    @SuppressLint("StaticFieldLeak")
    private static RequestManager instance;
    private RequestQueue requestQueue;
    /**
     * Holds the application context rather than the caller's, so the static reference does not
     * keep an activity alive.
     */
    private static Context appContext;

    private RequestManager(Context context) {
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();

        ImageLoader imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    /**
     * Synchronized so two first calls at the same moment cannot build two queues. The context
     * passed by later calls is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
