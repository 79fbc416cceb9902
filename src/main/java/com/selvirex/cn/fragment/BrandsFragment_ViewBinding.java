/*
 * Connects a BrandsFragment to the views of its inflated layout. The constructor looks up five
 * views by id and stores them in the fragment's fields, and unbind clears them again. The
 * constructor has to run before the fragment uses those fields, and unbind may run only once.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.selvirex.cn.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class BrandsFragment_ViewBinding implements Unbinder {
  private BrandsFragment target;

  /**
   * Each lookup throws if source has no view with that id or the view is not of the given class,
   * so a layout missing one of these views fails here rather than at first use.
   */
  public BrandsFragment_ViewBinding(BrandsFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ConstraintLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.sideBar = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'sideBar'", WaveSideBar.class);
  }

  @Override
  public void unbind() {
    BrandsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference here makes any later unbind call fail at the check above instead of
    // nulling the fields twice.
    this.target = null;

    target.mEmptyView = null;
    target.nodata = null;
    target.refreshLayout = null;
    target.mRecyclerView = null;
    target.sideBar = null;
  }
}
