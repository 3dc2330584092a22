// Small stand-in for the OkGo library (com.lzy.okgo), written for this app;
// holds only the members the app calls. Hands requests on to OkHttp 3.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {

    private static volatile OkHttpClient client;

    private OkGo() {
    }

    /** The one OkHttpClient shared by all requests. */
    public static OkHttpClient getOkHttpClient() {
        if (client == null) {
            synchronized (OkGo.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }
}
