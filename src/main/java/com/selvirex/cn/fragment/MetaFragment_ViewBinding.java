/*
 * Looks up MetaFragment's top bar and post_content container by id when bound, and sets both
 * fields back to null on unbind. Unbinding twice throws, because the first call clears the target
 * link.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MetaFragment_ViewBinding implements Unbinder {
  private MetaFragment target;

  public MetaFragment_ViewBinding(MetaFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.post_content = Utils.findRequiredViewAsType(source, R.id.post_content, "field 'post_content'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MetaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.post_content = null;
  }
}
