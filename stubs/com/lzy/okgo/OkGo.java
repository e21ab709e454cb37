// Stand-in for OkGo 2.x (com.lzy.okgo.OkGo): the entry point of a small replacement on okhttp3.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Builds GET and POST requests on one shared OkHttpClient; their callbacks are delivered on the
 * main looper.
 */
public class OkGo {
    private static Application context;
    private static OkHttpClient client;

    public static void init(Application app) {
        context = app;
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
