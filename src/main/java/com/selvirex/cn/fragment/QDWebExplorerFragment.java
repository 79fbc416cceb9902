/*
 * Shows a web page under a top bar with a back button. The caller passes the URL and title in the
 * arguments Bundle; onCreateView builds a QDWebView in code, adds it full size to the container
 * and loads the URL, and onDestroyView destroys that WebView. Arguments must be set before the
 * page is shown, since they are read here without a null check.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.view.QDWebView;

/**
 * A web page under a top bar: the page at EXTRA_URL, titled EXTRA_TITLE.
 */
public class QDWebExplorerFragment extends BaseFragment {
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    private QDWebView mWebView;

    @Override
    protected View onCreateView() {
        Bundle arguments = getArguments();
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_webexplorer, null);
        // Top padding equal to the status bar height keeps the top bar clear of a translucent
        // status bar.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        QMUITopBarLayout topBar = root.findViewById(R.id.topbar);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        topBar.setTitle(arguments.getString(EXTRA_TITLE));
        mWebView = new QDWebView(getContext());
        // Links open in this page, not in another app.
        mWebView.setWebViewClient(new QMUIWebViewClient(false, false));
        FrameLayout container = root.findViewById(R.id.webview_container);
        container.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Loading starts only after the view is in the container, with the client above already
        // set, so the first navigation already stays in this page.
        mWebView.loadUrl(arguments.getString(EXTRA_URL));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the WebView made in onCreateView; a rebuilt view makes a new one, so this instance
        // is not used again.
        mWebView.destroy();
    }
}
