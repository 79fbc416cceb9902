package com.selvirex.cn.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.qmuiteam.qmui.widget.webview.QMUIWebView;

/**
 * The app's web view: JavaScript and DOM storage on, and exec to run a script in the page.
 */
public class QDWebView extends QMUIWebView {

    public QDWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public QDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void exec(final String jsCode) {
        evaluateJavascript(jsCode, null);
    }
}
