/*
 * Binds twelve views of a FindFragment's layout to its fields and releases them again, in the
 * ButterKnife unbinder pattern. The constructor resolves each id under source through
 * Utils.findRequiredViewAsType, which throws an exception naming the field when a view is absent
 * or has another type. That way a layout that no longer matches the fragment fails at bind time
 * rather than later. unbind nulls the same twelve fields and may run only once.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class FindFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; unbind reads null here as a repeated call
     * and throws.
     */
    private FindFragment target;

    public FindFragment_ViewBinding(FindFragment target, View source) {
        this.target = target;

        // Each id must resolve to the declared type, e.g. R.id.topbar must be a QMUITopBarLayout,
        // or the lookup throws.
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", QMUILinearLayout.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
        target.mRecyclerViewTag = Utils.findRequiredViewAsType(source, R.id.recyclerViewTag, "field 'mRecyclerViewTag'", RecyclerView.class);
        target.mRecyclerViewCover = Utils.findRequiredViewAsType(source, R.id.recyclerViewCover, "field 'mRecyclerViewCover'", RecyclerView.class);
        target.mRecyclerViewActivity = Utils.findRequiredViewAsType(source, R.id.recyclerViewActivity, "field 'mRecyclerViewActivity'", RecyclerView.class);
        target.btn_more_tag = Utils.findRequiredViewAsType(source, R.id.btn_more_tag, "field 'btn_more_tag'", QMUIRoundButton.class);
        target.btn_more_cover = Utils.findRequiredViewAsType(source, R.id.btn_more_cover, "field 'btn_more_cover'", QMUIRoundButton.class);
        target.btn_more_activity = Utils.findRequiredViewAsType(source, R.id.btn_more_activity, "field 'btn_more_activity'", QMUIRoundButton.class);
        target.post_content = Utils.findRequiredViewAsType(source, R.id.post_content, "field 'post_content'", LinearLayout.class);
        target.div_activity = Utils.findRequiredViewAsType(source, R.id.div_activity, "field 'div_activity'", LinearLayout.class);
        target.div_cover = Utils.findRequiredViewAsType(source, R.id.div_cover, "field 'div_cover'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FindFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the fragment drop its references to views that are being torn
        // down.
        target.mTopBar = null;
        target.layout_search = null;
        target.refreshLayout = null;
        target.mRecyclerViewTag = null;
        target.mRecyclerViewCover = null;
        target.mRecyclerViewActivity = null;
        target.btn_more_tag = null;
        target.btn_more_cover = null;
        target.btn_more_activity = null;
        target.post_content = null;
        target.div_activity = null;
        target.div_cover = null;
    }
}
