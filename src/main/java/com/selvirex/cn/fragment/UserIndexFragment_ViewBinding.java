/*
 * Binds the four views that UserIndexFragment marks with @BindView from the inflated root, and
 * clears them on unbind so the fragment keeps no view references afterwards.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class UserIndexFragment_ViewBinding implements Unbinder {
  private UserIndexFragment target;

  public UserIndexFragment_ViewBinding(UserIndexFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view has another type, so a
    // layout that drops one of these ids fails at bind time rather than later.
    target.memberinfo = Utils.findRequiredViewAsType(source, R.id.memberinfo, "field 'memberinfo'", LinearLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", QMUIRadiusImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    UserIndexFragment target = this.target;
    // Calling unbind twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memberinfo = null;
    target.avatar = null;
    target.username = null;
    target.mGroupListView = null;
  }
}
