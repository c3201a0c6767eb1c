package com.garberen.android.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.k_2;
import com.android.volley.toolbox.q;

import f.c.a.n;
import f.c.a.o;

@Deprecated
public class RequestManager {

    @SuppressLint("StaticFieldLeak")
    private static RequestManager instance;
    private o requestQueue;
    private static Context appContext;

    private RequestManager(Context context) {
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();

        k_2 imageLoader = new k_2(requestQueue,
                new k_2.e_2() {
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                    @Override
                    public Bitmap a(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void b(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    private o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = q.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(n<T> req) {
        getRequestQueue().a(req);
    }
}
