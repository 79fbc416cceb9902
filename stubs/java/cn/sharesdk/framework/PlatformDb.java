/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk, a sign-in and share service that no registry
 * serves): the stand-in profile of one platform.
 */
package cn.sharesdk.framework;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

public class PlatformDb {
    final HashMap<String, String> values = new HashMap<>();

    /**
     * Every value here is fixed and built from the platform name, unlike ShareSDK, where these
     * values come from the user's authorisation.
     */
    PlatformDb(String platform) {
        String id = platform.toLowerCase();
        values.put("token", "standin-" + id + "-openid");
        values.put("userID", "standin-" + id + "-user");
        values.put("unionid", "standin-" + id + "-union");
        values.put("nickname", platform + " user");
        values.put("icon", "https://img.app.example/avatar/" + id + ".png");
        values.put("gender", "0");
    }

    public String exportData() {
        return JSON.toJSONString(values);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getToken() {
        return values.get("token");
    }

    public String getUserGender() {
        return "0".equals(values.get("gender")) ? "m" : "f";
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }
}
