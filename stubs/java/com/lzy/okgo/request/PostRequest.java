// Small stand-in for the OkGo library (com.lzy.okgo), written for this app;
// holds only the members the app calls. Hands requests on to OkHttp 3.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** POST: multipart/form-data when isMultipart(true) (and there are parameters), form-urlencoded otherwise. */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private boolean multipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        this.multipart = isMultipart;
        return this;
    }

    @Override
    protected okhttp3.Request generateRequest() {
        RequestBody body;
        if (multipart && !params.isEmpty()) { // an empty multipart body is not allowed by OkHttp
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue());
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.add(e.getKey(), e.getValue());
            }
            body = builder.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body).build();
    }
}
