/*
 * Hosts three pages under a tab bar, with a search button in the top bar. onCreateView binds the
 * views, then sets up the top bar button, the three tabs and the pager adapter, whose page
 * positions follow the tab order. While the fragment exists it listens on EventBus and jumps to
 * the third page when a "to_filter" event arrives.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductFragment extends BaseFragment {

    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the bus delivers events only while the
        // fragment exists.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject data = event.message;
        String type = data.getString("event_type");
        // Index 2 is the PostListFragment page built in initPagers.
        if(type.equals("to_filter")){
            mContentViewPager.setCurrentItem(2);
        }
    }


    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.product_fragment, null);
        ButterKnife.bind(this, root);

        initTopBar();
        initTabs();
        initPagers();
        return root;

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adds an observer tagged "QDTabSegment" to the lazy view lifecycle.
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        mTopBar.addRightImageButton(R.mipmap.search2, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the search fragment opens, the status bar is made translucent with light
                // mode set. The search fragment receives index 3 and type "post".
                QMUIStatusBarHelper.translucent(getActivity());
                QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
                Bundle data = new Bundle();
                data.putInt("index",3);
                data.putString("type","post");
                SearchEmptyFragment fragment = new SearchEmptyFragment();
                fragment.setArguments(data);
                startFragment(fragment);
            }
        });
    }
    private void initTabs() {
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setColorAttr(R.attr.color_tab,R.attr.color_tab_on);
        // Tab text is 16dp when unselected and 18dp when selected, converted to pixels.
        builder.setTextSize(QMUIDisplayHelper.dp2px(getContext(), 16), QMUIDisplayHelper.dp2px(getContext(), 18));
        mTabSegment.addTab(builder.setText("推荐").build(getContext()));
        mTabSegment.addTab(builder.setText("新品").build(getContext()));
        mTabSegment.addTab(builder.setText("资讯").build(getContext()));


        // In scroll mode the tabs are spaced 30dp apart, and the same width is padded on the right
        // so the last tab does not sit against the edge.
        int space = QMUIDisplayHelper.dp2px(getContext(), 30);
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setPadding(0, 0, space, 0);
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
        QMUIFragmentPagerAdapter mPagerAdapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // This must stay equal to the three tabs added in initTabs, because the tab
                // segment pairs tab i with page i.
                return 3;
            }

            @Override
            public QMUIFragment createFragment(int position) {
                switch (position){
                    case 0:
                    // Position 0, and any position not listed, gives BrandsFragment.
                    default:
                        return new BrandsFragment();
                    case 1:
                       return new ProductIndexFragment();

                    case 2:
                        // The third page receives the "toolterm" array from the "setting"
                        // preferences as a JSON string under "catarray".
                        JSONObject setting = AppUtils.get_prefs_data("setting");
                        Bundle data = new Bundle();
                        data.putString("catarray",setting.getJSONArray("toolterm").toJSONString());
                        PostListFragment pl =  new PostListFragment();
                        pl.setArguments(data);
                        return pl;
                }

            }
        };
        mContentViewPager.setAdapter(mPagerAdapter);
        // Passing false keeps the tabs built in initTabs instead of taking titles from the
        // adapter.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        mContentViewPager.setCurrentItem(0,false);
    }
}
