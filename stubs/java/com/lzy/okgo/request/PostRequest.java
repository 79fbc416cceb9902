/*
 * Stand-in for OkGo's PostRequest (com.lzy.okgo, not served by any registry): a POST of a text body,
 * run by okhttp3 on its threads, with the callback on the main looper.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {
    private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");
    private final String url;
    private Object tag;
    private OkHttpClient client;
    private String body = "";

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> client(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public PostRequest<T> upString(String body) {
        this.body = body;
        return this;
    }

    /** The request URL, with scheme, host and port taken from "api.server" when it is set. */
    static HttpUrl target(String url) {
        HttpUrl parsed = HttpUrl.get(url);
        String server = System.getProperty("api.server");
        if (server == null || server.isEmpty()) {
            return parsed;
        }
        HttpUrl to = HttpUrl.get(server);
        return parsed.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }

    public void execute(final Callback<T> callback) {
        // Without client(), each request gets its own fresh OkHttpClient with no cookie jar or
        // other settings, unlike OkGo, which falls back to its one global client.
        OkHttpClient http = client != null ? client : new OkHttpClient();
        Request request = new Request.Builder().url(target(url)).tag(tag)
                .post(RequestBody.create(TEXT, body)).build();
        final Handler main = new Handler(Looper.getMainLooper());
        final Call call = http.newCall(request);
        OkGo.getInstance().track(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(c, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> response;
                try {
                    if (!raw.isSuccessful()) {
                        throw new IOException("HTTP " + raw.code());
                    }
                    response = Response.success(callback.convertResponse(raw));
                } catch (Throwable e) {
                    response = Response.error(e);
                } finally {
                    raw.close();
                }
                deliver(c, response);
            }

            private void deliver(final Call c, final Response<T> response) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // in flight until answered here, so a cancel after its reply came still holds
                        OkGo.getInstance().untrack(c);
                        if (c.isCanceled()) {
                            return;
                        }
                        // Only onSuccess or onError is called here; OkGo also calls onStart before
                        // the request and onFinish after it.
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        });
    }
}
