/*
 * Connects ProductFilterbakFragment to its views. The constructor finds the top bar and the
 * drop-down menu in the given root by id and stores them in the fragment's fields. unbind clears
 * those fields and the stored target.
 */
package com.selvirex.cn.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.selvirex.cn.view.DropDownMenu;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ProductFilterbakFragment_ViewBinding implements Unbinder {
  private ProductFilterbakFragment target;

  public ProductFilterbakFragment_ViewBinding(ProductFilterbakFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mDropDownMenu = Utils.findRequiredViewAsType(source, R.id.dropDownMenu, "field 'mDropDownMenu'", DropDownMenu.class);
  }

  @Override
  public void unbind() {
    ProductFilterbakFragment target = this.target;
    // Because the first call sets target to null, any second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mDropDownMenu = null;
  }
}
