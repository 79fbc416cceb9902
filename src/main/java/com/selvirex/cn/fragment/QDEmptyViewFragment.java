/*
 * A placeholder page that inflates a layout with a top bar and an empty-state view and binds both
 * fields to it through ButterKnife.
 */
package com.selvirex.cn.fragment;

import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;

/**
 * A placeholder page: a top bar over the layout's empty state.
 */
public class QDEmptyViewFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.emptyView)
    QMUIEmptyView mEmptyView;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_emptyview2, null);
        // Binding must follow inflation; until it runs, mTopBar and mEmptyView are null.
        ButterKnife.bind(this, root);
        return root;
    }
}
