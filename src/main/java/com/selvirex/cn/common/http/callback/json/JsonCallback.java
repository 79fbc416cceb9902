/*
 * Base for OkGo callbacks whose reply is a JSON object: convertResponse parses the body text with
 * fastjson and hands it on as T, and onError only logs the failure with its exception.
 */
package com.selvirex.cn.common.http.callback.json;

import android.util.Log;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

/**
 * Turns the reply body into a fastjson object; a failed request is logged.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    @SuppressWarnings("unchecked")
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // OkHttp's string() reads the body to the end and closes it, so it can be read only once.
        JSONObject body = JSON.parseObject(response.body().string());
        // An empty body parses to null; throwing here fails the request instead of delivering
        // null.
        if (body == null) {
            throw new IOException("empty reply");
        }
        // Unchecked cast: T must be JSONObject or a supertype of it, or the cast fails later in
        // the caller.
        return (T) body;
    }

    @Override
    public void onError(Response<T> response) {
        Log.w("JsonCallback", "request failed", response.getException());
    }
}
