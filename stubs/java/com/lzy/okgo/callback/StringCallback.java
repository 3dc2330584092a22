// Small stand-in for the OkGo library (com.lzy.okgo), written for this app;
// holds only the members the app calls. Hands requests on to OkHttp 3.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    /** Called on the main thread with the body text of a 2xx answer. */
    public abstract void onSuccess(Response<String> response);

    /** Called on the main thread after a network failure or a non-2xx answer. */
    public void onError(Response<String> response) {
    }
}
