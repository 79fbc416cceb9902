/*
 * Shows search results for one keyword in four tabs, each backed by a list fragment created with
 * the keyword and its tab position. `onCreate` reads `key`, `type` and `index` from the arguments
 * and records the keyword under the preference key `type`, the same history array
 * `SearchEmptyFragment` lists. `onCreateView` binds views, then builds the top bar, tabs and pager
 * in that order, since the pager's page count depends on the tab setup. A new search from the top
 * bar records the keyword again and posts it on the EventBus instead of recreating the pages.
 */
package com.selvirex.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class SearchFragment extends BaseFragment {

    /**
     * Starts at 10 but `initTabs` sets it to 4 before the adapter is created, so the pager's page
     * count matches the four tabs.
     */
    private int TAB_COUNT = 10;
    private int mCurrentItemCount = TAB_COUNT;
    @BindView(R.id.contentViewPager)
    ViewPager mContentViewPager;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;

    private String key;
    /**
     * Preference key holding the search history, such as "postsearch" or "wallpapersearch" when
     * opened from `SearchEmptyFragment`.
     */
    private String type;
    private int index;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The arguments must be present here, since they are read without a null check.
        super.onCreate(savedInstanceState);
        // 把结果发送给startForResult()中的targetFragment
        Intent intent = new Intent();
        intent.putExtra("test","test");
        setFragmentResult(Activity.RESULT_OK, intent);

        Bundle bundle = getArguments();
        index = bundle.getInt("index",0);
        key = bundle.getString("key");
        type = bundle.getString("type");
        //用户每次点击搜索都记录关键词
        update_search_history(key);

    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.search_fragment, null);
        ButterKnife.bind(this, root);
        int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(getContext());
        root.findViewById(R.id.body).setPadding(0,statusBarHeight,0,0);
        // `initTabs` must run before `initPagers` so that `TAB_COUNT` is already 4 when `getCount`
        // is first asked.
        initTopBar();
        initTabs();
        initPagers();
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // 用于测试懒加载的情况
        super.onActivityCreated(savedInstanceState);
        // Observes the lifecycle of the lazily created view rather than the fragment itself.
        getLazyViewLifecycleOwner().getLifecycle().addObserver(new QDLazyTestObserver("QDTabSegment"));
    }

    private void initTopBar() {
        //背景
        mTopBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorSearchbar));
        //返回按钮
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        //搜索框
        View customView = View.inflate(getContext(),R.layout.simple_search_layout, null);
        final QMUILinearLayout searchBox = customView.findViewById(R.id.layout_for_test);
        final EditText et_search = customView.findViewById(R.id.et_search);
        //显示搜索关键词
        et_search.setText(key);

        ViewGroup.LayoutParams layoutParams = searchBox.getLayoutParams();
        //计算搜索框宽度
        int margin = QMUIDisplayHelper.dp2px(getContext(),120);
        int screenWidth = QMUIDisplayHelper.getScreenWidth(getContext());
        layoutParams.width = screenWidth - margin;
        searchBox.setRadius(20);

        mTopBar.setCenterView(customView);

        //搜索按钮
        Button searchButton = mTopBar.addRightTextButton("搜索", QMUIViewHelper.generateViewId());
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty entry replaces `key`; an empty box shows a toast and changes
                // nothing.
                String temp_key = et_search.getText().toString();
                if (temp_key.isEmpty()){
                    toast_msg("请输入搜索关键词");
                }else {
                    //重新赋值
                    key = temp_key;
                    //用户每次点击搜索都记录关键词
                    update_search_history(key);

                    //显示搜索关键词
                    et_search.setText(key);

                    //发送事件处理搜索文章的信息
                    JSONObject json = new JSONObject();
                    json.put("key", key);
                    json.put("event_type", "search");
                    // The pages are not rebuilt, so their arguments keep the first keyword; the
                    // new one reaches them only through this bus event.
                    EventBus.getDefault().post(new MessageEvent(json));
                }
            }
        });
    }


    /**
     * Loads the stored array, appends the keyword only if it is not already there, and writes the
     * array back. For example, with ["a","b"] stored, "a" leaves it unchanged and "c" gives
     * ["a","b","c"], so new keywords go to the end and duplicates are never added.
     */
    private void update_search_history(String sKey) {
        //保存搜索历史
        JSONArray list = AppUtils.get_prefs_array(type);
        //判断搜索列表中是否已存在该关键词，如果不存在则保存
        if (!Arrays.asList(list.toArray()).contains(sKey)){
            list.add(sKey);
        }
        //重新保存到本地
        PreferenceUtils.setString(type, list.toJSONString());
    }


    /**
     * Four tabs in the order of the pager pages: post, wallpaper, activity and product lists.
     */
    private void initTabs() {
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setColorAttr(R.attr.color_tab, R.attr.color_tab_on);
        mTabSegment.addTab(builder.setText("文章").build(getContext()));
        mTabSegment.addTab(builder.setText("壁纸").build(getContext()));
        mTabSegment.addTab(builder.setText("活动").build(getContext()));
        mTabSegment.addTab(builder.setText("产品").build(getContext()));

        TAB_COUNT = 4;

        int space = QMUIDisplayHelper.dp2px(getContext(), 16);
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), false, true));
        // Scrollable mode with 16dp between tabs and 16dp padding on both sides.
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setPadding(space, 0, space, 0);
        // All selection callbacks are empty; tab and page switching come from
        // `setupWithViewPager`.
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
                Bundle bundle = new Bundle();
                bundle.putString("key",key);
                bundle.putInt("index",position);
                switch (position) {
                    case 0:
                        PostListFragment postListFragment = new PostListFragment();
                        postListFragment.setArguments(bundle);
                        return postListFragment;
                    case 1:
                        WallpaperListFragment wallpaperListFragment = new WallpaperListFragment();
                        wallpaperListFragment.setArguments(bundle);
                        return wallpaperListFragment;
                    case 2:
                        ActivityListFragment activityListFragment = new ActivityListFragment();
                        activityListFragment.setArguments(bundle);
                        return activityListFragment;
                    case 3:
                        ProductListFragment productListFragment = new ProductListFragment();
                        productListFragment.setArguments(bundle);
                        return productListFragment;
                    default:
                        return new PostListFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_COUNT;
            }
        };

        mCurrentItemCount = TAB_COUNT;
        mContentViewPager.setAdapter(adapter);
        // setupWithViewPager 里会给 ViewPager 注册一个 OnPageChangeListener，因此当切换 item 时，QMUITabSegment 内部会自动处理与之的联动，参照其 populateFromPagerAdapter 方法
        mTabSegment.setupWithViewPager(mContentViewPager, false);
        // Opens on the tab passed in, without a scroll animation; an index of 0 shows the post
        // list.
        mContentViewPager.setCurrentItem(index, false);
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }

    @Nullable
    @Override
    public Object onLastFragmentFinish() {
        return null;
    }
}
