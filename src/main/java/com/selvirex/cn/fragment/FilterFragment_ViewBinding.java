/*
 * Binds six views of a FilterFragment's layout to its fields and releases them again, in the
 * ButterKnife unbinder pattern. The constructor looks up each id under source with
 * Utils.findRequiredViewAsType, which throws an exception naming the field if the view is missing
 * or of another type. unbind may run only once: it drops the target, sets every bound field to
 * null and throws IllegalStateException on a second call.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class FilterFragment_ViewBinding implements Unbinder {
    private FilterFragment target;

    public FilterFragment_ViewBinding(FilterFragment target, View source) {
        this.target = target;

        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
        target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.clear = Utils.findRequiredViewAsType(source, R.id.clear, "field 'clear'", TextView.class);
        target.toList = Utils.findRequiredViewAsType(source, R.id.toList, "field 'toList'", TextView.class);
    }

    @Override
    public void unbind() {
        FilterFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyView = null;
        target.nodata = null;
        target.refreshLayout = null;
        target.mRecyclerView = null;
        target.clear = null;
        target.toList = null;
    }
}
