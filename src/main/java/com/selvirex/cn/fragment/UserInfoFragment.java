/*
 * Shows the logged-in user's profile from the stored login rather than from a request:
 * AppUtils.get_user_info supplies the avatar URL and the name, Picasso loads the avatar into its
 * view, and the back button pops the page.
 */
package com.selvirex.cn.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.squareup.picasso.Picasso;

/**
 * The logged-in user's profile: the stored avatar and name.
 */
public class UserInfoFragment extends BaseFragment {

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_userinfo, null);
        // Top padding equal to the status bar height keeps the top bar below the status bar.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        QMUITopBarLayout topBar = root.findViewById(R.id.topbar);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        topBar.setTitle("个人信息");
        // Never null, so when logged out the page shows an empty name and the layout's avatar
        // instead of failing.
        JSONObject userinfo = AppUtils.get_user_info();
        ImageView avatar = root.findViewById(R.id.avatar);
        String url = userinfo.getString("avatar");
        // Without a URL Picasso is not called and the view keeps the layout's image; with one, the
        // default avatar shows while loading and stays if the load fails.
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(avatar);
        }
        ((TextView) root.findViewById(R.id.username)).setText(userinfo.getString("name"));
        return root;
    }
}
