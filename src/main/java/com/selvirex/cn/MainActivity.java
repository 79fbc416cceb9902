/*
 * Runs the app's main screen. On first launch it shows a consent dialog whose bracketed titles are
 * tappable links that open CommonHeaderActivity pages. Once consent is stored under
 * "privacyStatus", it posts the user's token to a settings endpoint, caches the reply, and then
 * builds a four-tab bar with a matching fragment pager. Declining consent cancels all OkGo
 * requests and calls ActivityLifecycleManager's appExit. Tabs and pager are created only inside
 * the request callbacks, so the screen has no tabs until that call succeeds or fails. The static
 * of helpers build intents that open this activity hosting a chosen QMUIFragment.
 */
package com.selvirex.cn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.selvirex.cn.common.base.BaseFragmentActivity;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.selvirex.cn.fragment.FindFragment;
import com.selvirex.cn.fragment.IndexFragment;
import com.selvirex.cn.fragment.ProductFragment;
import com.selvirex.cn.fragment.QDEmptyViewFragment;
import com.selvirex.cn.fragment.QDWebExplorerFragment;
import com.selvirex.cn.fragment.UserIndexFragment;
import com.selvirex.cn.manager.ActivityLifecycleManager;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MainActivity extends BaseFragmentActivity {

    /**
     * Set to this activity in onCreate and used by initTabs for dp and sp to pixel conversions.
     */
    private Context context;
    @BindView(R.id.my_view_pager)
    QMUIViewPager mViewPager;
    @BindView(R.id.my_tabs)
    QMUITabSegment mTabSegment;

    /**
     * Holds the client settings built by the most recent initApp call; only that settings request
     * uses them.
     */
    private OkHttpClient.Builder builder;
    private Handler handler = new Handler();
    private long exitTime = 0L;
    public static boolean isAutoJumpAlohaActivity = false;

    @Override
    protected int getContextViewId() {
        // Id handed to the QMUI fragment-activity base as its container view.
        return R.id.selvirex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar translucent with a transparent color before the layout is inflated.
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this,R.color.qmui_config_color_transparent));
        setContentView(R.layout.activity_bottom_navigation2);
        // Must follow setContentView so that my_view_pager and my_tabs exist when the fields are
        // bound.
        ButterKnife.bind(this);
        context = this;
        // A stored 1 means consent was already given. A missing key reads as 0, so the dialog
        // appears on a fresh install.
        if(PreferenceUtils.getInt("privacyStatus",0) == 1){
            this.initApp();
        }else{
            this.showPrivacyDialog();
        }
    }

    private void showPrivacyDialog(){
        // Dialog actions are passed in display order: index 0 is cancel, index 1 is confirm.
        new QMAutoTestDialogBuilder(this)
                .setSkinManager(QMUISkinManager.defaultInstance(this))
                .setTitle("服务协议和隐私政策")
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        OkGo.getInstance().cancelAll();//取消所有请求
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        ActivityLifecycleManager.get().appExit();//退出所有页面结束应用
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // Consent is saved before initApp runs, so the next onCreate goes straight
                        // to initApp.
                        PreferenceUtils.setInt("privacyStatus",1);
                        initApp();
                    }
                })
                .create(mCurrentDialogStyle).show();
    }

    /**
     * Field initializers run at construction, so this style is already set when onCreate calls
     * showPrivacyDialog, even though it is declared below it.
     */
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    /**
     * Declared as an inner non-static class so onBuildContent can call generateSp on the enclosing
     * activity. The dialog body is a vertical layout with 20dp padding that holds a single
     * TextView.
     */
    class QMAutoTestDialogBuilder extends QMUIDialog.AutoResizeDialogBuilder {
        private Context mContext;
        public QMAutoTestDialogBuilder(Context context) {
            super(context);
            mContext = context;
        }
        @Override
        public View onBuildContent(final QMUIDialog dialog, Context context) {
            final LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = QMUIDisplayHelper.dp2px(mContext, 20);
            layout.setPadding(padding, padding, padding, padding);
            final TextView hintText = new TextView(mContext);
            // Adds 4dp of extra space between lines and keeps the spacing multiplier at 1.
            hintText.setLineSpacing(QMUIDisplayHelper.dp2px(QDApplication.getContext(), 4), 1);
            // Without LinkMovementMethod the touchable spans would still be drawn but would not
            // receive taps.
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
            // Only the 《服务协议》 and 《隐私政策》 forms become links. The quoted "服务协议" and "隐私政策" earlier
            // in the text stay plain, because generateSp searches only for the bracketed titles.
            SpannableString spannableString = MainActivity.this.generateSp(hintText,"请你务必审情阅读，充分理解\"服务协议\"\n\n" +
                    "和\"隐私政策\"各条款。包括但不限于:\n" +
                    "为了向你提供即时通讯，内容分享等服务。我们需要收集你的设备信息，操作日志等个人信息。 你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。\n" +
                    "你可阅读《服务协议》和《隐私政策》了解详细信息。\n " +
                    "如你同意，请点击\"同意\"开始接受我们的服务。");
            hintText.setText(spannableString);
            hintText.setTextColor(ContextCompat.getColor(QDApplication.getContext(), R.color.app_color_description));
            hintText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(hintText);
            return layout;
        }
    }

    // 给文本中的《服务协议》和《隐私政策》加上可点击的链接
    private SpannableString generateSp(final TextView textView, String text) {
        final SpannableString sp = new SpannableString(text);
        // Search cursor: the loop ends once it is set to -1.
        int start = 0;
        String agreementUrl = "https://www.app.example/mpage/?id=1723";
        String privacyUrl = "https://www.app.example/mpage/?id=3";
        while(start > -1){
            // Example: a match at index 100 gets a span over 100..106, because the bracketed title
            // is 6 characters. The next search then starts at 106, so every occurrence gets its
            // own span and no two spans overlap.
            int startPosition = text.indexOf("《服务协议》", start);
            if(startPosition > -1){
                start = startPosition + "《服务协议》".length();
                // The two attrs give the normal and pressed text colors; both background colors
                // are white.
                sp.setSpan(new QMUITouchableSpan(textView,
                        R.attr.app_skin_span_normal_text_color,
                        R.attr.app_skin_span_pressed_text_color,
                        R.color.qmui_config_color_white,
                        R.color.qmui_config_color_white){
                    @Override
                    public void onSpanClick(View widget) {
                        MainActivity.this.toUrl(agreementUrl, "服务协议");
                    }
                }, startPosition, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }else{
                start = -1;
            }
        }
        // A second, independent pass does the same for 《隐私政策》 with its own cursor.
        int start2 = 0;
        while(start2 > -1){
            int startPosition2 = text.indexOf("《隐私政策》", start2);
            if(startPosition2 > -1){
                start2 = startPosition2 + "《隐私政策》".length();
                sp.setSpan(new QMUITouchableSpan(textView,
                        R.attr.app_skin_span_normal_text_color,
                        R.attr.app_skin_span_pressed_text_color,
                        R.color.qmui_config_color_white,
                        R.color.qmui_config_color_white){
                    @Override
                    public void onSpanClick(View widget) {
                        // The page title passed on is "隐私条款", which differs from the link text.
                        MainActivity.this.toUrl(privacyUrl, "隐私条款");
                    }
                }, startPosition2, start2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }else{
                start2 = -1;
            }
        }
        return sp;
    }

    /**
     * Opens CommonHeaderActivity with the page address under "url" and the header text under
     * "title".
     */
    private void toUrl(String url,String title){
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CommonHeaderActivity.class);
        bundle.putString("url",url);
        bundle.putString("title",title);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void initApp(){
        JSONObject loginRespData = AppUtils.get_user_info();
        JSONObject post = AppUtils.create_post_data(this);
        // The session token comes from the stored login info under the key "Token".
        post.put("token",loginRespData.getString("Token"));
        // Read, write and connect timeouts are each 2000 ms, and they apply only to this request
        // through client().
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000,TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000,TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000,TimeUnit.MILLISECONDS);
        // Tagging with this activity lets OkGo cancel the request by tag, and cancelAll in the
        // dialog also covers it.
        PostRequest postRequest = OkGo.<JSONObject>post("https://www.app.example/api/setting.php").tag(this);
        postRequest = (PostRequest) postRequest.client(builder.build());
        // The JSON body is sent as a raw string rather than as form fields.
        postRequest = (PostRequest) postRequest.upString(post.toString());
        postRequest.execute(new JsonCallback<JSONObject>() {
                @Override
                public void onSuccess(Response<JSONObject> response) {
                    console_debug(response.body());
                    // The raw settings reply is cached under "setting" before the UI is built.
                    PreferenceUtils.setString("setting",response.body().toString());
                    MainActivity.this.initTabs();
                    MainActivity.this.initPagers();
                }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                // The error path still builds the tabs and pager so the screen is usable;
                // "setting" keeps whatever value was cached earlier.
                MainActivity.this.initTabs();
                MainActivity.this.initPagers();
            }
        });
    }

    private void initTabs() {

        // 23dp converted to pixels and used for both icon width and height.
        int iconSize = QMUIDisplayHelper.dp2px(context, 23);
        // One builder is reused for all four tabs. Each build captures its current state, and the
        // later setters only replace the drawables and text; text is 12sp whether selected or not.
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setSelectedIconScale(1.0f).setColorAttr(R.attr.color_tab, R.attr.color_tab_on)
                .setTextSize(QMUIDisplayHelper.sp2px(context, 12), QMUIDisplayHelper.sp2px(context, 12))
                .setDynamicChangeIconColor(false)
                .setNormalIconSizeInfo(iconSize, iconSize);
        QMUITab indexTab = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1on))
                .setText("首页")
                .build(this);
        QMUITab findTab = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2on))
                .setText("发现")
                .build(this);
        QMUITab creativeTab = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.creative))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.creativeon))
                .setText("玩具")
                .build(this);
        QMUITab myTab = builder
                .setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3on))
                .setText("我的")
                .build(this);
        // The order of addTab decides tab indexes, and tab i selects pager position i. This order
        // must therefore match createFragment: 0 IndexFragment, 1 ProductFragment for 玩具, 2
        // FindFragment for 发现, 3 UserIndexFragment.
        mTabSegment.addTab(indexTab).addTab(creativeTab).addTab(findTab).addTab(myTab);
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {

            }

            @Override
            public void onDoubleTap(int index) {

            }
        });
    }

    private void initPagers() {
        QMUIFragmentPagerAdapter pagerAdapter = new QMUIFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                // Each call returns a new fragment for the given position.
                switch (position){
                    case 0:
                        return new IndexFragment();
                    case 1:
                        return new ProductFragment();
                    case 2:
                        return new FindFragment();
                    case 3:
                        return new UserIndexFragment();
                    default:
                        // Not reached while getCount stays at 4.
                        return new QDEmptyViewFragment();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position){
                    case 0:
                        return  "INDEX";
                    case 1:
                        return "FIND";
                    case 2:
                        return "PRODUCT";
                    case 3:
                        return "MY";
                }
                return "INDEX";
            }
        };
        // Swiping is disabled, so pages change only through tab taps.
        mViewPager.setSwipeable(false);
        mViewPager.setAdapter(pagerAdapter);
        // Must run after setAdapter. Passing false keeps the tabs built in initTabs instead of
        // taking titles from getPageTitle.
        mTabSegment.setupWithViewPager(mViewPager, false);
    }

    /**
     * Builds an intent for this activity that hosts QDWebExplorerFragment, passing the address and
     * title as EXTRA_URL and EXTRA_TITLE arguments.
     */
    public static Intent createWebExplorerIntent(Context context, String url, String title) {
        Bundle args = new Bundle();
        args.putString("EXTRA_URL", url);
        args.putString("EXTRA_TITLE", title);
        return of(context, QDWebExplorerFragment.class, args);
    }

    public static Intent of(Context context, Class<? extends QMUIFragment> fragmentClass) {
        // Intent that opens this activity hosting fragmentClass, with no arguments.
        return QMUIFragmentActivity.intentOf(context, MainActivity.class, fragmentClass);
    }

    public static Intent of(Context context, Class<? extends QMUIFragment> fragmentClass, Bundle args) {
        return QMUIFragmentActivity.intentOf(context, MainActivity.class, fragmentClass, args);
    }

    @Override
    public void popBackStack() {
        // Pops the fragment back stack synchronously rather than scheduling the pop.
        getSupportFragmentManager().popBackStackImmediate();
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }
}
