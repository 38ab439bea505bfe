/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: a small working
 * replacement with the members this app calls. send() posts the body parameters as a UTF-8 form
 * on a background thread and calls back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;

    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }

    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
                                   final RequestParams params, final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<>();
        final Handler main = new Handler(Looper.getMainLooper());
        final int connect = connectTimeout;
        final int read = readTimeout;
        new Thread() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                try {
                    body = request(method, url, params, connect, read);
                } catch (HttpException e) {
                    error = e;
                }
                final String result = body;
                final HttpException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler.isCancelled() || callBack == null) {
                            return;
                        }
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        }.start();
        return handler;
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params,
                                  int connectTimeout, int readTimeout) throws HttpException {
        byte[] form = (params == null ? "" : params.toForm()).getBytes(StandardCharsets.UTF_8);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method.name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                connection.disconnect();
                throw new HttpException(status + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new HttpException(String.valueOf(e));
        }
    }
}
