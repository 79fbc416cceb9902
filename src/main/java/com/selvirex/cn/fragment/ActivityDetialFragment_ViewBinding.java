/*
 * Binds ActivityDetialFragment's view fields to views in the inflated layout, and clears them
 * again on unbind. The constructor looks up each field by id in source with ButterKnife's required
 * lookup, which throws when a view is absent or has another type. unbind sets the same fields back
 * to null and works once; a second call throws IllegalStateException.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class ActivityDetialFragment_ViewBinding implements Unbinder {
  private ActivityDetialFragment target;

  @UiThread
  public ActivityDetialFragment_ViewBinding(ActivityDetialFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.post_title = Utils.findRequiredViewAsType(source, R.id.post_title, "field 'post_title'", TextView.class);
    // The date field binds to the view with id title, location to title1 and text to title2, so
    // field names and ids differ.
    target.date = Utils.findRequiredViewAsType(source, R.id.title, "field 'date'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.title1, "field 'location'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.title2, "field 'text'", TextView.class);
    target.btn_baoming = Utils.findRequiredViewAsType(source, R.id.btn_baoming, "field 'btn_baoming'", QMUIRoundButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityDetialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail the null check above.
    this.target = null;

    target.mTopBar = null;
    target.img = null;
    target.post_title = null;
    target.date = null;
    target.location = null;
    target.text = null;
    target.btn_baoming = null;
  }
}
