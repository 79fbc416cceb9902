/*
 * Shows the search start page: a top bar with a search box, hot-word buttons read from the stored
 * "setting" object, and the saved search history for the current content type. The `type` argument
 * picks one preference key, `postsearch` or `wallpapersearch`, which names both the hot-word entry
 * in the settings and the stored history array. That key is passed as `type` to `SearchFragment`,
 * which appends each searched keyword to the same array, so history written there appears here. A
 * hot word, a history row or the search button all open `SearchFragment` with the keyword, that
 * key and `index`.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class SearchEmptyFragment extends BaseFragment {

    /**
     * Default content type, used when the arguments carry no "type" entry.
     */
    private String type = "post";
    /**
     * Preference key shared by the hot-word lookup, the history array and the `type` passed on;
     * `initPagers` sets it from `type`.
     */
    private String hotkey = "postsearch";
    /**
     * Tab position forwarded unchanged to `SearchFragment`, which opens its pager on it; stays 0
     * when absent from the arguments.
     */
    private int index = 0;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.btn_cear)
    QMUIRoundButton btn_clear;
    @BindView(R.id.hot_keys)
    QMUIFloatLayout hot_keys;
    @BindView(R.id.groupListView)
    LinearLayout groupListView;

    /**
     * Reads the optional arguments before any view is built, so `initPagers` and the click
     * handlers see the final `type` and `index`.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("index")){
                index = bundle.getInt("index");
            }
            if (bundle.containsKey("type")){
                type = bundle.getString("type");
            }
        }
    }

    /**
     * Views must be bound before `initTopBar` and `initPagers`, because both use the bound fields.
     */
    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.search_empty, null);
        ButterKnife.bind(this, root);
        int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(getContext());
        // Top padding equal to the status bar height keeps the content below the status bar.
        root.findViewById(R.id.body).setPadding(0,statusBarHeight,0,0);
        initTopBar();
        initPagers();
        return root;
    }

    private void initPagers() {

        JSONObject setting = AppUtils.get_prefs_data("setting");
        System.out.println(setting);
        // Reset first so any `type` other than "post" or "wallpaper" falls back to the post key.
        hotkey =  "postsearch";
        if(type.equals("post")){
            hotkey = "postsearch";
        }
        if(type.equals("wallpaper")){
            hotkey = "wallpapersearch";
        }
        //最新的热词
        String hotWords = setting.getString(hotkey);
        // The hot words are one comma-separated string, for example "a,b,c" gives three buttons in
        // that order.
        String[] hotList = hotWords.split(",");
        for (int j = 0; j < hotList.length; j++) {
            final String word = hotList[j];
            View tagView = LayoutInflater.from(getContext()).inflate(R.layout.tag_large,null);
            QMUIRoundButton tag = tagView.findViewById(R.id.tag);
            tag.setText(word);
            // Each listener captures its own `word`, so every button searches for its own text.
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转结果页面
                    Bundle bundle = new Bundle();
                    bundle.putString("key", word);
                    bundle.putString("type", hotkey);
                    bundle.putInt("index", index);
                    SearchFragment searchFragment = new SearchFragment();
                    searchFragment.setArguments(bundle);
                    startFragment(searchFragment);
                }
            });
            hot_keys.addView(tag);
        }

        // 添加搜索历史列表
        String history = PreferenceUtils.getString(hotkey,"");
        if (history != ""){
            JSONArray historyList = JSON.parseArray(history);
            for (int i = 0; i < historyList.size(); i++) {
                // Captured per row so the open and delete handlers both act on this row's keyword.
                final String keyword = historyList.getString(i);

                View historyRow = View.inflate(getContext(), R.layout.search_history, null);
                TextView title = historyRow.findViewById(R.id.title);
                ImageView btn_del = historyRow.findViewById(R.id.btn_del);

                title.setText(keyword);
                // 搜索历史列表添加点击事件
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转结果页面
                        Bundle bundle = new Bundle();
                        bundle.putString("key", keyword);
                        bundle.putString("type", hotkey);
                        bundle.putInt("index", index);
                        SearchFragment searchFragment = new SearchFragment();
                        searchFragment.setArguments(bundle);
                        startFragment(searchFragment);
                    }
                });
                btn_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the list as now stored without this keyword, dropping every
                        // entry equal to it, then saves it over the old one.
                        JSONArray saved = AppUtils.get_prefs_array(hotkey);
                        JSONArray jsonArray = new JSONArray();
                        for (int j = 0; j < saved.size(); j++) {
                            if (!keyword.equals(saved.getString(j))){
                                jsonArray.fluentAdd(saved.getString(j));
                            }
                        }
                        PreferenceUtils.setString(hotkey, jsonArray.toJSONString());
                        ((ViewGroup)v.getParent()).removeAllViews();
                    }
                });
                groupListView.addView(historyRow);
            }
        }

        // Clearing stores an empty JSON array, "[]", under the key and removes every history row;
        // the hot words stay.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray jsonArray = new JSONArray();
                PreferenceUtils.setString(hotkey, jsonArray.toJSONString());
                groupListView.removeAllViews();
            }
        });

    }

    /**
     * Builds the back button, a search box sized to the screen, and a right-hand search button.
     */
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

        ViewGroup.LayoutParams layoutParams = searchBox.getLayoutParams();
        //计算搜索框宽度
        int margin = QMUIDisplayHelper.dp2px(getContext(),120);
        int screenWidth = QMUIDisplayHelper.getScreenWidth(getContext());
        // The box width is the screen width less 120dp; on a 1080px screen at density 3 that is
        // 1080 - 360 = 720px.
        layoutParams.width = screenWidth - margin;
        searchBox.setRadius(20);

        mTopBar.setCenterView(customView);

        //搜索按钮
        Button searchButton = mTopBar.addRightTextButton("搜索", QMUIViewHelper.generateViewId());
        // This handler writes no history; `SearchFragment` records the keyword in its `onCreate`.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = et_search.getText().toString();
                //判空
                if (key.isEmpty()){
                    toast_msg("请输入搜索关键词");
                }else {
                    //跳转结果页面
                    Bundle bundle = new Bundle();
                    bundle.putString("key", key);
                    bundle.putString("type", hotkey);
                    bundle.putInt("index", index);
                    SearchFragment searchFragment = new SearchFragment();
                    searchFragment.setArguments(bundle);
                    startFragment(searchFragment);
                }

            }
        });
    }

    /**
     * Uses the scale transition when this fragment is started or popped.
     */
    @Override
    public QMUIFragment.TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }

}
