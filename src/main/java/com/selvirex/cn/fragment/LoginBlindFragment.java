package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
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
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds a phone number to a QQ or WeChat account given in the arguments, or skips binding. All
 * three server calls share one busy flag, so only one runs at a time.
 */
public class LoginBlindFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.mobile)
    EditText mobile;
    @BindView(R.id.edit_code)
    EditText edit_code;
    @BindView(R.id.get_smscode)
    QMUIRoundButton get_smscode;
    @BindView(R.id.btn_submit)
    QMUIRoundButton btn_submit;

    @BindView(R.id.btn_skip)
    QMUIRoundButton btn_skip;

    private Bundle arguments;
    /**
     * 1 while any of the three requests is in flight, 0 otherwise. It is reset in both onSuccess
     * and onError, so a failed request does not lock the buttons.
     */
    private int ajaxing = 0;
    private QMUITipDialog tipDialog;
    private OkHttpClient.Builder builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // user_login and wxreg read "data" (the third-party profile as a JSON string) and
        // "authtype" from these arguments. The fragment must be created with both keys.
        arguments = getArguments();
        System.out.println(arguments);
    }

    @Override
    protected View onCreateView() {
        //设置白色底全屏时状态栏字体颜色
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_loginblind, null);
        // Binding must come before initEvent and initTopBar, which use the bound fields.
        ButterKnife.bind(this,root);
        //防止跟沉浸式状态栏重叠
        root.findViewById(R.id.body).setPadding(0,QMUIDisplayHelper.getStatusBarHeight(getContext()),0,0);

        initEvent();
        initTopBar();
        return root;
    }
    private void initEvent(){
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
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxreg();
            }
        });
    }
    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.setTitle("绑定手机");
    }
    /**
     * 匹配手机号码
     */
    public static  boolean isMobileNO(String str) {
        if (TextUtils.isEmpty(str)) return false;
        String phone = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$";
        return str.matches(phone);
    }
    private void get_smscode(){

        String mobile_no = mobile.getText().toString();

        // Validation runs before the busy check, so a bad number still gets a toast while another
        // request is pending.
        if (mobile_no.isEmpty() || !isMobileNO(mobile_no)) {
            Toast.makeText(getContext(),"请填写正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // A tap while any request is in flight is dropped without feedback.
        if (ajaxing == 1) {
            return;
        }
        ajaxing = 1;
        JSONObject data = new JSONObject();
        JSONObject sessionInfo = AppUtils.get_user_info();
        JSONObject postData  = AppUtils.create_post_data(getContext());
        postData.put("token", sessionInfo.getString("Token"));
        data.put("action", "get_smscode");
        data.put("mobile", mobile_no);
        postData.put("data", data);

        // Each call builds a fresh client with 2-second read, write and connect timeouts and its
        // own in-memory cookie store, so no cookies carry over between requests.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);//设置读取超时时间
        builder.writeTimeout(2000,TimeUnit.MILLISECONDS);//设置写的超时时间
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);//设置连接超时时间
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));

        // Tagged with the fragment so its pending requests can be cancelled together by tag.
        OkGo.<JSONObject>post("https://www.app-backend.example/api/ajax.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(postData))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;

                        JSONObject data = response.body();
                        console_debug(response.body());
                        // Only status 1 counts as success. Success text comes from "msg" and
                        // failure text from "error". The countdown then runs 60000 ms in 1000 ms
                        // steps, 60 ticks on the get_smscode button.
                        if(data.getIntValue("status") == 1){
                            Toast.makeText(getContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                            (new CountDownTimerUtils(getContext(), get_smscode, 60000L, 1000L)).start();
                        }else{
                            Toast.makeText(getContext(), data.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // Error display is left to the base callback; here only the busy flag is
                        // cleared.
                        ajaxing = 0;
                    }
                });
    }
    private void user_login() {

        String mobile_no = mobile.getText().toString();
        String code = edit_code.getText().toString();
        if (mobile_no.isEmpty() || !isMobileNO(mobile_no)) {
            toast_msg("请填写正确的手机号码");
            return;
        }
        // Only emptiness is checked; the code's format is left to the server.
        if(code.isEmpty()){
            toast_msg("验证码不能为空》");
            return;
        }

        if(ajaxing == 1) return;
        ajaxing = 1;
        JSONObject data = new JSONObject();

        JSONObject sessionInfo = AppUtils.get_user_info();

        JSONObject postData  = AppUtils.create_post_data(getContext());
        postData.put("token", sessionInfo.getString("Token"));

        data.put("username", mobile_no);
        data.put("verifycode", code);

        JSONObject authUserInfo = JSON.parseObject(arguments.getString("data"));


        // Only an exact "QQ" sends qq_user_info; any other authtype is sent as WeChat.
        if(arguments.getString("authtype").equals("QQ")) {
            data.put("qq_user_info", authUserInfo);
        }else{
            data.put("wechat_user_info", authUserInfo);
        }
        postData.put("data", data);
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);//设置读取超时时间
        builder.writeTimeout(2000,TimeUnit.MILLISECONDS);//设置写的超时时间
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);//设置连接超时时间
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));

        OkGo.<JSONObject>post("https://www.app-backend.example/api/user.login.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(postData))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        console_debug(response.body());
                        JSONObject data = response.body();
                        if(data.getIntValue("status") == 1){
                            // User info is stored before the events are posted, so handlers of
                            // userinfo_update read the new value.
                            PreferenceUtils.setString("userinfo", data.getJSONObject("data").toString());
                            JSONObject e_data = new JSONObject();
                            e_data.put("event_type", "reg_login_successEvent");
                            // reg_login_successEvent goes first. The same object is then
                            // relabelled userinfo_update and posted again.
                            EventBus.getDefault().post(new MessageEvent(e_data));

                            //登录成功，刷新用户信息
                            e_data.put("event_type", "userinfo_update");
                            EventBus.getDefault().post(new MessageEvent(e_data));


                            // The dialog text comes from "message". login_back is posted only when
                            // the user confirms the dialog, not on success itself.
                            new QMUIDialog.MessageDialogBuilder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(data.getString("message"))
                                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                            JSONObject e_data = new JSONObject();
                                            e_data.put("event_type", "login_back");
                                            EventBus.getDefault().post(new MessageEvent(e_data));
                                        }
                                    })
                                    .create(R.style.QMUI_Dialog).show();
                        }else{
                            Toast.makeText(getContext(), data.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                    }
                });
    }


    /**
     * Skip path: registers with the third-party profile alone, with no phone number or code. A
     * loading dialog covers the request.
     */
    private void wxreg(){
        if(ajaxing == 1) return;
        ajaxing = 1;

        showProgress();

        JSONObject data = new JSONObject();

        JSONObject sessionInfo = AppUtils.get_user_info();

        JSONObject postData  = AppUtils.create_post_data(getContext());
        postData.put("token", sessionInfo.getString("Token"));
        JSONObject authUserInfo = JSON.parseObject(arguments.getString("data"));
        if(arguments.getString("authtype").equals("QQ")) {
            data.put("qq_user_info", authUserInfo);
        }else{
            data.put("wechat_user_info", authUserInfo);
        }
        postData.put("data", data);
        // No timeouts or cookie jar are set here, so OkHttp's defaults apply (10 seconds each),
        // unlike the 2-second clients above.
        builder = new OkHttpClient.Builder();

        OkGo.<JSONObject>post("https://www.app-backend.example/api/user.wxreg.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(postData))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // The progress dialog is hidden in both callbacks, pairing with
                        // showProgress at the start of wxreg.
                        hideProgress();
                        ajaxing = 0;
                        JSONObject data = response.body();
                        if(data.getIntValue("status") == 1){
                            JSONObject info = data.getJSONObject("data");
                            Toast.makeText(getContext(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                            PreferenceUtils.setString("userinfo", info.toString());

                            //登录成功，刷新用户信息
                            JSONObject e_data = new JSONObject();
                            e_data.put("event_type", "userinfo_update");
                            // Unlike user_login, only userinfo_update is posted here, not
                            // reg_login_successEvent.
                            EventBus.getDefault().post(new MessageEvent(e_data));



                            new QMUIDialog.MessageDialogBuilder(getActivity())
                                    .setTitle("提示")
                                    .setMessage(data.getString("message"))
                                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                            JSONObject e_data = new JSONObject();
                                            e_data.put("event_type", "login_back");
                                            EventBus.getDefault().post(new MessageEvent(e_data));
                                        }
                                    })
                                    .create(R.style.QMUI_Dialog).show();
                        }else{
                            toast_msg(data.getString("error"));
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                        hideProgress();
                    }
                });
    }
    /**
     * Builds a new dialog on each call and replaces the previous reference. The busy flag keeps
     * calls from overlapping.
     */
    private void showProgress(){
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();

    }
    /**
     * Needs a prior showProgress call, because tipDialog is null until then.
     */
    private void hideProgress(){
        tipDialog.dismiss();
    }
}
