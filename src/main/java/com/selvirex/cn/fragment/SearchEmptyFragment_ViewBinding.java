/*
 * Binds the four views `SearchEmptyFragment` uses to its fields, looking each up by id in the
 * inflated root and casting it; a missing or wrongly typed view fails at bind time. `unbind`
 * clears the same fields and may be called once.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class SearchEmptyFragment_ViewBinding implements Unbinder {
  private SearchEmptyFragment target;

  public SearchEmptyFragment_ViewBinding(SearchEmptyFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.btn_clear = Utils.findRequiredViewAsType(source, R.id.btn_cear, "field 'btn_clear'", QMUIRoundButton.class);
    target.hot_keys = Utils.findRequiredViewAsType(source, R.id.hot_keys, "field 'hot_keys'", QMUIFloatLayout.class);
    target.groupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'groupListView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SearchEmptyFragment target = this.target;
    // A second `unbind` call throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.btn_clear = null;
    target.hot_keys = null;
    target.groupListView = null;
  }
}
