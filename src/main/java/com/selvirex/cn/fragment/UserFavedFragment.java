/*
 * Shows the signed-in user's activity as a top bar plus a four-tab pager, opening on the tab whose
 * position arrives in the "index" argument. onCreate reads the stored user record and that
 * argument. onCreateView then binds the views and builds the top bar, the tabs and the pager, in
 * that order. The pager adapter creates one list fragment per tab, each with its own argument
 * bundle. The tabs are added by hand and linked to the pager without adapter titles, so the tab
 * order and the adapter's switch cases must line up.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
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

public class UserFavedFragment extends BaseFragment {
    private String type;
    private int index;
    /**
     * Snapshot of the stored user record taken once in onCreate; the comments tab reads its "id"
     * when that page is created, so a later change to the record is not seen here.
     */
    private JSONObject userinfo;
    private String key;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    /**
     * Starts at 10, but initTabs sets it to 4 before initPagers builds the adapter, and the
     * adapter's getCount returns this field.
     */
    private int TAB_COUNT = 10;
    private int mCurrentItemCount = TAB_COUNT;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userinfo = AppUtils.get_user_info();
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        Bundle arguments = this.getArguments();
        // Without an "index" argument the field keeps its default of 0, so the first tab is shown.
        if (arguments != null) {
            if (arguments.containsKey("index")) {
                index = arguments.getInt("index");
            }
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.userfaved_fragment, null);
        ButterKnife.bind(this, root);
        // Pads the body by the status bar height so the content starts below the status bar area
        // instead of under it.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        // Order matters: initTabs sets TAB_COUNT to 4 and adds the tabs that initPagers then links
        // to the pager; running initPagers first would give the adapter a count of 10.
        initTopBar();
        initTabs();
        initPagers();
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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
        // The right button resets the status bar to light mode and opens the search screen with
        // index 0 and type "post".
        mTopBar.addRightImageButton(R.mipmap.search2, R.id.topbar_right_change_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", 0);
                        bundle.putString("type", "post");
                        SearchEmptyFragment fragment = new SearchEmptyFragment();
                        fragment.setArguments(bundle);
                        startFragment(fragment);
                    }
                });
    }

    private void initTabs() {
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        int dp18 = QMUIDisplayHelper.dp2px(getContext(), 18);
        // Normal and selected text both use 18dp converted to pixels, so a selected tab differs
        // only in color, taken from the two theme attributes.
        builder.setTextSize(dp18, dp18);
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);
        mTabSegment.addTab(builder.setText("关注").build(getContext()));
        mTabSegment.addTab(builder.setText("评论").build(getContext()));
        mTabSegment.addTab(builder.setText("点赞").build(getContext()));
        mTabSegment.addTab(builder.setText("历史").build(getContext()));
        // Must match the four tabs added above and cases 0 to 3 in the adapter; a larger value
        // would create extra pages from the default case with no matching tab.
        TAB_COUNT = 4;
        mTabSegment.setMode(QMUITabSegment.MODE_FIXED);
        // Selection changes reach the pager through setupWithViewPager in initPagers, not through
        // this listener.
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
        // adapter
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                switch (position) {
                    case 0: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("is_collection",1);
                        TagListFragment fragment = new TagListFragment();
                        fragment.setArguments(bundle);
                        return fragment;
                    }
                    case 1: {
                        Bundle bundle = new Bundle();
                        // getIntValue yields 0 when the record has no "id", so the comments list
                        // is then requested for author 0.
                        bundle.putInt("author",userinfo.getIntValue("id"));
                        CommentsListFragment fragment = new CommentsListFragment();
                        fragment.setArguments(bundle);
                        return fragment;
                    }
                    case 2: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id_faved",1);
                        PostListFragment fragment = new PostListFragment();
                        fragment.setArguments(bundle);
                        return fragment;
                    }
                    case 3: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("is_history",1);
                        PostListFragment fragment = new PostListFragment();
                        fragment.setArguments(bundle);
                        return fragment;
                    }
                    // Reached only if getCount exceeds 4; such pages get a PostListFragment with
                    // no arguments.
                    default: {
                        return new PostListFragment();
                    }
                }
            }

            @Override
            public int getCount() {
                return TAB_COUNT;
            }
        };
        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(adapter);
        // Passing false keeps the four hand-built tabs instead of rebuilding the tabs from adapter
        // page titles.
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        // Jumps to the requested tab without animation; ViewPager clamps out-of-range values, so
        // an index of 7 opens the last page, position 3.
        mContentViewPager.setCurrentItem(index, false);
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        // Uses QMUI's scale transition when this fragment is pushed or popped.
        return SCALE_TRANSITION_CONFIG;
    }

    @Override
    public Object onLastFragmentFinish() {
        return null;
    }
}
