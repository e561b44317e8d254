package com.weltatix.investor.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Holds the one Volley request queue of the app.
 */
public class SingletonRequest {

    private static SingletonRequest mInstance;

    private RequestQueue mRequestQueue;

    private SingletonRequest(Context context) {
        mRequestQueue = getRequestQueue();
    }

    /**
     * Returns the app-wide instance, created on the first call.
     */
    public static synchronized SingletonRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SingletonRequest(context);
        }
        return mInstance;
    }

    /**
     * Returns the started request queue (no disk cache, HttpURLConnection based).
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    /**
     * Adds the request to the queue.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
