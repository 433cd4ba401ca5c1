// Stand-in for xUtils 2's HttpUtils: real HTTP over java.net.HttpURLConnection (so the JVM proxy
// settings apply). Query parameters go into the URL, body parameters into a form body (UTF-8).
// send() runs on a background executor and reports on the main thread; sendSync() blocks.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final int DEFAULT_TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    private final int timeoutMs;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT_MS);
    }

    public HttpUtils(int connTimeout) {
        this.timeoutMs = connTimeout;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(this, method, url, params, callBack);
        EXECUTOR.execute(handler);
        return handler;
    }

    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection conn = null;
        try {
            String query = params == null ? "" : encode(params.getQueryStringParams());
            conn = (HttpURLConnection) new URL(appendQuery(url, query)).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            // In this stub each call goes to the network; xUtils 2 by default answers a repeated
            // GET within a minute from its in-memory HTTP cache.
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            if (method != HttpMethod.GET) {
                String form = params == null ? "" : encode(params.getBodyParams());
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                String message = conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(status, message != null ? message : "HTTP " + status);
            }
            return new ResponseStream(conn);
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            throw new HttpException(e);
        }
    }

    private static String appendQuery(String url, String query) {
        if (query.isEmpty()) {
            return url;
        }
        if (!url.contains("?")) {
            return url + "?" + query;
        }
        return url + (url.endsWith("?") || url.endsWith("&") ? "" : "&") + query;
    }

    private static String encode(List<NameValuePair> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = pair.getValue();
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }
}
