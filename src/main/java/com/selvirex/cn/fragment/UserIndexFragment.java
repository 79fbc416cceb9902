/*
 * Builds the profile home screen: a header with the user's name and avatar, then a grouped list of
 * seven entries. The entries open the user's follow, collection, comment, like and history
 * screens, a feedback web page and settings. The header is filled from the stored user record in
 * onCreateView and again whenever an EventBus event of type "userinfo_update" arrives; that needs
 * the registration made in onCreate and removed in onDestroy. An empty "Token" in the record
 * counts as signed out: the header then asks the user to log in, and taps on the header and on the
 * five personal entries go to toLogin instead.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserIndexFragment extends BaseFragment {
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    @BindView(R.id.memberinfo)
    LinearLayout memberinfo;
    @BindView(R.id.username)
    TextView username;
        @BindView(R.id.avatar)
    QMUIRadiusImageView avatar;
    private int TAB_COUNT = 10;
    private int mCurrentItemCount = TAB_COUNT;
    /**
     * Latest stored user record; render_userinfo and each list tap replace it, and the header
     * click handler reads it.
     */
    private JSONObject userinfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the bus drops its reference to this fragment
        // once it is destroyed.
        EventBus.getDefault().register(this);
   }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because render_userinfo updates views; events with any other
     * event_type are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject message = event.message;
        if (message.getString("event_type").equals("userinfo_update")) {
            render_userinfo();
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.userindex, null);
        ButterKnife.bind(this, root);
        // Runs right after binding because it writes to the username and avatar views; it also
        // loads userinfo, which the header click handler later reads.
        render_userinfo();
        initGroupListView();
        return root;
    }

    private void render_userinfo() {
        // Rereads the record each time so that updates announced over EventBus are shown.
        userinfo = AppUtils.get_user_info();
        String token = userinfo.getString("Token");
        // An empty token shows the log-in prompt and the bundled avatar; otherwise Picasso loads
        // the avatar URL, keeping the bundled image as the placeholder and as the fallback when
        // loading fails.
        if (userinfo.getString("Token").isEmpty() || token.equals("")) {
            username.setText("点击登录");
            avatar.setImageDrawable(getResources().getDrawable(R.mipmap.avatar));
        } else {
            Picasso.get().load(userinfo.getString("avatar")).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(avatar);
            username.setText(userinfo.getString("name"));
        }
    }

    private void initGroupListView() {
        // Checks the token in the record loaded by the last render_userinfo: signed-out users go
        // to log in, and others open UserInfoFragment.
        memberinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userinfo.getString("Token").isEmpty()){
                    toLogin();
                }else{
                    startFragment(new UserInfoFragment());
                }
            }
        });
        // 生成分组
        QMUICommonListItemView followItem = mGroupListView.createItemView(
                ContextCompat.getDrawable(getContext(),R.mipmap.favor),
                "我的关注",null,
                QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        );
        // Each item is created horizontal and then switched to vertical orientation; every item
        // below does the same.
        followItem.setOrientation(QMUICommonListItemView.VERTICAL);

        QMUICommonListItemView favedItem = mGroupListView.createItemView(
                ContextCompat.getDrawable(getContext(),R.mipmap.like),
                "我的收藏",null,
                QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        );
        favedItem.setOrientation(QMUICommonListItemView.VERTICAL);

        QMUICommonListItemView commentItem = mGroupListView.createItemView(
                ContextCompat.getDrawable(getContext(),R.mipmap.mark),
                "我的评论",null,
                QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        );
        commentItem.setOrientation(QMUICommonListItemView.VERTICAL);


        QMUICommonListItemView praiseItem = mGroupListView.createItemView(
                ContextCompat.getDrawable(getContext(),R.mipmap.appreciate),
                "我的点赞",null,
                QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        );
        praiseItem.setOrientation(QMUICommonListItemView.VERTICAL);


        QMUICommonListItemView historyItem = mGroupListView.createItemView(
                ContextCompat.getDrawable(getContext(),R.mipmap.time),
                "浏览历史",null,
                QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        );
        historyItem.setOrientation(QMUICommonListItemView.VERTICAL);


        QMUICommonListItemView feedbackItem = mGroupListView.createItemView(
                ContextCompat.getDrawable(getContext(),R.mipmap.info),
                "意见反馈",null,
                QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        );
        feedbackItem.setOrientation(QMUICommonListItemView.VERTICAL);

        QMUICommonListItemView settingsItem = mGroupListView.createItemView(
                ContextCompat.getDrawable(getContext(),R.mipmap.settings),
                "系统设置",null,
                QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        );
        settingsItem.setOrientation(QMUICommonListItemView.VERTICAL);


        // One listener serves all seven items and routes by the item's title text, so a title
        // changed above must also change in the matching comparison here, or the tap does nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof QMUICommonListItemView) {
                    CharSequence text = ((QMUICommonListItemView) v).getText();
                    // Reloads the record on every tap so that the login check sees the current
                    // token.
                    userinfo = AppUtils.get_user_info();
                    if(text.toString().equals("我的关注")){
                        if(userinfo.getString("Token").isEmpty()){
                            toLogin();
                        }else{
                            // Indexes 0 to 3 choose the starting tab in UserFavedFragment: 0
                            // follow, 1 comments, 2 likes, 3 history.
                            toUserFaved(0);
                        }
                    }
                    if(text.toString().equals("我的收藏")){
                        if(userinfo.getString("Token").isEmpty()){
                            toLogin();
                        }else{
                            // Collections open a separate screen, UserCollectionFragment, with
                            // index 0.
                            toUserCollection(0);
                        }
                    }
                    if(text.toString().equals("我的评论")){
                        if(userinfo.getString("Token").isEmpty()){
                            toLogin();
                        }else{
                            toUserFaved(1);
                        }
                    }
                    if(text.toString().equals("我的点赞")){
                        if(userinfo.getString("Token").isEmpty()){
                            toLogin();
                        }else{
                            toUserFaved(2);
                        }
                    }
                    if(text.toString().equals("浏览历史")){
                        if(userinfo.getString("Token").isEmpty()){
                            toLogin();
                        }else{
                            toUserFaved(3);
                        }
                    }
                    // Feedback and settings need no login; feedback opens QDWebExplorerFragment on
                    // a fixed feedback URL, with the entry's label as the title.
                    if(text.toString().equals("意见反馈")){
                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRA_URL", "http://www.site.example/feedback");
                        bundle.putString("EXTRA_TITLE", "意见反馈");
                        QMUIFragment fragment = new QDWebExplorerFragment();
                        fragment.setArguments(bundle);
                        startFragment(fragment);
                    }
                    if(text.toString().equals("系统设置")){
                        startFragment(new SettingFragment());
                    }
                }
            }
        };

        // Left icons are 20dp wide with natural height; middle separators start 16dp in from the
        // left edge.
        int size = QMUIDisplayHelper.dp2px(getContext(), 20);
        // The first section holds the five entries that require a login, in display order.
        QMUIGroupListView.newSection(getContext())
                .setTitle("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(followItem, onClickListener)
                .addItemView(favedItem, onClickListener)
                .addItemView(commentItem, onClickListener)
                .addItemView(praiseItem, onClickListener)
                .addItemView(historyItem, onClickListener)
                .setMiddleSeparatorInset(QMUIDisplayHelper.dp2px(getContext(), 16), 0)
                .addTo(mGroupListView);
        // The second section holds feedback and settings and draws only the separators at its
        // start and end.
        QMUIGroupListView.newSection(getContext())
                .setTitle("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(feedbackItem, onClickListener)
                .addItemView(settingsItem, onClickListener)
                .setOnlyShowStartEndSeparator(true)
                .setMiddleSeparatorInset(QMUIDisplayHelper.dp2px(getContext(), 16), 0)
                .addTo(mGroupListView);

    }

    /**
     * Passes i as "index", which UserFavedFragment reads in onCreate and uses as the first page
     * shown; its ViewPager clamps values above 3.
     */
    private void toUserFaved(int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("index",i);
        UserFavedFragment fragment = new UserFavedFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    /**
     * Same pattern for UserCollectionFragment; its only caller passes 0.
     */
    private void toUserCollection(int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("index",i);
        UserCollectionFragment fragment = new UserCollectionFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        // Uses the same scale transition as UserFavedFragment.
        return SCALE_TRANSITION_CONFIG;
    }
}
