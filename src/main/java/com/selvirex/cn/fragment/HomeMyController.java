/*
 * A home page titled 我的 that adds no content of its own.
 */
package com.selvirex.cn.fragment;

import android.content.Context;

public class HomeMyController extends HomeController {

    public HomeMyController(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "我的";
    }
}
