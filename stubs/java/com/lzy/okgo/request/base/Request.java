// Small stand-in for the OkGo library (com.lzy.okgo), written for this app;
// holds only the members the app calls. Hands requests on to OkHttp 3.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ResponseBody;

/** Shared part of the requests: url, parameters, and the asynchronous execution. */
public abstract class Request<T, R extends Request<T, R>> {

    protected final String url;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null) {
            params.put(key, value == null ? "" : value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                params(e.getKey(), e.getValue());
            }
        }
        return (R) this;
    }

    /** Builds the OkHttp request for this url and these parameters. */
    protected abstract okhttp3.Request generateRequest();

    /**
     * Only onSuccess or onError ever reaches the callback here. OkGo's own callbacks also get
     * onStart before the request is sent and onFinish after the result, and this stub calls
     * neither.
     */
    public void execute(final StringCallback callback) {
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) { // e.g. a malformed url
            deliverError(callback, e, null);
            return;
        }
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, e, null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                String text;
                try {
                    ResponseBody body = raw.body();
                    text = body == null ? "" : body.string();
                } catch (IOException e) {
                    deliverError(callback, e, null);
                    return;
                } finally {
                    raw.close();
                }
                if (raw.isSuccessful()) {
                    final Response<String> response = Response.success(text);
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } else {
                    deliverError(callback, new IOException("HTTP " + raw.code() + " " + raw.message()), text);
                }
            }
        });
    }

    private static void deliverError(final StringCallback callback, Throwable e, String body) {
        final Response<String> response = Response.error(e, body);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(response);
            }
        });
    }

    private static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
