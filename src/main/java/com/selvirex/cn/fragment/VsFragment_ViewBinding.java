/*
 * Binds the top bar and recycler view of a VsFragment layout to the fragment's fields and releases
 * them again. The constructor requires both ids to be present with the stated types; unbind clears
 * the fields once and throws on a second call.
 */
package com.selvirex.cn.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.selvirex.cn.view.FreeRecyclerView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class VsFragment_ViewBinding implements Unbinder {
    private VsFragment target;

    @UiThread
    public VsFragment_ViewBinding(VsFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", FreeRecyclerView.class);
    }

    @Override
    public void unbind() {
        VsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTopBar = null;
        target.rv = null;
    }
}
