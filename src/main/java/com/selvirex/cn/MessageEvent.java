package com.selvirex.cn;

import com.alibaba.fastjson.JSONObject;

/**
 * The EventBus payload. Every message carries an "event_type".
 */
public class MessageEvent {
    public JSONObject message;

    public MessageEvent(JSONObject message) {
        this.message = message;
    }
}
