/*
 * Robolectric tests of how AppUtils reads JSON from PreferenceUtils storage and how it builds the
 * body of an API request. Each test starts from the empty preferences of a fresh Robolectric
 * application, so the first reads take the path for a missing value.
 */
package com.selvirex.cn.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void userInfoHasAnEmptyTokenUntilALoginIsStored() {
        // With nothing stored, the Token reads as an empty string, not null.
        assertEquals("", AppUtils.get_user_info().getString("Token"));
        // SettingFragment writes back "" when no login was stored
        PreferenceUtils.setString("userinfo", "");
        assertEquals("", AppUtils.get_user_info().getString("Token"));

        // A stored JSON string is parsed as is, and the numeric id comes back through getIntValue.
        PreferenceUtils.setString("userinfo", "{\"Token\":\"t1\",\"name\":\"n\",\"id\":7}");
        JSONObject user = AppUtils.get_user_info();
        assertEquals("t1", user.getString("Token"));
        assertEquals(7, user.getIntValue("id"));
    }

    @Test
    public void missingPreferencesReadAsEmptyJson() {
        // A key that was never stored must give an empty object or array, not null, so callers can
        // add to the result at once.
        assertTrue(AppUtils.get_prefs_data("setting").isEmpty());
        JSONArray history = AppUtils.get_prefs_array("post_history");
        assertTrue(history.isEmpty());
        // callers add to it and store it back
        history.add(3);
        PreferenceUtils.setString("post_history", history.toJSONString());
        assertEquals(3, AppUtils.get_prefs_array("post_history").getIntValue(0));
    }

    @Test
    public void requestBodyIsPlainJsonWithTheDeviceData() {
        // create_post_data fills in device fields from the application. post_data must turn the
        // object into JSON that parseObject reads back, with platform "android" and version_code
        // 3.
        JSONObject post = AppUtils.create_post_data(org.robolectric.RuntimeEnvironment.getApplication());
        post.put("token", "");
        JSONObject sent = JSONObject.parseObject(AppUtils.post_data(post));
        assertEquals("android", sent.getString("platform"));
        assertEquals(3, sent.getIntValue("version_code"));
    }
}
