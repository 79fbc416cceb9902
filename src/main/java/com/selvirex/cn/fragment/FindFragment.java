/*
 * Shows a discovery screen where each pull-to-refresh posts one request for hot content and fills
 * a two-column topic grid and an activity list from the reply, while buttons and rows open other
 * fragments. onCreateView binds the views and wires the click handlers, refresh listeners and
 * adapters, then calls autoRefresh, which reaches load_data through the refresh listener. The
 * fields ajaxing, nopost, offset and refresh are shared by load_data, ajaxstart and ajaxstop. They
 * decide whether a request may start and which animation ends. A follow toggle changes the grid at
 * once and is settled when the server replies.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.ActivityAdapter;
import com.selvirex.cn.adapter.WallpaperListAdapter;
import com.selvirex.cn.adapter.TagsGridAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.layout_search)
    QMUILinearLayout layout_search;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.recyclerViewTag)
    RecyclerView mRecyclerViewTag;
    @BindView(R.id.recyclerViewCover)
    RecyclerView mRecyclerViewCover;
    @BindView(R.id.recyclerViewActivity)
    RecyclerView mRecyclerViewActivity;
    @BindView(R.id.btn_more_tag)
    QMUIRoundButton btn_more_tag;
    @BindView(R.id.btn_more_cover)
    QMUIRoundButton btn_more_cover;
    @BindView(R.id.btn_more_activity)
    QMUIRoundButton btn_more_activity;
    @BindView(R.id.post_content)
    LinearLayout post_content;
    @BindView(R.id.div_activity)
    LinearLayout div_activity;
    @BindView(R.id.div_cover)
    LinearLayout div_cover;
    private ActivityAdapter mAdapterActivity;
    private WallpaperListAdapter mAdapterCover;
    private TagsGridAdapter mAdapterTag;
    /**
     * Rebuilt for every request, so each call gets a client with its own 2000 ms connect, read and
     * write timeouts.
     */
    private OkHttpClient.Builder builder;
    private JSONObject userinfo;
    /**
     * 1 while a hot-list request is in flight; load_data starts nothing while it is 1, and
     * ajaxstop sets it back to 0.
     */
    private int ajaxing = 0;
    private int cat = 0;
    private int pagesize = 20;
    /**
     * Counts successful hot-list loads; ajaxstop reads 0 as the first page and so ends the refresh
     * animation rather than a load-more.
     */
    private int offset = 0;
    /**
     * Set to 1 after a successful load, which makes load_data and onLoadMore do nothing until
     * onRefresh sets it back to 0.
     */
    private int nopost = 0;
    /**
     * 1 when the load comes from pull-to-refresh; a first load with refresh 0 would use the
     * progress dialog instead.
     */
    private int refresh = 1;
    private int is_collection = 0;
    private String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each register needs the matching unregister in onDestroy, or EventBus keeps a reference
        // to the destroyed fragment.
        EventBus.getDefault().register(this); //订阅消息
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//取消订阅
    }

    /**
     * Runs on the main thread because both branches touch views. A follow_update event passes its
     * data object to the grid adapter, and a successful login or registration starts a refresh, so
     * the hot list is fetched again with the new token.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        JSONObject message = event.message;
        String event_type = message.getString("event_type");
        if(event_type.equals("follow_update")){
            JSONObject data = message.getJSONObject("data");
            mAdapterTag.collection_change(data);
        }
        if(event_type.equals("reg_login_successEvent")){
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_find, null);
        ButterKnife.bind(this, root);
        View header = root.findViewById(R.id.header);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Adds the status bar height to the header's top margin so the header starts below the
        // status bar; params without margins are set back unchanged.
        if(params instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams) params).topMargin += QMUIDisplayHelper.getStatusBarHeight(getContext());
        }
        header.setLayoutParams(params);

        // Stays hidden until load_data gets a reply with status 1.
        post_content.setVisibility(View.GONE);
        initEvent();
        initTopBar();
        setRefreshHeader();
        initAdapter();

        // Must follow setRefreshHeader and initAdapter: autoRefresh triggers onRefresh, which
        // calls load_data, and the reply writes into the adapters.
        refreshLayout.autoRefresh();
        return root;
    }

    private void initEvent(){

        //查看更多话题
        btn_more_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more-topics and more-activities buttons both open CommonHeaderFragment and
                // differ only in the frame and title arguments they pass.
                Bundle args = new Bundle();
                args.putString("frame", "TagList");
                args.putString("title", "热门话题");
                CommonHeaderFragment fragment = new CommonHeaderFragment();
                fragment.setArguments(args);
                startFragment(fragment);
            }
        });

        //查看更多壁纸
        btn_more_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    startFragment(new WallpaperHotFragment());
            }
        });

        //查看更多活动
        btn_more_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("frame", "ActivityList");
                args.putString("title", "热门活动");
                CommonHeaderFragment fragment = new CommonHeaderFragment();
                fragment.setArguments(args);
                startFragment(fragment);
            }
        });

        //搜索
        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search screen with index 0 and type post as its arguments.
                Bundle args = new Bundle();
                args.putInt("index", 0);
                args.putString("type", "post");
                SearchEmptyFragment fragment = new SearchEmptyFragment();
                fragment.setArguments(args);
                startFragment(fragment);
            }
        });
    }

    private void initTopBar(){
        mTopBar.setTitle("搜索");
        layout_search.setRadius(20);
    }

    /**
     * Posts the user's token and an empty data object to the hot-list endpoint. Nothing is sent
     * while a request is running or after a load has succeeded since the last refresh. Trace of a
     * pull: onRefresh sets offset 0, nopost 0 and refresh 1, and ajaxstart sets ajaxing 1. On
     * status 1, nopost becomes 1, ajaxstop ends the refresh and marks no more data, and offset
     * becomes 1.
     */
    private void load_data() {

        if (ajaxing != 1 && nopost != 1) {

            JSONObject userinfo = AppUtils.get_user_info();
            JSONObject requestData = new JSONObject();
            JSONObject jsonPost = AppUtils.create_post_data(getContext());
            jsonPost.put("token", userinfo.getString("Token"));
            jsonPost.put("data", requestData);
            builder = new OkHttpClient.Builder();
            builder.readTimeout(2000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
            // The data is logged without the envelope, which holds the user's token.
            System.out.println(requestData);
            console_debug(requestData);

            // ajaxing must be 1 before execute so that a second refresh or load-more arriving
            // before the reply is ignored.
            ajaxstart();
            PostRequest request = OkGo.<JSONObject>post("https://www.demo-app.example/api/hot.php")
                    .tag(this)
                    .client(builder.build())
                    .upString(jsonPost.toString());
            request.execute(new JsonCallback<JSONObject>() {
                @Override
                public void onSuccess(Response<JSONObject> response) {
                    console_debug(response.body());

                    JSONObject result = response.body();
                    // Only status 1 counts as success; data must then hold huati, wallpaper and
                    // activity arrays, since each one's size is read.
                    if(result.getIntValue("status")==1){
                        //列表数据
                        JSONObject data = result.getJSONObject("data");
                        JSONArray postdata = data.getJSONArray("huati");
                        int posts_length = postdata.size();
                        // An empty topic array leaves the grid as it is.
                        if(posts_length > 0){
                            //如果返回了数据
                            mAdapterTag.prepend(postdata);
                        }
                        JSONArray cover = data.getJSONArray("wallpaper");
                        int cover_num = cover.size();
                        JSONArray activity = data.getJSONArray("activity");
                        int activity_num = activity.size();

                        // The activity section is shown only when the reply holds at least one
                        // activity.
                        if(activity_num > 0){
                            div_activity.setVisibility(View.VISIBLE);
                            mAdapterActivity.prepend(activity);
                        }
                        else{
                            div_activity.setVisibility(View.GONE);
                        }

                        // nopost is set before ajaxstop so that ajaxstop marks no more data.
                        // offset is raised after it so that ajaxstop still sees 0 and finishes the
                        // refresh rather than a load-more.
                        nopost = 1;
                        ajaxstop();
                        offset = offset + 1;
                        post_content.setVisibility(View.VISIBLE);
                    } else {
                        // Any other status ends the refresh as a failure does, so that a later
                        // refresh can try again.
                        ajaxstop();
                    }
                }
                @Override
                public void onError(Response<JSONObject> response) {
                    ajaxstop();
                }
            });

        }
    }

    /**
     * Sets up the three lists with empty adapters; load_data later fills the topic and activity
     * adapters.
     */
    private void initAdapter() {
        mRecyclerViewTag.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapterTag = new TagsGridAdapter(getContext(), null);
        mAdapterTag.setOnItemClickListener(new TagsGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject data) {
                    // Dispatches on the id of the clicked child: the topic title, logo and post
                    // count open the topic, the three post titles open a post, and the follow
                    // button toggles following.
                    switch(view.getId()){
                        //跳转到话题
                        case R.id.tag_title:
                           toTag(data);
                           break;
                        case R.id.taglogo:
                           toTag(data);
                           break;
                        case R.id.post_title1:
                            toPost(data);
                            break;
                        case R.id.post_title2:
                            toPost(data);
                            break;
                        case R.id.post_title3:
                            toPost(data);
                            break;
                        case R.id.btn_follow:
                            dofaved(data);
                            break;
                        case R.id.postcount:
                            toTag(data);
                            break;
                    }
            }
        });
        mRecyclerViewTag.setAdapter(mAdapterTag);

        //壁纸
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerViewCover.setLayoutManager(layoutManager);
        mAdapterCover = new WallpaperListAdapter(getContext(), null);
        mAdapterCover.setOnItemClickListener(new WallpaperListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject data) {
                toPost(data);
            }
        });
        mRecyclerViewCover.setAdapter(mAdapterCover);
        mRecyclerViewCover.setVisibility(View.GONE);
        div_cover.setVisibility(View.GONE);

        // activity adapter
        mRecyclerViewActivity.setLayoutManager(new LinearLayoutManager(getContext() ) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        mAdapterActivity = new ActivityAdapter(getContext(), null);
        mAdapterActivity.setOnItemClickListener(new ActivityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject data) {
                switch(view.getId()){
                    case R.id.img:
                        toActivity(data);
                        break;
                    case R.id.post_title:
                        toActivity(data);
                        break;
                }
            }
        });
        mRecyclerViewActivity.setAdapter(mAdapterActivity);
    }

    /**
     * Toggles whether the user follows a topic. Without a token it opens login instead. Otherwise
     * it flips the button at once and sends the request, and the reply settles the state in the
     * adapter.
     */
    private void dofaved(JSONObject term) {
        userinfo = AppUtils.get_user_info();

        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }

        if (ajaxing == 1) {
            return;
        }
        // status is the new state: any is_collection above 0 gives 0, and is_collection 0 gives 1.
        int status = 1;

        if (term.getIntValue("is_collection")>0){
            status = 0;
        }

        // Finds the follow button by a view tag built from the term id, e.g. term_id 42 gives
        // "term42".
        QMUIRoundButton btn = mRecyclerViewTag.findViewWithTag("term"+term.getInteger("term_id"));
        mAdapterTag.set_status(btn,status);

        // Copied into an effectively final local so the callback can read it.
        int finalCollectionStatus = status;
        JSONObject requestData = new JSONObject();
        JSONObject jsonPost = AppUtils.create_post_data(getContext());
        jsonPost.put("token", userinfo.getString("Token"));
        requestData.put("action", "add_faved");
        requestData.put("object_id", term.getInteger("term_id"));
        requestData.put("type", "term");
        // The request carries the term's current is_collection value, while the toggled value
        // stays in finalCollectionStatus.
        requestData.put("status", term.getIntValue("is_collection"));
        jsonPost.put("data", requestData);
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000,TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        PostRequest request =OkGo.<JSONObject>post("https://www.demo-app.example/api/user.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(jsonPost));
        request.execute(new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                ajaxing = 0;
                JSONObject result = response.body();
                if(result.getIntValue("status")==1){
                    // The toggled state is added to the reply under faved_status before the
                    // adapter reads it.
                    result.put("faved_status", finalCollectionStatus);
                    mAdapterTag.collection_change(result);
                }
                else{
                    // Any other status shows the server's error text in a toast.
                    Toast.makeText(getContext(), result.getString("error"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                ajaxing = 0;
                // the request did not reach the server: the button shows the old state again
                mAdapterTag.set_status(btn, term.getIntValue("is_collection"));
            }
        });

    }

    //话题页
    private void toTag(JSONObject term){
        // The term is passed as a JSON string under the key term; toPost and toActivity pass their
        // object the same way under post.
        Bundle bundle = new Bundle();
        bundle.putString("term", term.toString());
        TagDetialFragment tagf = new TagDetialFragment();
        tagf.setArguments(bundle);
        startFragment(tagf);
    }
    private void toPost(JSONObject post){
        Bundle bundle = new Bundle();
        bundle.putString("post", post.toString());
        PostDetialFragment postf = new PostDetialFragment();
        postf.setArguments(bundle);
        startFragment(postf);
    }

    //活动页
    private void toActivity(JSONObject post){
        Bundle bundle = new Bundle();
        bundle.putString("post", post.toString());
        ActivityDetialFragment postf = new ActivityDetialFragment();
        postf.setArguments(bundle);
        startFragment(postf);
    }

    private void setRefreshHeader(){
        // A pull resets paging and the no-more-data flag so that load_data is allowed to run
        // again.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                offset = 0;
                nopost = 0;
                refresh = 1;
                layout.setNoMoreData(false);
                load_data();
            }
        });

        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Loads only while nopost is 0; after a successful load it is 1, so nothing is
                // requested.
                if(nopost == 0){
                    load_data();
                }
            }
        });
    }

    private QMUITipDialog tipDialog;
    /**
     * Creates a new loading dialog each time and keeps it in tipDialog for hideProgress.
     */
    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    /**
     * Expects showProgress to have run; ajaxstop calls this under the same offset 0 and refresh 0
     * condition that ajaxstart used to show it.
     */
    private void hideProgress(){
        tipDialog.dismiss();
    }

    private void ajaxstart(){
        ajaxing = 1;
        // The dialog is used only for a first load that is not a pull-to-refresh, since a pull has
        // its own animation.
        if(offset == 0 && refresh== 0 ){
            showProgress();
        }
    }

    /**
     * Clears ajaxing and ends whichever animation the load started. With offset 0 it ends the
     * dialog or the refresh header, and otherwise the load-more footer. When nopost is 1 the
     * layout is set to no more data, so further load-more pulls stop.
     */
    private void ajaxstop(){
        ajaxing = 0;
        if(offset == 0) {
            if (refresh == 0) {
                hideProgress();
            } else {
                // The 2000 argument is a delay in milliseconds before the header closes;
                // finishLoadMore below takes the same delay.
                refreshLayout.finishRefresh(2000);
            }
            if (nopost == 1) {
                refreshLayout.setNoMoreData(true);
            }
        }else{
            if (nopost == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            else{
                refreshLayout.finishLoadMore(2000);
            }
        }
    }

}
