/*
 * Loads activity records page by page from a JSON endpoint into a RecyclerView, with
 * pull-to-refresh and pull-up load-more, and opens a detail fragment for a tapped record.
 * onCreateView reads the arguments and wires the refresh layout and adapter in setRefreshHeader.
 * Then autoRefresh fires the refresh listener, which resets paging and calls load_data. The fields
 * ajaxing, nopost and offset gate every request. Each response goes to onRefreshData or onLoadMore
 * and then to ajaxstop, nodatastop or errorstop, which clear ajaxing and settle the refresh
 * layout. Search events posted on the EventBus restart loading with a new keyword.
 */
package com.selvirex.cn.fragment;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.ActivityAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityListFragment extends BaseFragment {
    private OkHttpClient.Builder builder;
    private ActivityAdapter mAdapter;
    private QMUITipDialog tipDialog;
    /**
     * 1 while a request is in flight; load_data does nothing until ajaxstop, nodatastop or
     * errorstop sets it back to 0.
     */
    private int  ajaxing = 0;
    private int  cat = 0;

    /**
     * Rows asked for per page; a response with fewer rows than this marks the end of the data.
     */
    private int  pagesize = 20;
    /**
     * Next page number, sent as "page" and counted in pages, not rows; ajaxstop adds 1 after each
     * successful page.
     */
    private int  offset = 0;
    /**
     * 1 once the end of the data is reached; while it is set, load_data and the load-more listener
     * send no request, and only a refresh or a search clears it.
     */
    private int  nopost = 0;
    /**
     * Chooses how a first-page load is shown and ended: 1 ends it with the refresh header's
     * finishRefresh, 0 uses the loading dialog.
     */
    private int  refresh = 1;
    private int  is_collection = 0;
    private String   keyword = "";

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;


    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;

    @BindView(R.id.nodata)
    ImageView nodata;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so search events reach onMessageEvent for
        // the fragment's whole life; they arrive on the main thread, so the handler may touch
        // views.
        EventBus.getDefault().register(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject message = event.message;


        // Only "search" events are handled. A new keyword cancels a page still in flight for the
        // old one, with its load-more footer, restarts from page 0 and clears the end-of-data flag
        // before loading.
        if(message.getString("event_type").equals("search")){

            keyword = message.getString("key");
            OkGo.getInstance().cancelTag(this);
            refreshLayout.finishLoadMore();
            ajaxing = 0;
            nopost = 0;
            offset = 0;
            load_data();
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.postlist_fragment, null);
        ButterKnife.bind(this, root);


        Intent intent = new Intent();
        intent.putExtra("postlist","load");
        setFragmentResult(Activity.RESULT_OK,intent);

        Bundle bundle = getArguments();
        System.out.println(bundle);
        // Each argument is optional; missing keys leave the defaults of 0 and the empty keyword.
        if(bundle!=null){

            if(bundle.containsKey("cat"))cat = bundle.getInt("cat");

            if(bundle.containsKey("key"))keyword = bundle.getString("key");
            if(bundle.containsKey("is_collection"))is_collection = bundle.getInt("is_collection");

        }

        setRefreshHeader();
        // autoRefresh runs the refresh listener set in setRefreshHeader, so the first page loads
        // through the same path as a manual pull.
        refreshLayout.autoRefresh();

        return root;
    }

    private void load_data() {
        // Both guards must pass: no request may be in flight and the end of the data must not be
        // reached yet; otherwise the call is dropped.
        if(ajaxing!=1 && nopost != 1){

            JSONObject user = AppUtils.get_user_info();
            JSONObject theData = new JSONObject();
            theData.put("page",offset);
            theData.put("pagesize",pagesize);
            // An empty keyword sends no key, which lists without a search term.
            if(!keyword.isEmpty()){
                theData.put("key",keyword);
            }


            String url = "https://www.app.example/api/activity.list.php";
            JSONObject postdata = AppUtils.create_post_data(getContext());
            // The token from the stored user info goes in the envelope beside data, which holds
            // page, pagesize and the optional key.
            postdata.put("token",user.getString("Token"));



            postdata.put("data",theData);


            // A new client is built for each request, with 2000 ms read, write and connect
            // timeouts; a slower server ends in onError and errorstop.
            builder = new OkHttpClient.Builder();
            builder.readTimeout(2000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(2000, TimeUnit.MILLISECONDS);


            // The data is logged without the envelope, which holds the user's token.
            console_debug(theData);

            ajaxstart();

            // Tagging the request with this fragment lets onMessageEvent cancel it through
            // cancelTag(this).
            OkGo.<JSONObject>post(url)
                    .tag(this)
                    .client(builder.build())
                    .upString(AppUtils.post_data(postdata))
                    .execute(new JsonCallback<JSONObject>() {
                        @Override
                        public void onSuccess(Response<JSONObject> response) {

                            console_debug(response.body());
                            JSONObject res = response.body();

                            // Status 1 is success; any other status goes to nodatastop like an
                            // empty result.
                            if(res.getIntValue("status") ==1 ){
                                JSONArray posts = res.getJSONArray("data");
                                System.out.println(posts.size());
                                // Checked before the UI update so that ajaxstop sees the end flag.
                                // With pagesize 20, a page of 7 rows sets nopost and ends paging,
                                // while a full page of 20 leaves it 0.
                                if(posts.size() < pagesize){
                                    nopost = 1;
                                }

                                // Later pages are appended. The first page goes to the front of
                                // the list. An empty first page is no data, as another status is.
                                if(offset > 0) onLoadMore(posts);
                                else if(posts.size()> 0) onRefreshData(posts);
                                else{
                                    nodatastop();
                                    return;
                                }

                                ajaxstop();
                            }else{
                                nodatastop();
                            }



                        }
                        @Override
                        public void onError(Response<JSONObject> response) {
                            errorstop();
                        }
                    });
        }

    }

    private void setRefreshHeader(){
        // Load-more runs only when the user pulls up at the end of the list, never on its own;
        // overscroll drag and bounce are off.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(false);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                // A refresh restarts from page 0 and clears both the end flag and the footer's
                // no-more-data state, so paging can continue.
                offset = 0;
                nopost = 0;
                refresh = 1;
                refreshLayout.setNoMoreData(false);
                load_data();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // Pulling up after the last page sends no request.
                if(nopost==0)load_data();
            }
        });

        // Items without their own layout params get full width and wrap-content height.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });


        // The adapter starts with no data; rows arrive through prepend and append.
        mAdapter = new ActivityAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new ActivityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject item) {
                // Only taps on a record's title or image open its detail; other clicked views are
                // ignored.
                switch (view.getId()) {
                    case R.id.post_title:
                    case R.id.img:

                        toActivity(item);

                        break;
                }
            }
        });


        mRecyclerView.setAdapter(mAdapter);


    }

    private void toActivity(JSONObject item) {
        Bundle bundle = new Bundle();

        // The record travels as a JSON string, which ActivityDetialFragment parses back in
        // onCreate.
        bundle.putString("post",item.toString());
        QMUIFragment fragment= new ActivityDetialFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }


    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(this.getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();

    }

    private void hideProgress() {
        // Needs showProgress to have created tipDialog first; ajaxstart and ajaxstop pair the two
        // through the same refresh==0 test on page 0.
        tipDialog.dismiss();
    }

    private void ajaxstart(){

        ajaxing = 1;
        // The loading dialog appears only for a first page when refresh is 0; other loads show the
        // refresh header or the load-more footer.
        if(offset==0 && refresh == 0)showProgress();

    }



    private void errorstop(){

        ajaxing = 0;
        // A failure on page 0 hides the list and shows the nodata image. On later pages load-more
        // fails, so the user can pull up again. Either way nopost stays unchanged.
        if(offset==0){

            mRecyclerView.setVisibility(GONE);
            nodata.setVisibility(VISIBLE);

            refreshLayout.setNoMoreData(true);
            if(refresh == 1)refreshLayout.finishRefresh(500);

        }else{
            refreshLayout.finishLoadMore(false);
        }

    }

    private void nodatastop(){

        ajaxing = 0;
        // An empty or failed first page sets nopost, so no load-more follows, and swaps the list
        // for the nodata image; on later pages the footer shows that there is no more data.
        if(offset==0){
            nopost = 1;
            mRecyclerView.setVisibility(GONE);
            nodata.setVisibility(VISIBLE);

            refreshLayout.setNoMoreData(true);
            if(refresh == 1)refreshLayout.finishRefresh(500);

        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }

    }

    private void ajaxstop(){

        ajaxing = 0;
        // A successful first page brings the list back into view, in case an earlier empty or
        // failed load hid it.
        if(offset==0){
            mRecyclerView.setVisibility(VISIBLE);
            nodata.setVisibility(GONE);


            if(refresh == 0){
                hideProgress();
            }else{
                refreshLayout.finishRefresh(500);
            }



            // A short first page sets no-more-data at once, so the footer offers no further
            // pull-up.
            if(nopost==1){

                refreshLayout.setNoMoreData(true);
            }

        }else{


            if(nopost==1){
                refreshLayout.finishLoadMoreWithNoMoreData();
            }else{

                refreshLayout.finishLoadMore(500);
            }

        }

        // Incremented last, so the offset==0 tests above still see the page just loaded. After a
        // first page of 20 rows offset is 1, and the next request asks for page 1.
        offset = offset + 1;
    }

    private void  onRefreshData(JSONArray lists){
        // Page 0 goes to the front, and the list jumps to the top to show it.
        mAdapter.prepend(lists);
        mRecyclerView.scrollToPosition(0);


    }

    private void  onLoadMore(JSONArray lists){
        // Later pages are added after the rows already shown.
        mAdapter.append(lists);
    }



}
