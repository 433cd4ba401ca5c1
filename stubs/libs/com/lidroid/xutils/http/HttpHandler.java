// Stand-in for xUtils 2's HttpHandler: one asynchronous request. It runs on HttpUtils' executor and
// posts the outcome to the main thread; after cancel() the callback is never called.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;

public class HttpHandler<T> implements Runnable {

    private final HttpUtils http;
    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;

    public HttpHandler(HttpUtils http, HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        this.http = http;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            String body = http.sendSync(method, url, params).readString();
            // The app only uses RequestCallBack<String>: the result is the body text.
            @SuppressWarnings("unchecked")
            final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
            deliver(() -> callBack.onSuccess(info));
        } catch (HttpException e) {
            deliver(() -> callBack.onFailure(e, e.getMessage()));
        } catch (IOException e) {
            final HttpException error = new HttpException(e);
            deliver(() -> callBack.onFailure(error, error.getMessage()));
        }
    }

    private void deliver(final Runnable call) {
        if (callBack == null || cancelled) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled) {
                call.run();
            }
        });
    }
}
