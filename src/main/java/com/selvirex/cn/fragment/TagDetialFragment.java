/*
 * Shows the detail page for one tag ("term") that arrives as a JSON string argument. The page has
 * a header with a background, an avatar, a name, an article count and a follow button, above a
 * single non-swipeable page that lists the tag's posts. onCreate parses the term and reports a
 * result to the caller. onCreateView binds the views and fills the header and pager from that
 * term, so every later step reads the term set up in onCreate. Tapping follow runs dofaved, which
 * changes the button state at once, posts the change to the server, and then either saves the new
 * state into the term and broadcasts it on EventBus, or puts the button back. The ajaxing field
 * allows only one follow request at a time.
 */
package com.selvirex.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class TagDetialFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.fragment_container)
    LinearLayout fragment_container;
    @BindView(R.id.contentViewPager)
    QMUIViewPager mContentViewPager;

    @BindView(R.id.desc)
    TextView desc ;

    @BindView(R.id.name)
    TextView name ;

    @BindView(R.id.image)
    QMUIRadiusImageView image ;
    @BindView(R.id.btn_follow)
    QMUIRoundButton btn_follow ;

    private JSONObject userinfo;
    private JSONObject term ;
    /**
     * 1 while a follow request is in flight, 0 otherwise; dofaved sets it, and both network
     * callbacks clear it.
     */
    private int ajaxing = 0 ;
    private      OkHttpClient.Builder builder ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment result is set as soon as the fragment is created, so the caller sees
        // RESULT_OK with term = "loaded" whenever this fragment closes.
        Intent data = new Intent();
        data.putExtra("term", "loaded");
        setFragmentResult(Activity.RESULT_OK, data);
        Bundle args = getArguments();
        System.out.println(args);
        // Both the header and the pager read term without checking it for null, so callers are
        // expected to pass the "term" argument.
        if(args != null && args.containsKey("term")) {
            term = JSON.parseObject(args.getString("term"));
        }
          }

    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.tags_list, null);
        ButterKnife.bind(this, root);
        initTopBar();
        initPagers();
        return root;
    }

    private void initPagers() {
        // The adapter has exactly one page. Any position produces a PostListFragment that receives
        // the term's term_id as tag_id; fastjson's getIntValue yields 0 when term_id is absent.
        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()){
            @Override
            public QMUIFragment createFragment(int position) {
                Bundle args = new Bundle();
                args.putInt("tag_id",term.getIntValue("term_id"));
                switch (position) {
                    case 0:
                    default:
                        QMUIFragment postListFragment = new PostListFragment();
                        postListFragment.setArguments(args);
                        return postListFragment;
                }
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        // Swiping is turned off and page 0 is selected without animation, because there is nothing
        // to swipe to.
        mContentViewPager.setSwipeable(false);
        mContentViewPager.setAdapter(adapter);
        mContentViewPager.setCurrentItem(0, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // override, avoid to call super
    }

    private void initTopBar() {

        mTopBar.addLeftImageButton(R.drawable.mz_titlebar_ic_back_light, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.updateBottomSeparatorColor(ContextCompat.getColor(getActivity(), R.color.colorTagBg));
         // 这里是让出状态栏的位置，就跟使用 fitSystemWindow() 方法的效果差不多
        mTopBar.setPadding(0,QMUIDisplayHelper.getStatusBarHeight(getContext()),0,40);
        // A non-empty bg URL is loaded into a temporary ImageView, and on success that image
        // becomes the top bar background. A failed load changes nothing, while a missing or empty
        // bg falls back to colorTagBg.
        if(  term.containsKey("bg")){
            String bg = term.getString("bg");
             if(!bg.isEmpty()){
                final ImageView imageView = new ImageView(getContext());
                Picasso.get().load(bg).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        mTopBar.setBackground(imageView.getDrawable());
                    }

                    @Override
                    public void onError(Exception e) {
                     }

                    @Override
                    protected void finalize() throws Throwable {
                        super.finalize();
                    }
                });

            }else{
                 mTopBar.setBackgroundColor(  ContextCompat.getColor(requireContext(), R.color.colorTagBg));
             }
         }else{
            mTopBar.setBackgroundColor(  ContextCompat.getColor(requireContext(), R.color.colorTagBg));
        }

        if( term.containsKey("name")){
            name.setText(term.getString("name"));
        }
        if( term.containsKey("image")){
            String img = term.getString("image");
            if(img != null){
                Picasso.get().load(  img ).placeholder(R.mipmap.avatar).into(image);
            }
        }

        // If count is missing, getInteger returns null, and string concatenation prints it as
        // "null" before the suffix.
        desc.setText(  term.getInteger("count") + "篇文章"  );

        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dofaved();
            }
        });

        // Without is_collection the button keeps the style from its layout until the first tap.
        if(term.containsKey("is_collection")){
               set_status(term.getInteger("is_collection"));
        }

    }

     /**
      * Any status above 0 gets the followed style: neutral text, a 1 px grey stroke and a white
      * fill. Zero or a negative value gets the theme-coloured text and stroke. The cast depends on
      * QMUIRoundButton using a QMUIRoundButtonDrawable as its background.
      */
     private void set_status(int status){
        if(status > 0 ){
            btn_follow.setText("已关注");
            btn_follow.setTextColor(getContext().getResources().getColor(R.color.colorTxt));
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            background.setStrokeData(1, ColorStateList.valueOf(  getContext().getResources().getColor(R.color.colordis)));
            background.setColor(getContext().getResources().getColor(R.color.white));
        }else{
            btn_follow.setText("+关注");
            btn_follow.setTextColor(getContext().getResources().getColor(R.color.colorTheme));
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            background.setStrokeData(1, ColorStateList.valueOf(  getContext().getResources().getColor(R.color.colorTheme)));
            background.setColor(getContext().getResources().getColor(R.color.white));
        }
    }

    /**
     * Toggles following: login check, in-flight guard, optimistic button update, then POST. On
     * success, term is updated and an event is broadcast. On rejection or a failed request, the
     * button reverts.
     */
    private void dofaved(){
        userinfo =  AppUtils.get_user_info();
        String token =  userinfo.getString("Token");
        // An empty token is treated as logged out, so the user is sent to login and no request is
        // made.
        if(token.isEmpty()){
            toLogin();
            return;
        }
        if(this.ajaxing == 1){
            return;
        }
        // block repeated taps until the request finishes
        this.ajaxing = 1;
        int faved_status = 1 ;
        // faved_status is the target state: 1 when not yet followed, 0 when followed. A term
        // without is_collection counts as not followed.
        if( term.getIntValue("is_collection") > 0){
            faved_status = 0;
        }

        // The button shows the target state before the request is sent, and the callbacks confirm
        // or undo it.
        set_status(faved_status);
        JSONObject data = new JSONObject();
        JSONObject body = AppUtils.create_post_data(getContext());
        body.put("token" , userinfo.getString("Token"));

        data.put("action","add_faved");
        data.put("type","term");
        data.put("object_id",term.getInteger("term_id"));
        // status carries the stored is_collection from before the toggle, not faved_status.
        data.put("status",term.getInteger("is_collection"));

        body.put("data",data);
        builder = new OkHttpClient.Builder();
        // Read, write and connect each time out after 2000 ms; a request that times out ends up in
        // onError.
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        // This copy exists because faved_status is reassigned above, so the anonymous callback
        // cannot capture it; newStatus is never changed after this line.
        int newStatus = faved_status ;
        OkGo.<JSONObject>post("https://www.app.example/api/user.php").tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(body)).execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                ajaxing = 0 ;
                JSONObject result = response.body();
                // Only status 1 is a success. The response itself is extended with faved_status
                // and sent as a follow_update event, and the term is updated so that a later
                // toggle starts from the new state.
                if(result.getIntValue("status") == 1){
                    JSONObject eventData = new JSONObject();
                    result.put("faved_status",newStatus);
                    eventData.put("event_type","follow_update");
                    eventData.put("data",result);
                    term.put("is_collection",newStatus);
                    EventBus.getDefault().post(new MessageEvent(eventData));


                }else{
                       // A rejection puts the button back to the unchanged stored state and shows
                       // the server's error text.
                       set_status(term.getIntValue("is_collection"));
                       Toast.makeText(getContext(),result.getString("error"),Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                ajaxing = 0 ;
                // The server never recorded the change, so the button returns to the stored state.
                set_status(term.getIntValue("is_collection"));
            }
        });


    }

    @Override
    public TransitionConfig onFetchTransitionConfig() {
        // The fragment asks QMUI for the scale transition when it is pushed and popped.
        return SCALE_TRANSITION_CONFIG;
    }

}
