package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;

/**
 * The 首页 tab: a top bar with the search button over the post feed.
 */
public class IndexFragment extends BaseFragment {

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_index, null);
        QMUITopBarLayout topBar = root.findViewById(R.id.topbar);
        topBar.setTitle("首页");
        topBar.addRightImageButton(R.mipmap.search2, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QMUIStatusBarHelper.translucent(getActivity());
                QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
                Bundle data = new Bundle();
                data.putInt("index", 0);
                data.putString("type", "post");
                SearchEmptyFragment fragment = new SearchEmptyFragment();
                fragment.setArguments(data);
                startFragment(fragment);
            }
        });
        // The feed is kept by the child fragment manager, so a rebuilt view shows the same list.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            PostListFragment feed = new PostListFragment();
            // No filter: the whole feed. PostListFragment reads its arguments, so they must exist.
            feed.setArguments(new Bundle());
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, feed).commit();
        }
        return root;
    }
}
