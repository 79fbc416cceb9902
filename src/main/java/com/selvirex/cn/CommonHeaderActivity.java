/*
 * Hosts a single web-page fragment, copying the launching intent's url and title extras into that
 * fragment's arguments.
 */
package com.selvirex.cn;

import android.os.Bundle;

import com.selvirex.cn.common.base.BaseFragmentActivity;
import com.selvirex.cn.fragment.QDWebExplorerFragment;

/**
 * Shows the web page of its "url" extra, titled by its "title" extra.
 */
public class CommonHeaderActivity extends BaseFragmentActivity {

    @Override
    protected int getContextViewId() {
        return R.id.selvirex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is built only when there is no saved state; after a recreation the restored
        // state already holds it.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // getStringExtra returns null when the extra is absent, so the fragment may receive a
            // null url or title.
            args.putString(QDWebExplorerFragment.EXTRA_URL, getIntent().getStringExtra("url"));
            args.putString(QDWebExplorerFragment.EXTRA_TITLE, getIntent().getStringExtra("title"));
            QDWebExplorerFragment fragment = new QDWebExplorerFragment();
            fragment.setArguments(args);
            startFragment(fragment);
        }
    }
}
