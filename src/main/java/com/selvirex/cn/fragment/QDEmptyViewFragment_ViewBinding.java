/*
 * Finds the top bar and the empty view of QDEmptyViewFragment by id in the root view, and unbind
 * sets both fields back to null. A missing id or a wrong view class fails when binding starts.
 */
package com.selvirex.cn.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class QDEmptyViewFragment_ViewBinding implements Unbinder {
    private QDEmptyViewFragment target;

    public QDEmptyViewFragment_ViewBinding(QDEmptyViewFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", QMUIEmptyView.class);
    }

    @Override
    public void unbind() {
        QDEmptyViewFragment target = this.target;
        // unbind works only once; the target is cleared first, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.mEmptyView = null;
    }
}
