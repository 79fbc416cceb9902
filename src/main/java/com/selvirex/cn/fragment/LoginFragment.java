/*
 * Drives a phone-number login screen with three paths: requesting an SMS code, logging in with
 * that code, and QQ or Wechat authorization whose profile is then posted to the server. Click
 * listeners wired in initEvent call get_smscode, user_login or loginAuth, and loginAuth's platform
 * listener hands the collected profile to wxlogin. The three network methods share the ajaxing
 * flag, so only one of their requests runs at a time, and each clears it in both onSuccess and
 * onError. A successful login saves the returned user data under the userinfo preference, posts
 * EventBus messages and closes the screen after the user confirms a dialog.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.model.Response;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.CountDownTimerUtils;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends BaseFragment {
    @BindView(R.id.topbar) QMUITopBarLayout mTopBar;
    @BindView(R.id.mobile) EditText mobile;
    @BindView(R.id.edit_code) EditText edit_code;
    @BindView(R.id.get_smscode) QMUIRoundButton get_smscode;
    @BindView(R.id.btn_submit) QMUIRoundButton btn_submit;
    @BindView(R.id.cb_checkbox) CheckBox cb_checkbox;
    @BindView(R.id.page_fuwu) Button page_fuwu;
    @BindView(R.id.page_yinsi) Button page_yinsi;
    @BindView(R.id.login_wechat)QMUIRadiusImageView login_wechat;
    @BindView(R.id.login_qq) QMUIRadiusImageView login_qq;
    private Bundle arguments;
    /**
     * Holds 1 while a request from get_smscode, user_login or wxlogin is pending and 0 otherwise;
     * each of them returns early when it finds 1, so a double tap never sends twice.
     */
    private int ajaxing = 0;
    /**
     * Replaced by a fresh builder on every request, so settings from one request never carry into
     * the next.
     */
    private OkHttpClient.Builder builder;
    /**
     * Holds only the latest dialog from showProgress, which is the one hideProgress dismisses.
     */
    private QMUITipDialog tipDialog;
    /**
     * Set by loginAuth to "QQ" or "Wechat" and read by wxlogin when the server does not accept the
     * profile, so it must be assigned before wxlogin runs.
     */
    private String authtype = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        System.out.println(arguments);
        // Paired with unregister in onDestroy; without that pair the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        // A login_back event pops the top two back-stack entries; delivery on the main thread is
        // what the fragment manager calls require.
        if (event.message.getString("event_type").equals("login_back")){
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        // Inflated with no parent, so the view is attached by whoever receives the return value.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login, null);
        // Binding must come before initEvent and initTopBar, because both use the bound fields,
        // which are null until this call.
        ButterKnife.bind(this, root);
        // Top padding equal to the status bar height keeps the body from being drawn under the
        // status bar.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()),0,0);
        initEvent();
        initTopBar();
        return root;
    }
    private void initEvent() {
        // Each listener only forwards to one method; the two page buttons open the service
        // agreement and privacy pages in the in-app browser through toUrl.
        get_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_smscode();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_login();
            }
        });
        login_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAuth("QQ");
            }
        });
        login_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAuth("Wechat");
            }
        });
        page_fuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUrl("https://www.app.example/mpage/?id=1723", "服务协议");
            }
        });
        page_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUrl("https://www.app.example/mpage/?id=3", "隐私条款");
            }
        });
    }
    // the same pages as the settings open
    private void toUrl(String url, String title) {
        // The URL and title travel as fragment arguments under the keys EXTRA_URL and EXTRA_TITLE.
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_URL", url);
        bundle.putString("EXTRA_TITLE", title);
        QDWebExplorerFragment fragment = new QDWebExplorerFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }
    private void initTopBar() {
        // The only top-bar item is a back arrow that pops this fragment.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }
    // 效验数据
    public static boolean isMobileNO(String mobiles){
        // Null or empty input fails before the regex runs. The anchored pattern needs exactly 11
        // digits with an allowed prefix: for "13812345678" the group takes "138" and \d{8} takes
        // "12345678", so it matches, while a 10-digit number cannot satisfy the count.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches("^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$");
    }
    //获取短信验证吗
    private void get_smscode(){
        // An invalid number is rejected before the busy flag is set, so a rejected tap never
        // blocks later requests.
        String mobile_val = mobile.getText().toString();
        //判断手机号码是否为空，并且是合法号码
        if (mobile_val.isEmpty() || !isMobileNO(mobile_val)){
            Toast.makeText(getContext(), "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        };
        // Check and set both run on the UI thread before the request goes out, so a second tap
        // while one is pending returns silently.
        if (ajaxing == 1){
            return;
        }else{
            ajaxing = 1;
        }
        JSONObject data = new JSONObject();
        // The request envelope comes from AppUtils.create_post_data and gets the stored user
        // token; the action name and the phone number are nested under data.
        JSONObject user_info = AppUtils.get_user_info();
        JSONObject post_data = AppUtils.create_post_data(getContext());
        post_data.put("token", user_info.getString("Token"));
        data.put("action","get_smscode");
        data.put("mobile", mobile_val);
        post_data.put("data", data);
        //设置超时参数
        builder = new OkHttpClient.Builder();
        // Read, write and connect timeouts are each 2000 ms, and the new in-memory cookie store
        // keeps cookies from being shared with any other request.
        builder.readTimeout(2000,TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000,TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000,TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        //发起POST请求
        OkGo.<JSONObject>post("https://www.api-host.example/api/ajax.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post_data))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // The flag is cleared first so the user can retry whatever status comes
                        // back.
                        ajaxing = 0;
                        JSONObject response_body =  response.body();
                        console_debug(response.body());
                        // Status 1 means the code was sent: the server's msg is shown and the
                        // button gets a countdown of 60000 ms total in 1000 ms steps, which is 60
                        // ticks. Any other status shows the error field instead.
                        if (response_body.getIntValue("status") == 1){
                            Toast.makeText(getContext(), response_body.getString("msg"), Toast.LENGTH_SHORT).show();
                            new CountDownTimerUtils(getContext(), get_smscode, 60000L, 1000L).start();
                        }else{
                            Toast.makeText(getContext(), response_body.getString("error"), Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError (Response<JSONObject> response) {
                        super.onError(response);
                        // Clearing the flag on failure is what lets the user tap again after a
                        // timeout or HTTP error.
                        ajaxing = 0;
                    }
                });
    }
    /**
     * The checks run in order: agreement box, phone number, then a non-empty code. The first one
     * that fails shows a toast and sends nothing, and the busy flag is set only after all of them
     * pass.
     */
    private void user_login(){
        String mobile_val = mobile.getText().toString();
        String code_val = edit_code.getText().toString();
        if (!cb_checkbox.isChecked()){
            toast_msg("请阅读并同意《服务协议》和《隐私条款》");
            return;
        };
        //判断手机号码是否为空，并且是合法号码
        if (mobile_val.isEmpty() || !isMobileNO(mobile_val)){
            toast_msg("请填写正确的手机号码");
            return;
        };
        //判断验证码
        if (code_val.isEmpty()){
            toast_msg("验证码不能为空》");
            return;
        }
        // The same single-request guard as get_smscode, shared through ajaxing.
        if(ajaxing == 1){
            return;
        }
        ajaxing = 1;
        JSONObject data = new JSONObject();
        JSONObject user_info = AppUtils.get_user_info();
        JSONObject post_data = AppUtils.create_post_data(getContext());
        // Unlike the SMS request there is no action key; the number goes as username and the typed
        // code as verifycode.
        post_data.put("token", user_info.getString("Token"));
        data.put("username", mobile_val);
        data.put("verifycode", code_val);
        post_data.put("data", data);
        //设置超时参数
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000,TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000,TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000,TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        //发起POST请求
        OkGo.<JSONObject>post("https://www.api-host.example/api/user.login.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post_data))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        console_debug(response.body());
                        JSONObject response_body =  response.body();
                        if (response_body.getIntValue("status") == 1){
                            // The returned data object is saved whole as the userinfo preference
                            // before either event is posted, so it is already stored when they go
                            // out.
                            PreferenceUtils.setString("userinfo",response_body.getJSONObject("data").toString());
                            //发送注册登录event
                            JSONObject event = new JSONObject();
                            event.put("event_type", "reg_login_successEvent");
                            EventBus.getDefault().post(new MessageEvent(event));
                            //发送用户信息更新
                            event.put("event_type", "userinfo_update");
                            EventBus.getDefault().post(new MessageEvent(event));
                            // The screen closes only when the user confirms this dialog, which
                            // dismisses it and then pops this fragment.
                            new QMUIDialog.MessageDialogBuilder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(response_body.getString("message"))
                                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                            popBackStack();
                                        }
                                    })
                                    .create(R.style.QMUI_Dialog).show();

                        }else{
                            Toast.makeText(getContext(), response_body.getString("error"), Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError (Response<JSONObject> response) {
                        super.onError(response);
                        // Clearing the flag on failure keeps the login button usable after a
                        // timeout or HTTP error.
                        ajaxing = 0;
                    }
                });
    }
    // type is QQ or Wechat
    public void loginAuth(final String type){
        // The same agreement check as user_login gates both QQ and Wechat.
        if (!cb_checkbox.isChecked()){
            toast_msg("请阅读并同意《服务协议》和《隐私条款》");
            return;
        };
        // Kept for wxlogin, which passes it on when the server does not accept the profile.
        authtype = type;
        Platform platform;
        // Any type other than "QQ" falls through to Wechat.
        if(type.equals("QQ")){
            platform =  ShareSDK.getPlatform(QQ.NAME);
        }else{
            platform =  ShareSDK.getPlatform(Wechat.NAME);
        }
        // Shown before authorization. It is hidden here on error or cancel; on completion it stays
        // up until wxlogin's request finishes or wxlogin is skipped.
        showProgress();
        platform.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform platform, int action, Throwable throwable) {
                throwable.printStackTrace();
                hideProgress();
            }
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {
                plat.getDb().exportData();
                PlatformDb platDB = plat.getDb(); //获取平台数据DB
                System.out.println(plat.getDb().exportData());
                //通过DB获取各种数据
                platDB.getToken();
                platDB.getUserGender();
                platDB.getUserIcon();
                platDB.getUserId();
                platDB.getUserName();
                // uinfo is shaped per platform. Both carry the token under openid and under
                // openId, plus unionid; for QQ the profile sits in a nested info object, and for
                // Wechat the fields are flat.
                JSONObject uinfo = new JSONObject();
                System.out.println(platDB);
                if(type.equals("QQ")){
                    uinfo.put("openid", platDB.getToken());
                    uinfo.put("openId", platDB.getToken());
                    uinfo.put("unionid", platDB.get("unionid"));
                    JSONObject res_info = new JSONObject();
                    res_info.put("nickname", platDB.getUserName());
                    res_info.put("figureurl_qq", platDB.getUserIcon());
                    // A gender value of "0" maps to the male label and "1" to the female label;
                    // any other value leaves gender out of info.
                    String gender = platDB.get("gender");
                    if (gender.equals("0")){
                        res_info.put("gender", "男");
                    }
                    if (gender.equals("1")){
                        res_info.put("gender", "女");
                    }
                    uinfo.put("info", res_info);
                    System.out.println(uinfo);
                }
                if(type.equals("Wechat")){
                    uinfo.put("openid", platDB.getToken());
                    uinfo.put("openId", platDB.getToken());
                    uinfo.put("unionid", platDB.get("unionid"));
                    uinfo.put("nickname", platDB.getUserName());
                    uinfo.put("headimgurl", platDB.getUserIcon());
                    // Wechat's gender is sent as stored, under sex, with no mapping.
                    uinfo.put("sex", platDB.get("gender"));
                }
                //send login
                wxlogin(uinfo);
            }
            public void onCancel(Platform platform, int action) {
                hideProgress();
            }
        });
        // showUser(null) starts authorization and fetches the user profile, and the outcome goes
        // to the listener set above, so the listener must be set before this call.
        platform.showUser(null);
    }
    /**
     * Sends the third-party profile for both QQ and Wechat. It is skipped, and the loading dialog
     * hidden, while another request from this screen is in flight.
     */
    private void wxlogin(JSONObject uinfo){
        // If a request is already pending, the profile is dropped rather than queued, and the
        // dialog still showing from loginAuth is hidden.
        if (ajaxing == 1){
            hideProgress();
            return;
        }else{
            ajaxing = 1;
        }
        // Unlike the other two requests, no token is added, and the profile itself is the data
        // payload.
        JSONObject post_data = AppUtils.create_post_data(getContext());
        post_data.put("data", uinfo);
        // No timeouts or cookie jar are set here, so this client uses OkHttp's defaults.
        builder = new OkHttpClient.Builder();
        //发起POST请求
        OkGo.<JSONObject>post("https://www.api-host.example/api/user.wxlogin.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post_data))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // Hiding the dialog and clearing the flag come first, so both happen on
                        // every success whatever the status.
                        hideProgress();
                        ajaxing = 0;
                        JSONObject response_body =  response.body();
                        console_debug(response_body);
                        if (response_body.getIntValue("status") == 1){
                            JSONObject data = response_body.getJSONObject("data");
                            Toast.makeText(getContext(), response_body.getString("msg"), Toast.LENGTH_SHORT).show();
                            // Only userinfo_update is posted here, not the reg_login_successEvent
                            // that user_login also sends.
                            PreferenceUtils.setString("userinfo",data.toString());
                            //发送用户信息更新
                            JSONObject event = new JSONObject();
                            event.put("event_type", "userinfo_update");
                            EventBus.getDefault().post(new MessageEvent(event));
                            new QMUIDialog.MessageDialogBuilder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(response_body.getString("message"))
                                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                            popBackStack();
                                        }
                                    })
                                    .create(R.style.QMUI_Dialog).show();

                        } else{
                            // Any status other than 1 opens LoginBlindFragment with authtype and
                            // the same uinfo as a JSON string, and this screen stays on the back
                            // stack beneath it.
                            Bundle bundle = new Bundle();
                            bundle.putString("authtype", authtype);
                            bundle.putString("data", uinfo.toString());
                            LoginBlindFragment loginBlindFragment = new LoginBlindFragment();
                            loginBlindFragment.setArguments(bundle);
                            startFragment(loginBlindFragment);
                        }

                    }
                    @Override
                    public void onError (Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                        // On failure both the flag and the dialog are released, matching the
                        // success path.
                        hideProgress();
                    }
                });

    }
    private void showProgress() {
        // Shows an indeterminate loading tip; loginAuth calls it before authorization starts.
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    private void hideProgress() {
        // Requires showProgress to have run first, because tipDialog is assigned only there.
        tipDialog.dismiss();
    }
}
