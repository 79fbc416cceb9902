package com.selvirex.cn.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Request bodies, the stored login and the JSON kept in the preferences.
 */
public class AppUtils {

    /**
     * The stored login ("userinfo"). Never null: logged out, it holds only an empty "Token".
     */
    public static JSONObject get_user_info() {
        JSONObject userinfo = get_prefs_data("userinfo");
        if (!userinfo.containsKey("Token")) {
            userinfo.put("Token", "");
        }
        return userinfo;
    }

    /** The base of every request: the device data. Callers add "token" and "data". */
    public static JSONObject create_post_data(Context context) {
        JSONObject post = new JSONObject();
        post.put("platform", "android");
        post.put("device", Build.MODEL);
        post.put("os_version", Build.VERSION.RELEASE);
        post.put("version_code", getVersionCode(context));
        post.put("version_name", getVersionName(context));
        return post;
    }

    /** The request body as sent: plain JSON text. */
    public static String post_data(JSONObject post) {
        return post.toJSONString();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A preference holding a JSON object; an empty object when it is missing or not an object. */
    public static JSONObject get_prefs_data(String key) {
        Object value = parse(key);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    /** A preference holding a JSON array; an empty array when it is missing or not an array. */
    public static JSONArray get_prefs_array(String key) {
        Object value = parse(key);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    private static Object parse(String key) {
        String text = PreferenceUtils.getString(key, "");
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return JSON.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
