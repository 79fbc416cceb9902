package com.selvirex.cn.common.base;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

/**
 * The base of the app's activities, which host its pages.
 */
public abstract class BaseFragmentActivity extends QMUIFragmentActivity {

    public void console_debug(JSONObject data) {
        Log.d(getClass().getSimpleName(), String.valueOf(data));
    }
}
