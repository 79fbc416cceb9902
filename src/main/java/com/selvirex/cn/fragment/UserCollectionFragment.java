/*
 * Shows the user's collection page: a top bar with back and search buttons, two fixed tabs, and a
 * ViewPager with a post list and a product list, both opened with is_collection set to 1.
 * onCreateView inflates the layout and pads it below the status bar, then builds the top bar, the
 * tabs and the pager in that order. The pager's page count is TAB_COUNT, which initTabs sets, so
 * initTabs must run before initPagers.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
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

public class UserCollectionFragment extends BaseFragment {

    private int index;
    private String type;
    private String key;

    private JSONObject userinfo;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;

    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;

    /**
     * Starts at 10, but initTabs sets it to 2 before initPagers reads it. getCount returns this
     * value, so it has to match the number of tabs added.
     */
    private int TAB_COUNT = 10;
    private int mCurrentItemCount = TAB_COUNT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userinfo = AppUtils.get_user_info();
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.userfaved_fragment, null);
        ButterKnife.bind(this, root);
        // The top padding equals the status bar height, which keeps the content below the status
        // bar.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        initTopBar();
        initTabs();
        initPagers();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        // The search button switches the status bar to light mode and opens SearchEmptyFragment
        // with index 0 and type "post".
        mTopBar.addRightImageButton(R.mipmap.search2, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
                Bundle args = new Bundle();
                args.putInt("index", 0);
                args.putString("type", "post");
                SearchEmptyFragment childFragment = new SearchEmptyFragment();
                childFragment.setArguments(args);
                startFragment(childFragment);
            }
        });
    }

    private void initTabs() {
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        // The same 18dp size is used for normal and selected text, so a tab does not change size
        // when selected.
        int selectTextSize = QMUIDisplayHelper.dp2px(getContext(), 18);
        builder.setTextSize(selectTextSize, selectTextSize);
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);
        mTabSegment.addTab(builder.setText("文章").build(getContext()));
        mTabSegment.addTab(builder.setText("玩具").build(getContext()));
        TAB_COUNT = 2;

        // MODE_FIXED spreads the two tabs across the full width.
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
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
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                // Position 0 is the post list and 1 the product list, both limited to the user's
                // collection. Any other position gets a PostListFragment with no arguments.
                switch (position) {
                    case 0:
                        Bundle bundle = new Bundle();
                        bundle.putInt("is_collection", 1);
                        PostListFragment postlistFragment = new PostListFragment();
                        postlistFragment.setArguments(bundle);
                        return postlistFragment;
                    case 1:
                        Bundle productBundle = new Bundle();
                        productBundle.putInt("is_collection", 1);
                        ProductListFragment productlistFragment = new ProductListFragment();
                        productlistFragment.setArguments(productBundle);
                        return productlistFragment;
                }
                return new PostListFragment();
            }

            @Override
            public int getCount() {
                return TAB_COUNT;
            }
        };
        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(adapter);
        // false keeps the tabs built in initTabs instead of taking titles from the adapter.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        // index is never assigned in this class, so it stays 0 and the pager opens on the first
        // tab.
        mContentViewPager.setCurrentItem(index, false);
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        // Uses QMUI's scale transition when this fragment enters and leaves.
        return SCALE_TRANSITION_CONFIG;
    }

    @Override
    public Object onLastFragmentFinish() {
        return null;
    }
}
