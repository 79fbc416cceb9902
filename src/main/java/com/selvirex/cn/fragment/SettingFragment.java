/*
 * Builds the settings screen: a top bar with a back button and one grouped list of five rows that
 * open web pages, clear the cache or show the app version. onCreateView inflates the layout, binds
 * views through ButterKnife, and then builds the top bar and the list. The list needs
 * mGroupListView already bound, so the bind has to run before either build step. All rows share
 * one click listener, which picks an action by comparing the clicked row's text with fixed labels.
 * The three page rows go through toUrl, which opens a web fragment on top of this one.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.DataCleanManager;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class SettingFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
     private JSONObject userinfo;

    public SettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userinfo = AppUtils.get_user_info();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected View onCreateView() {
        // The layout is inflated without a parent, so its root layout params are not taken from
        // any container; the returned view becomes this fragment's whole content.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.setting,null);
        ButterKnife.bind(this, root);
        // The top padding equals the status bar height, which keeps the body content from being
        // drawn under the status bar.
        int  statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(getContext()) ;
        root.findViewById(R.id.body).setPadding(0,statusBarHeight,0,0);
        initTopBar();
        initGroupListView();
        return root;
    }

    private void initTopBar() {

        // The back button pops this fragment off the QMUI fragment stack and does not finish the
        // activity.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.setTitle("系统设置");
    }

    private void initGroupListView() {
        // Each row's label text also serves as its dispatch key in the click listener below, so
        // any change to a label must be copied to the matching equals check there.
        QMUICommonListItemView aboutItem = mGroupListView.createItemView("关于我们");
        aboutItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        aboutItem.setOrientation(QMUICommonListItemView.VERTICAL);
        QMUICommonListItemView agreementItem = mGroupListView.createItemView("服务协议");
        agreementItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        agreementItem.setOrientation(QMUICommonListItemView.VERTICAL);
        QMUICommonListItemView privacyItem = mGroupListView.createItemView("隐私条款");
        privacyItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        privacyItem.setOrientation(QMUICommonListItemView.VERTICAL);
        String totalCacheSize = null;
        // Any exception while measuring the cache is logged, and the row then shows "0MB", so
        // building the list never fails because of the cache size.
        try {
            totalCacheSize = DataCleanManager.getTotalCacheSize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            totalCacheSize = "0MB";
        }
        // The row is final so the anonymous listener can capture it and reset its detail text
        // after a clear.
        final   QMUICommonListItemView itemCache = mGroupListView.createItemView("清除缓存");
        itemCache.setDetailText(totalCacheSize);
        itemCache.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        itemCache.setOrientation(QMUICommonListItemView.HORIZONTAL);
        QMUICommonListItemView  versionItem = mGroupListView.createItemView("应用版本");
        versionItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        versionItem.setOrientation(QMUICommonListItemView.VERTICAL);

        // A single listener serves every row and dispatches on the row's text. A view that is not
        // a QMUICommonListItemView, or that has an unmatched label, does nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    CharSequence text = ((QMUICommonListItemView) v).getText();
                    String label = text.toString();
                    if(label.equals("关于我们")){
                        toUrl( "https://www.app.example/mpage/?id=1725" , "关于我们" );
                    }
                    if(label.equals("服务协议")){
                        toUrl( "https://www.app.example/mpage/?id=1723" ,  "服务协议" );
                    }
                    if(label.equals("隐私条款")){
                        toUrl( "https://www.app.example/mpage/?id=3" , "隐私条款" );
                    }
                    if(label.equals("清除缓存")){
                        // keep login and settings across the cache wipe
                        String userinfo = PreferenceUtils.getString("userinfo","");
                        String setting = PreferenceUtils.getString("setting","");
                        // Both preference values are read before clearAllCache runs and written
                        // back after it, so anything the wipe removes under these two keys comes
                        // back. firstopen is then always set to "1", whatever it held before.
                        DataCleanManager.clearAllCache(getContext());
                        PreferenceUtils.setString("userinfo",userinfo);
                        PreferenceUtils.setString("setting",setting);
                        PreferenceUtils.setString("firstopen","1");
                        // The detail text is set to "0MB" directly and the size is not measured
                        // again.
                        itemCache.setDetailText("0MB");
                        toast_msg("清除完成");
                    }
                    if(label.equals("应用版本")){
                        // The version code comes first, then a dot, then the version name; for
                        // example, code 12 and name "1.3" produce "12.1.3".
                        String str = AppUtils.getVersionCode(getContext()) + "." + AppUtils.getVersionName(getContext());
                        new QMUIDialog.MessageDialogBuilder(getActivity())
                                .setTitle("当前版本")
                                .setMessage(str)
                                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                    }
                }
            }
        };

        // 20 dp is turned into pixels for the current screen density; at density 3.0 this gives 60
        // px.
        int leftIconSize = QMUIDisplayHelper.dp2px(getContext(), 20);

        // Rows are shown in the order they are added. The section title is empty, and separators
        // are inset 16 dp on the left.
        QMUIGroupListView.newSection(getContext())
                .setTitle("")
                .setLeftIconSize(leftIconSize, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(aboutItem, onClickListener)
                .addItemView(agreementItem, onClickListener)
                .addItemView(privacyItem, onClickListener)
                .addItemView(itemCache, onClickListener)
                .addItemView(versionItem, onClickListener)
                .setMiddleSeparatorInset(QMUIDisplayHelper.dp2px(getContext(), 16), 0)
                .addTo(mGroupListView);
    }

    /**
     * The page URL and title reach the new fragment only through this argument Bundle, and
     * startFragment pushes it above the settings screen.
     */
    private void toUrl( String url,  String title) {
        Bundle args = new Bundle();
        args.putString("EXTRA_URL",url);
        args.putString("EXTRA_TITLE",title);
        QMUIFragment fragment = new QDWebExplorerFragment();
        fragment.setArguments(args);
        startFragment(fragment);
    }


    private void render_userinfo(){

    }

}
