/*
 * Looks up ProductFilterFragment's top bar and dropdown menu by id in the inflated view as
 * required views of the given types, and unbind clears both fields.
 */
package com.selvirex.cn.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.selvirex.cn.view.DropDownMenu;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ProductFilterFragment_ViewBinding implements Unbinder {
    private ProductFilterFragment target;

    public ProductFilterFragment_ViewBinding(ProductFilterFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.mDropDownMenu = Utils.findRequiredViewAsType(source, R.id.dropDownMenu, "field 'mDropDownMenu'", DropDownMenu.class);
    }

    @Override
    public void unbind() {
        ProductFilterFragment target = this.target;
        // A second unbind throws, since the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.mDropDownMenu = null;
    }
}
