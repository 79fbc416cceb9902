/*
 * A home page titled 主页 whose content is the fragment_emptyview2 layout inflated into itself.
 */
package com.selvirex.cn.fragment;

import android.content.Context;
import android.view.LayoutInflater;

import com.selvirex.cn.R;

public class HomeIndexController extends HomeController {

    public HomeIndexController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_emptyview2, this);
    }

    @Override
    protected String getTitle() {
        return "主页";
    }
}
