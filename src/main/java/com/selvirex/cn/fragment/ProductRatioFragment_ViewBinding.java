/*
 * Finds the top bar, the ListView and the two buttons of ProductRatioFragment by id inside the
 * root view and stores them in its fields. unbind sets the same four fields back to null. Each
 * lookup fails at once if the id is missing or the view is of another class.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class ProductRatioFragment_ViewBinding implements Unbinder {
    private ProductRatioFragment target;

    public ProductRatioFragment_ViewBinding(ProductRatioFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.item_radio = Utils.findRequiredViewAsType(source, R.id.item_radio, "field 'item_radio'", ListView.class);
        target.btn_add = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btn_add'", QMUIRoundButton.class);
        target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", QMUIRoundButton.class);
    }

    @Override
    public void unbind() {
        ProductRatioFragment target = this.target;
        // A second unbind throws, because the target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.item_radio = null;
        target.btn_add = null;
        target.btn_submit = null;
    }
}
