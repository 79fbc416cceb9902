/*
 * Shows a paged list of hot wallpapers under a top bar with a back button and a search entry that
 * opens a wallpaper search screen. A pull-to-refresh resets paging and calls load_data, which
 * posts the page number and size with the user's token and hands the JSON reply to the adapter;
 * pull-up loads call it for the next page. Int flags shared by the listeners, the request callback
 * and the stop methods keep order: ajaxing blocks overlapping requests, nopost ends paging after a
 * short or empty page, and offset, the next page index, advances only in ajaxstop.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.WallpaperHotAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class WallpaperHotFragment extends BaseFragment {

    /**
     * 1 while a request is in flight; load_data returns early while it is set, and each of the
     * three stop methods clears it.
     */
    private int ajaxing = 0;
    private int pagesize = 20;
    /**
     * Zero-based page index sent as "page". At 0 the reply is treated as the first page: it is
     * prepended, and the stop methods update the empty view and the refresh header instead of the
     * footer.
     */
    private int offset = 0;
    /**
     * Becomes 1 when a page has fewer than pagesize items or page 0 has no data; only a
     * pull-to-refresh clears it here.
     */
    private int nopost = 0;
    /**
     * When 0, a first-page load shows a loading dialog instead of using the refresh header;
     * onRefresh sets it to 1 before each load.
     */
    private int refresh = 1;
    private int is_collection = 0;
    private OkHttpClient.Builder builder;
    private String keyword = "";
    private WallpaperHotAdapter mAdapter;
    private QMUITipDialog tipDialog;

    @BindView(R.id.layout_search)
    QMUILinearLayout layout_search;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;

    @BindView(R.id.nodata)
    ImageView nodata;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_hot_fragment, null);
        ButterKnife.bind(this, root);
        // Pads the body by the status bar height so the top bar and list start below the status
        // bar.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getActivity()),0 ,0);

        initTopBar();
        setRefreshHeader();

        // Triggers the refresh listener set in setRefreshHeader, which sends the first request, so
        // setRefreshHeader must run before this.
        refreshLayout.autoRefresh();
        return root;
    }

    private void initTopBar() {
        layout_search.setRadius(20);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WallpaperHotFragment.this.popBackStack();
            }
        });
        mTopBar.setTitle("热门壁纸");
        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen is opened with index 0 and type "wallpaper" as its arguments.
                Bundle args = new Bundle();
                args.putInt("index", 0);
                args.putString("type", "wallpaper");
                SearchEmptyFragment fragment = new SearchEmptyFragment();
                fragment.setArguments(args);
                startFragment(fragment);
            }
        });

    }

    private void load_data() {
        // A call while a request runs, or after paging has ended, sends nothing.
        if (ajaxing == 1 || nopost == 1) return;
        JSONObject userinfo = AppUtils.get_user_info();
        JSONObject data = new JSONObject();

        data.put("page", offset);
        data.put("pagesize", pagesize);
        JSONObject post = AppUtils.create_post_data(getContext());
        post.put("token", userinfo.getString("Token"));
        post.put("data", data);
        // A fresh client per request with 2-second read, write and connect timeouts; a timed-out
        // request ends in onError.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000L, TimeUnit.MILLISECONDS);
        // The data is logged without the envelope, which holds the user's token.
        console_debug(data);

        ajaxstart();

        // Tagging with this fragment lets OkGo cancel the request by tag; the body is the whole
        // envelope as encoded by AppUtils.post_data.
        OkGo.<JSONObject>post("https://www.app.example/api/wallpaper.hot.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        System.out.println(response.body());
                        JSONObject result = response.body();
                        // Any status other than 1 is handled like an empty first page, by
                        // nodatastop.
                        if (result.getIntValue("status") == 1) {
                            JSONArray list = result.getJSONArray("data");
                            System.out.println(list.size());
                            // With pagesize 20, a page of 13 items sets nopost so no further load
                            // is sent; a full page of 20 leaves paging open, and if the next page
                            // is empty it is appended as nothing and the footer ends with no more
                            // data.
                            if (list.size() < pagesize) nopost = 1;
                            // Later pages are appended. A non-empty first page goes to the front
                            // of the adapter's list; an empty one is no data, as another status is.
                            if (offset > 0) onLoadMore(list);
                            else if (list.size() > 0) onRefreshData(list);
                            else {
                                nodatastop();
                                return;
                            }
                            // Runs only after the page reached the adapter, so offset advances
                            // only for handled data.
                            ajaxstop();
                        } else {
                            nodatastop();
                        }
                    }
                    @Override
                    public void onError(Response<JSONObject> response) {
                        // Failures leave offset and nopost unchanged, so the next load asks for
                        // the same page again.
                        errorstop();
                    }
                });
    }

    private void setRefreshHeader() {


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts from page 0 and re-enables the footer; if a request is still
                // in flight, load_data's ajaxing guard drops this call.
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
                // Mirrors load_data's own nopost check, so nothing is sent once paging has ended.
                if (nopost == 0) load_data();
            }
        });



        /** 配置RecyclerView */
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            // Gives every row full width and wrapped height when it has no layout params of its
            // own.
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        mAdapter = new WallpaperHotAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new WallpaperHotAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, JSONObject item) {
                // Routes by the tapped child view: the image opens the post detail, the term label
                // opens a header screen with the item as JSON text under "term"; other ids do
                // nothing.
                switch (v.getId()) {
                    case R.id.img1:
                        toPost(item);
                        break;
                    case R.id.termname:
                        Bundle args = new Bundle();
                        args.putString("term", item.toString());
                        args.putString("frame", "WallpaperList");
                        args.putString("title", "热门活动");
                        CommonHeaderFragment fragment = new CommonHeaderFragment();
                        fragment.setArguments(args);
                        startFragment(fragment);
                }
            }

        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Passes the tapped item to the detail screen as JSON text under "post".
     */
    private void toPost(JSONObject post) {
        Bundle args = new Bundle();
        args.putString("post", post.toString());
        PostDetialFragment fragment = new PostDetialFragment();
        fragment.setArguments(args);
        startFragment(fragment);
    }

    /**
     * Builds a new dialog each time and keeps it in tipDialog, so hideProgress dismisses the most
     * recent one.
     */
    private void showProgress() {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    /**
     * Only valid after showProgress; ajaxstop calls it under the same page 0 and refresh == 0
     * conditions that made ajaxstart show it.
     */
    private void hideProgress() {
        tipDialog.dismiss();
    }

    private void ajaxstart() {
        ajaxing = 1;
        // The dialog only covers a first-page load not started by pull-to-refresh, since the
        // refresh header shows its own indicator.
        if (offset == 0 && refresh == 0) {
            showProgress();
        }
    }

    /**
     * At page 0 the list is swapped for the nodata image and load-more is switched off; at later
     * pages the footer closes as no more data, leaving the items already shown.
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
     * Like errorstop, but also sets nopost at page 0, so no load is sent until the next
     * pull-to-refresh.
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
     * On page 0 the list is shown again and the header or dialog closed; a short page also
     * switches off load-more, while a full later page just closes the footer after 500 ms.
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
        // Advancing after a handled page makes the next load ask for the following one; for
        // example, once page 0 loads, offset is 1.
        offset++;
    }

    /**
     * {@link #refreshLayout} 下拉刷新, {@link #mAdapter} 加入数据
     *
     * @param newData 已经请求好的数据
     */
    private void onRefreshData(JSONArray newData) {
        mAdapter.prepend(newData);
        // Scrolls to the top so the newly added first page is in view.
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
