/*
 * Finds MainActivityold's pager and tab views in a view tree, writes them into its fields, and
 * clears those fields on unbind. The one-argument constructor searches the activity window's decor
 * view, so the content view must be set first; unbind works once per binding.
 */
package com.selvirex.cn;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

/**
 * ButterKnife binding of MainActivityold's view pager and tab segment.
 */
public class MainActivityold_ViewBinding implements Unbinder {
  private MainActivityold target;

  @UiThread
  public MainActivityold_ViewBinding(MainActivityold target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivityold_ViewBinding(MainActivityold target, View source) {
    this.target = target;

    // A missing id or a view of another class throws here, naming the quoted field in the message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.my_view_pager, "field 'mViewPager'", QMUIViewPager.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.my_tabs, "field 'mTabSegment'", QMUITabSegment.class);
  }

  @Override
  public void unbind() {
    MainActivityold target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabSegment = null;
  }
}
