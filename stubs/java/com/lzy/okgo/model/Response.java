// Small stand-in for the OkGo library (com.lzy.okgo), written for this app;
// holds only the members the app calls. Hands requests on to OkHttp 3.
package com.lzy.okgo.model;

public final class Response<T> {

    private final T body;
    private final Throwable exception;

    private Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body) {
        return new Response<T>(body, null);
    }

    public static <T> Response<T> error(Throwable exception, T body) {
        return new Response<T>(body, exception);
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
