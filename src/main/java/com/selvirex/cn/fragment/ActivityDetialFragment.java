/*
 * Shows one activity record, handed in as a JSON string under the "post" argument, and lets the
 * user open its link in the in-app web view. onCreate parses that string once into post.
 * onCreateView runs after it and fills the title, date, location, text and image from that object.
 * The sign-up button passes the record's link and title to QDWebExplorerFragment, and the top
 * bar's back button pops this fragment.
 */
package com.selvirex.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.squareup.picasso.Picasso;

public class ActivityDetialFragment extends BaseFragment{


    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.post_title)
    TextView post_title;
    @BindView(R.id.title)
    TextView date;
    @BindView(R.id.title1)
    TextView location;
    @BindView(R.id.title2)
    TextView text;

    @BindView(R.id.btn_baoming)
    QMUIRoundButton btn_baoming;

    /**
     * Parsed from the "post" argument in onCreate; the view code reads its post_title, date,
     * location, text, img and link keys.
     */
    private JSONObject post;
    private Bundle arguments;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Sets the result the previous fragment receives when this one closes: RESULT_OK with
        // postlist=load, the same result ActivityListFragment sets.
        Intent intent = new Intent();
        intent.putExtra("postlist","load");
        setFragmentResult(Activity.RESULT_OK,intent);

        arguments = getArguments();
        post = JSON.parseObject(arguments.getString("post"));
    }

    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.activty_detial, null);
        ButterKnife.bind(this, root);
        // Top padding equal to the status bar height makes the body start below the status bar
        // area.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        initTopBar();

        post_title.setText(post.getString("post_title"));
        date.setText(post.getString("date"));
        location.setText(post.getString("location"));
        text.setText(post.getString("text"));

        // The placeholder image shows until Picasso finishes loading the img URL.
        Picasso.get().load(post.getString("img")).placeholder(R.mipmap.loadimg).into(img);

        btn_baoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String link = post.getString("link");

                Bundle bundle = new Bundle();
                // The web fragment is given two keys: the record's link as the URL and its
                // post_title as the title.
                bundle.putString("EXTRA_URL", link);
                bundle.putString("EXTRA_TITLE",post.getString("post_title"));
                QMUIFragment webExplorerFragment = new QDWebExplorerFragment();
                webExplorerFragment.setArguments(bundle);
                startFragment(webExplorerFragment);
            }
        });

        return root;
    }

    private void initTopBar() {


        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.setTitle("活动详情");
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }
}
