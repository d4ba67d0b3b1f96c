/*
 * Holds one process-wide Volley queue with no response cache and a HttpURLConnection-based stack,
 * created and started on first use. getInstance keeps the context from its first call and ignores
 * later ones. release stops the queue, and the next getRequestQueue or addRequest builds a fresh
 * queue. That new queue has none of the listeners registered on the old one.
 */
package com.galnotra.sdk.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class RequestQueueHolder {
    public static RequestQueueHolder instance;
    public RequestQueue requestQueue;
    public static Context appContext;

    public RequestQueueHolder(Context ctx) {
        appContext = ctx;
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestQueueHolder getInstance(Context ctx) {
        if (instance == null) {
            instance = new RequestQueueHolder(ctx);
        }
        return instance;
    }

    public void release() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> void addRequest(Request<T> request) {
        getRequestQueue().add(request);
    }
}
