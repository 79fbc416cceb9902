/*
 * Shows a three-column grid of wallpapers for one category and an optional keyword, paged from a
 * list endpoint. onCreate takes the category from the term_id of the "term" argument and registers
 * with EventBus; a "search" event swaps the keyword and restarts from page 0. A pull-to-refresh or
 * pull-up calls load_data, whose reply goes to the adapter and then to one of three stop methods.
 * Int flags shared by these paths keep order: ajaxing blocks overlapping requests, nopost ends
 * paging after a short or empty page, and offset advances only in ajaxstop.
 */
package com.selvirex.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.WallpaperListAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WallpaperListFragment extends BaseFragment {

    private int ajaxing = 0;
    private int pagesize = 20;
    private int offset = 0;
    private int nopost = 0;
    /**
     * Category id sent with every request; stays 0 unless the "term" argument has a term_id.
     */
    private int cat = 0;
    private int refresh = 1;
    private int is_collection = 0;
    private OkHttpClient.Builder builder;
    private JSONObject term;
    /**
     * While empty, no "key" field is sent, so the list is not narrowed by keyword.
     */
    private String keyword = "";
    private WallpaperListAdapter mAdapter;
    private QMUITipDialog tipDialog;

    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;

    @BindView(R.id.nodata)
    ImageView nodata;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.putExtra("term", "test");
        setFragmentResult(RESULT_OK, intent);
        Bundle args = getArguments();
        if (args != null) {
            // "term" arrives as JSON text; its term_id becomes the category, or 0 if that key is
            // absent.
            if (args.containsKey("term")) {
                term = JSON.parseObject(args.getString("term"));
                cat = term.getIntValue("term_id");
            }
            if (args.containsKey("key")) {
                keyword = args.getString("key");
            }
        }
        // Registers for MessageEvent; onDestroy unregisters, so search events stop arriving once
        // the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent myMessageEvent){
        //EventBus接受到的消息：myMessageEvent.message
        JSONObject msg = myMessageEvent.message;
        String event_type = msg.getString("event_type");
        // Only "search" events are handled. A new keyword restarts at page 0. A request still in
        // flight is for the old keyword, so it is cancelled, with its load-more footer, and this
        // load is sent.
        if (event_type.equals("search")) {
            keyword = msg.getString("key");
            OkGo.getInstance().cancelTag(this);
            refreshLayout.finishLoadMore();
            // ajaxing is cleared by hand so load_data's guard lets the new request through while
            // the cancelled one is still marked in flight.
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
        Bundle args = getArguments();
        System.out.println(args);
        if (args != null) {
            if (args.containsKey("key")) {
                keyword = args.getString("key");
            }
            if (args.containsKey("is_collection")) {
                is_collection = args.getInt("is_collection");
            }
        }

        setRefreshHeader();

        // Fires the refresh listener set in setRefreshHeader, which sends the first request, so
        // that call must come first.
        refreshLayout.autoRefresh();
        return root;
    }

    private void load_data() {
        if (ajaxing == 1 || nopost == 1) return;
        JSONObject userinfo = AppUtils.get_user_info();
        JSONObject data = new JSONObject();


        data.put("cat", cat);
        data.put("page", offset);
        data.put("pagesize", pagesize);
        // Only a non-empty keyword adds "key" and narrows the list.
        if (!keyword.isEmpty()) data.put("key", keyword);
        JSONObject post = AppUtils.create_post_data(getContext());
        post.put("token", userinfo.getString("Token"));
        post.put("data", data);
        // A new client per request with 2-second read, write and connect timeouts; a timeout ends
        // in onError.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        // The data is logged without the envelope, which holds the user's token.
        console_debug(data);

        ajaxstart();

        // Tagging with this fragment is what lets the search handler stop this request with
        // cancelTag(this).
        OkGo.<JSONObject>post("https://www.app.example/api/wallpaper.list.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject result = response.body();
                        // Any status other than 1 goes to nodatastop.
                        if (result.getIntValue("status") == 1) {
                            JSONArray list = result.getJSONArray("data");
                            System.out.println(list.size());
                            // With pagesize 20, a reply of 7 items sets nopost, so the pull-up
                            // listener and load_data send nothing more until a refresh or a search
                            // clears it.
                            if (list.size() < pagesize) nopost = 1;
                            // Later pages are appended. A non-empty page 0 is prepended and
                            // scrolled to the top. An empty page 0 is no data, as another status is.
                            if (offset > 0) onLoadMore(list);
                            else if (list.size() > 0) onRefreshData(list);
                            else {
                                nodatastop();
                                return;
                            }
                            ajaxstop();
                        } else {
                            nodatastop();
                        }
                    }
                    @Override
                    public void onError(Response<JSONObject> response) {
                        // Failures leave offset and nopost unchanged, so the next load asks for
                        // the same page.
                        errorstop();
                    }
                });
    }

    private void setRefreshHeader() {


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Restarts from page 0 and re-enables the footer; a request still in flight makes
                // load_data drop this call.
                offset = 0;
                nopost = 0;
                refresh = 1;
                refreshLayout.setNoMoreData(false);
                load_data();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Skips the request once paging has ended.
                if (nopost == 0) load_data();
            }
        });



        /** 配置RecyclerView */
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mAdapter = new WallpaperListAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new WallpaperListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, JSONObject item) {
                // Every tap opens the post detail with the item as JSON text under "post",
                // whichever child view was tapped.
                Bundle args = new Bundle();
                args.putString("post", item.toString());
                PostDetialFragment fragment = new PostDetialFragment();
                fragment.setArguments(args);
                startFragment(fragment);
            }

        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds a new dialog on each call and keeps it in tipDialog, so hideProgress dismisses the
     * latest one.
     */
    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    /**
     * Only valid after showProgress; ajaxstop calls it under the same conditions in which
     * ajaxstart showed it.
     */
    private void hideProgress() {
        tipDialog.dismiss();
    }

    private void ajaxstart() {
        ajaxing = 1;
        // The dialog only covers a first-page load not started by pull-to-refresh, which has its
        // own header indicator.
        if (offset == 0 && refresh == 0) {
            showProgress();
        }
    }

    /**
     * At page 0 the list is hidden behind the nodata image and load-more is switched off; at later
     * pages only the footer closes as no more data.
     */
    private void errorstop() {
        ajaxing = 0;
        if (offset == 0) {
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Like errorstop, but also sets nopost at page 0, so nothing loads until a refresh or a search
     * resets it.
     */
    private void nodatastop() {
        ajaxing = 0;
        if (offset == 0) {
            nopost = 1;
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * At page 0 the list is shown and the header or dialog closed; a short page switches off
     * load-more, while a full later page just closes the footer after 500 ms.
     */
    private void ajaxstop() {
        ajaxing = 0;
        if (offset == 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            if (refresh == 0) {
                hideProgress();
            } else {
                refreshLayout.finishRefresh(500);
            }
            if (nopost == 1) {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            if (nopost == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(500);
            }
        }
        // After page 2 loads, offset becomes 3 and the next pull-up asks for page 3.
        offset++;
    }

    /**
     * {@link #refreshLayout} 下拉刷新, {@link #mAdapter} 加入数据
     *
     * @param newData 已经请求好的数据
     */
    private void onRefreshData(JSONArray newData) {
        mAdapter.prepend(newData);
        // Scrolls to the top so the new first page is in view.
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * {@link #refreshLayout} 上拉加载, {@link #mAdapter} 追加数据
     *
     * @param moreData 已经请求好的数据
     */
    private void onLoadMore(JSONArray moreData) {
        mAdapter.append(moreData);
    }
}
