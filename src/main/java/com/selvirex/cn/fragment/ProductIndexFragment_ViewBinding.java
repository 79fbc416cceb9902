/*
 * Puts the required dropDownMenu view into ProductIndexFragment.mDropDownMenu by id and type, and
 * nulls it again on unbind.
 */
package com.selvirex.cn.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.selvirex.cn.view.DropDownMenu;

public class ProductIndexFragment_ViewBinding implements Unbinder {
  private ProductIndexFragment target;

  public ProductIndexFragment_ViewBinding(ProductIndexFragment target, View source) {
    this.target = target;

    target.mDropDownMenu = Utils.findRequiredViewAsType(source, R.id.dropDownMenu, "field 'mDropDownMenu'", DropDownMenu.class);
  }

  @Override
  public void unbind() {
    ProductIndexFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDropDownMenu = null;
  }
}
