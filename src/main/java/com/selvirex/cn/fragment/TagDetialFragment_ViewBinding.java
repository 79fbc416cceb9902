/*
 * Binds and releases the seven views that TagDetialFragment declares with @BindView, from the top
 * bar down to the follow button.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

@UiThread
public class TagDetialFragment_ViewBinding implements Unbinder {
  private TagDetialFragment target;

  @UiThread
  public TagDetialFragment_ViewBinding(TagDetialFragment target, View source) {
    this.target = target;

    // Every lookup is required and typed. A missing id, or a view whose class does not match the
    // field, makes the constructor throw before any of the fragment's code can read a null view.
    // The description string names the field in that error message.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", LinearLayout.class);
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", QMUIViewPager.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", QMUIRadiusImageView.class);
    target.btn_follow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btn_follow'", QMUIRoundButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and cleared first, so a repeated unbind throws "Bindings already
    // cleared." instead of quietly doing nothing.
    TagDetialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All seven view references are nulled so that the fragment no longer holds views from the
    // layout after it is unbound.
    target.mTopBar = null;
    target.fragment_container = null;
    target.mContentViewPager = null;
    target.desc = null;
    target.name = null;
    target.image = null;
    target.btn_follow = null;
  }
}
