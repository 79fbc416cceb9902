/*
 * Shows a four-tab home screen whose pages are HomeController views, not fragments, kept in a map
 * keyed by the Pager enum and served by a hand-written PagerAdapter. onCreate builds the tabs
 * first, then fills the map and attaches the adapter; the adapter reads the map, so the map must
 * be filled before setAdapter. Each controller forwards startFragment requests through one shared
 * listener to this activity. The Back key is always consumed, and a second press within two
 * seconds cancels all OkGo requests and exits the app.
 */
package com.selvirex.cn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.fragment.HomeController;
import com.selvirex.cn.fragment.HomeFindController;
import com.selvirex.cn.fragment.HomeIndexController;
import com.selvirex.cn.fragment.HomeMyController;
import com.selvirex.cn.fragment.HomeProductController;
import com.selvirex.cn.manager.ActivityLifecycleManager;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.HashMap;

public class MainActivityold extends QMUIFragmentActivity {

    @BindView(R.id.my_view_pager)
    QMUIViewPager mViewPager;
    @BindView(R.id.my_tabs)
    QMUITabSegment mTabSegment;

    private Context context;
    private long exitTime = 0;
    /**
     * Stays null until initPagers runs; getCount reads its size.
     */
    private HashMap<Pager, HomeController> mPages;
    /**
     * The page objects are the controller views themselves, which is why isViewFromObject can
     * compare by identity.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {


        // 在 notifyDataSetChanged 中设为页面数量
        private int mChildCount = 0;

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The map keeps each controller after destroyItem detaches it, so the same view
            // instance is added again when its page comes back.
            HomeController pageView = mPages.get(Pager.getPagerFromPosition(position));
            container.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getItemPosition(Object object) {
            // mChildCount is 0 until the first notifyDataSetChanged, so any earlier call returns
            // POSITION_NONE. After a change with 4 pages, the default position result from super
            // is used instead.
            if (mChildCount == 0)
                return POSITION_NONE; // 页面需要重新实例化
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();  //在getItemPosition方法之前调用
            super.notifyDataSetChanged(); // 调用 getItemPosition
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses QMUI's default translucent status bar, with no explicit color.
        QMUIStatusBarHelper.translucent(this);
        setContentView(R.layout.activity_bottom_navigation2);
        ButterKnife.bind(this);
        context = this;
        // Tabs are built first so that setupWithViewPager in initPagers links the existing tabs to
        // the pages.
        this.initTabs();
        this.initPagers();
    }

    private void initTabs1() {
        int normalColor = QMUIResHelper.getAttrColor(QDApplication.getContext(), R.attr.qmui_config_color_gray_6);
        int selectColor = QMUIResHelper.getAttrColor(QDApplication.getContext(), R.attr.qmui_config_color_blue);

        // 获取 Tab 的 Builder（普通颜色 选中颜色 Icon大小 文字大小）
        QMUITabBuilder builder = mTabSegment.tabBuilder();

        builder.setColor(normalColor, selectColor).setSelectedIconScale(1.1f)
                .setNormalIconSizeInfo(60, 60)
                .setTextSize(QMUIDisplayHelper.sp2px(QDApplication.getContext(), 13),
                        QMUIDisplayHelper.sp2px(QDApplication.getContext(), 15))
                .setDynamicChangeIconColor(false);

        QMUITab componentTab = builder
                .setNormalDrawable(ContextCompat.getDrawable(QDApplication.getContext(),
                        R.mipmap.tab1))
                .setSelectedDrawable(ContextCompat.getDrawable(QDApplication.getContext(),
                        R.mipmap.tab1on))
                .setText("Components")
                .build(QDApplication.getContext());

        QMUITab helperTab = builder
                .setNormalDrawable(ContextCompat.getDrawable(QDApplication.getContext(),
                        R.mipmap.tab2))
                .setSelectedDrawable(ContextCompat.getDrawable(QDApplication.getContext(),
                        R.mipmap.tab2on))
                .setText("Helper")
                .build(QDApplication.getContext());

        QMUITab labTab = builder
                .setNormalDrawable(ContextCompat.getDrawable(QDApplication.getContext(),
                        R.mipmap.tab3))
                .setSelectedDrawable(ContextCompat.getDrawable(QDApplication.getContext(),
                        R.mipmap.tab3on))
                .setText("Lab")
                .build(QDApplication.getContext());

        mTabSegment.addTab(componentTab)
                .addTab(helperTab)
                .addTab(labTab);
    }

    private void initTabs() {

        int normalColor = QMUIResHelper.getAttrColor(this, R.attr.color_tab);
        int selectColor = QMUIResHelper.getAttrColor(this, R.attr.color_tab_on);
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        // Icons scale to 1.1 when selected, and text is 13sp normally and 15sp when selected. The
        // icon size 60 is passed as a raw pixel value with no dp conversion.
        builder.setSelectedIconScale(1.1f).setColorAttr(R.attr.color_tab, R.attr.color_tab_on)
                .setTextSize(QMUIDisplayHelper.sp2px(context, 13), QMUIDisplayHelper.sp2px(context, 15))
                .setDynamicChangeIconColor(false)
                .setNormalIconSizeInfo(60, 60);

        QMUITab indexTab = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1on))
                .setText("首页")
                .build(this);

        QMUITab findTab = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2on))
                .setText("发现")
                .build(this);

        QMUITab productTab = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.creative))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.creativeon))
                .setText("玩具")
                .build(this);

        QMUITab myTab = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3))
                .setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3on))
                .setText("我的")
                .build(this);

        // The tab order matches the Pager declaration order INDEX, FIND, PRODUCT, MY, which
        // getPagerFromPosition maps to positions 0–3.
        mTabSegment.addTab(indexTab).addTab(findTab).addTab(productTab).addTab(myTab);
    }

    private void initPagers() {
        // All four controllers share this single listener, which routes their fragment requests to
        // this activity's startFragment.
        HomeController.HomeControlListener homeControlListener = new HomeController.HomeControlListener() {

            @Override
            public void startFragment(BaseFragment fragment) {
                MainActivityold.this.startFragment(fragment);
            }

        };

        // Each call replaces the whole map with four new controllers built on this activity's
        // context.
        mPages = new HashMap<>();
        HomeController homeController = new HomeIndexController(context);
        homeController.setHomeControlListener(homeControlListener);
        mPages.put(Pager.INDEX, homeController);

        homeController = new HomeFindController(context);
        homeController.setHomeControlListener(homeControlListener);
        mPages.put(Pager.FIND, homeController);

        homeController = new HomeProductController(context);
        homeController.setHomeControlListener(homeControlListener);
        mPages.put(Pager.PRODUCT, homeController);

        homeController = new HomeMyController(context);
        homeController.setHomeControlListener(homeControlListener);
        mPages.put(Pager.MY, homeController);

        mViewPager.setSwipeable(false);
        mViewPager.setAdapter(mPagerAdapter);
        // Passing false keeps the tabs from initTabs; this adapter defines no page titles.
        mTabSegment.setupWithViewPager(mViewPager, false);
    }

    //手机按键监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: presses at t and t+1500 ms exit the app; presses at t and t+2500 ms only
            // restart the two-second window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {  //System.currentTimeMillis()无论何时调用，肯定大于2000
                exitTime = System.currentTimeMillis();
            } else {
                OkGo.getInstance().cancelAll();//取消所有请求
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                ActivityLifecycleManager.get().appExit();//退出所有页面结束应用
            }
            // Returning true for every Back press stops default handling, so Back never simply
            // finishes this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void popBackStack() {
        // Pops the fragment back stack synchronously.
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    protected int getContextViewId() {
        // Id of the view that hosts fragments started through startFragment.
        return R.id.selvirex;
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // 如果需要接受 startFragmentForResult 传过来的结果，在这里实现
    }

    /**
     * Declaration order mirrors pager positions 0–3. getPagerFromPosition maps any out-of-range
     * position to INDEX.
     */
    enum Pager {
        INDEX, FIND, PRODUCT, MY;

        public static Pager getPagerFromPosition(int position) {
            switch (position) {
                case 0:
                    return INDEX;
                case 1:
                    return FIND;
                case 2:
                    return PRODUCT;
                case 3:
                    return MY;
                default:
                    return INDEX;
            }
        }
    }
}
