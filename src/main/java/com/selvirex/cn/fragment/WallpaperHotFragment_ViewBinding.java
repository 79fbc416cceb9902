/*
 * Fills the six @BindView fields of WallpaperHotFragment from its inflated layout and clears them
 * again. Each lookup is required, so a layout missing one of the ids, or holding a view of another
 * type, fails here with the field named in the message. unbind drops the target before nulling the
 * fields, so a second call throws instead of clearing twice.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class WallpaperHotFragment_ViewBinding implements Unbinder {
    private WallpaperHotFragment target;

    @UiThread
    public WallpaperHotFragment_ViewBinding(WallpaperHotFragment target, View source) {
        this.target = target;

        target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", QMUILinearLayout.class);
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
        target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
        // The view under this id must implement the RefreshLayout interface, since the field is
        // typed by it.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        WallpaperHotFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.layout_search = null;
        target.mTopBar = null;
        target.mEmptyView = null;
        target.nodata = null;
        target.refreshLayout = null;
        target.mRecyclerView = null;
    }
}
