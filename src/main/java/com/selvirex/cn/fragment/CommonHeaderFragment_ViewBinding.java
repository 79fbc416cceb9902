/*
 * Connects a CommonHeaderFragment to its inflated layout by looking up the top bar, the fragment
 * container and the content view pager by id, and clears those fields again in unbind. Any missing
 * or mistyped view makes the constructor throw. unbind may run only once.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;

public class CommonHeaderFragment_ViewBinding implements Unbinder {
  private CommonHeaderFragment target;

  public CommonHeaderFragment_ViewBinding(CommonHeaderFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", LinearLayout.class);
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", QMUIViewPager.class);
  }

  @Override
  public void unbind() {
    CommonHeaderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference first makes a repeated unbind throw at the check above.
    this.target = null;

    target.mTopBar = null;
    target.fragment_container = null;
    target.mContentViewPager = null;
  }
}
