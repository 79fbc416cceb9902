/*
 * Connects LoginFragment's annotated view fields to the views of an inflated layout and later
 * clears them. The constructor looks up each id in source, checks the view's type and assigns the
 * matching field. unbind drops the target link and nulls every field, so the fragment holds no
 * views afterward.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * Utils.findRequiredViewAsType throws when an id is missing or the view has another type, and
   * names the field in its message, so a layout change shows up here at bind time rather than
   * later as a null field.
   */
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", EditText.class);
    target.edit_code = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'edit_code'", EditText.class);
    target.get_smscode = Utils.findRequiredViewAsType(source, R.id.get_smscode, "field 'get_smscode'", QMUIRoundButton.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", QMUIRoundButton.class);
    target.cb_checkbox = Utils.findRequiredViewAsType(source, R.id.cb_checkbox, "field 'cb_checkbox'", CheckBox.class);
    target.page_fuwu = Utils.findRequiredViewAsType(source, R.id.page_fuwu, "field 'page_fuwu'", Button.class);
    target.page_yinsi = Utils.findRequiredViewAsType(source, R.id.page_yinsi, "field 'page_yinsi'", Button.class);
    target.login_wechat = Utils.findRequiredViewAsType(source, R.id.login_wechat, "field 'login_wechat'", QMUIRadiusImageView.class);
    target.login_qq = Utils.findRequiredViewAsType(source, R.id.login_qq, "field 'login_qq'", QMUIRadiusImageView.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // The first call nulls target, so any later call finds null here and throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mobile = null;
    target.edit_code = null;
    target.get_smscode = null;
    target.btn_submit = null;
    target.cb_checkbox = null;
    target.page_fuwu = null;
    target.page_yinsi = null;
    target.login_wechat = null;
    target.login_qq = null;
  }
}
