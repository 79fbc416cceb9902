/*
 * Connects a CommentsListFragment to its inflated layout. The constructor looks up the empty view,
 * the no-data image, the refresh layout and the recycler view by id and stores them in the
 * fragment's fields, and unbind clears them. Binding has to happen before the fragment uses these
 * fields.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class CommentsListFragment_ViewBinding implements Unbinder {
  private CommentsListFragment target;

  /**
   * A missing id or a view of another class makes the matching lookup throw, so a mismatched
   * layout fails at bind time.
   */
  public CommentsListFragment_ViewBinding(CommentsListFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CommentsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, a second unbind call throws at the check above.
    this.target = null;

    target.mEmptyView = null;
    target.nodata = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
  }
}
