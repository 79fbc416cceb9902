/*
 * A home page titled 产品 that adds no content of its own.
 */
package com.selvirex.cn.fragment;

import android.content.Context;

public class HomeProductController extends HomeController {
    public HomeProductController(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "产品";
    }
}
