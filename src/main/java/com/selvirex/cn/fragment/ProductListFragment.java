/*
 * Shows one paged product grid, loaded from a product list API, that reloads whenever a search or
 * filter_update event arrives on the EventBus. Its starting parameters come from the fragment
 * arguments, and later events overwrite them. load_data posts one page at a time, tagged with the
 * fragment so that reload can cancel it. Its callback hands off to ajaxstop, nodatastop or
 * errorstop, each of which resets ajaxing and settles the refresh layout.
 */
package com.selvirex.cn.fragment;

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
import com.lzy.okgo.request.PostRequest;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.ProductListAdapter;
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

public class ProductListFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;

    @BindView(R.id.nodata)
    ImageView nodata;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    private ProductListAdapter mAdapter;
    private OkHttpClient.Builder builder;

    private QMUITipDialog tipDialog;
    /**
     * Flags are 0/1 ints: ajaxing blocks overlapping requests, and nopost stops paging after a
     * short page or a first page without data.
     */
    private int ajaxing = 0;
    private int cat = 0;
    private int pagesize = 20;
    private int offset = 0;
    private int nopost = 0;
    private int refresh = 1;
    private int is_collection = 0;
    private Bundle arguments;

    private String keyword = "";

    private JSONObject filter = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册订阅者
        EventBus.getDefault().register(this);

        // The arguments are kept because load_data reads is_collection and orderby from them on
        // every request.
        arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("cat")) {
                cat = arguments.getInt("cat");
            }
            if (arguments.containsKey("key")) {
                keyword = arguments.getString("key");
            }
            if (arguments.containsKey("filter")) {
                String json = arguments.getString("filter");
                System.out.println(json);

                    // filter arrives as a JSON string and is parsed into an object that later
                    // filter_update events replace.
                    filter = JSON.parseObject(json);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销订阅者
        EventBus.getDefault().unregister(this);

    }


    /**
     * 接收事件分发消息
     * @param msg 消息实体类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        JSONObject data = msg.message;

        // Delivered on the main thread, so reload may touch the refresh layout; both handled event
        // types restart from page 0, and any other type is ignored.
        String event = data.getString("event_type");

        if(event.equals("search")){
            keyword = data.getString("key");
            reload();
        }

        if(event.equals("filter_update")){
            // This filter is the one built by ProductIndexFragment.submit and replaces any filter
            // taken from the arguments.
            filter = data.getJSONObject("filter");
            reload();
        }



    }

    /**
     * A page still in flight was asked for the old search or filter: it is cancelled, with its
     * load-more footer, and both counters are reset, or load_data would bail out or request a
     * later page.
     */
    private void reload() {
        OkGo.getInstance().cancelTag(this);
        refreshLayout.finishLoadMore();
        ajaxing = 0;
        nopost = 0;
        offset = 0;
        load_data();
    }



    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.postlist_fragment, null);
        ButterKnife.bind(this, root);

        // Listeners and the adapter must be in place before autoRefresh, which fires onRefresh and
        // so the first load_data.
        setRefreshHeader();

        refreshLayout.autoRefresh();


        return root;
    }

    private void load_data() {
        // One request at a time: a call made while a page is in flight, or after the last page,
        // does nothing.
        if (ajaxing == 1 || nopost == 1) {
            return;
        }

        JSONObject userinfo =  AppUtils.get_user_info();

        JSONObject req = new JSONObject();

        req.put("cat", cat);
        // page is a page index, not an item count: offset goes 0, 1, 2 as pages arrive, each of
        // pagesize 20 rows.
        req.put("page", offset);
        req.put("pagesize", pagesize);
        if (!keyword.isEmpty()) {
            req.put("key", keyword);
        }
        if(filter != null){
            req.put("filter",filter);
        }

        if (arguments.containsKey("is_collection")) {
            req.put("is_collection", arguments.getInt("is_collection"));
        }

        if (arguments.containsKey("orderby")) {
            req.put("orderby", arguments.getString("orderby"));
        }

        JSONObject post_data = AppUtils.create_post_data(getContext());
        post_data.put("token", userinfo.getString("Token"));
        post_data.put("data", req);


        // A new client with 2-second read, write and connect timeouts is built for each page.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        // The request data is logged without the envelope, which holds the user's token.
        System.out.println(req);
        console_debug(req);
        // ajaxstart sets ajaxing before the post goes out, so a load-more during the request
        // cannot start a second one.
        ajaxstart();
        System.out.println(req);

        // Tagging with this fragment is what lets reload cancel the request through cancelTag.
        OkGo.<JSONObject>post("https://www.shop.example/api/product.list.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post_data))
                .execute(new JsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject res = response.body();
                        if (res.getIntValue("status") == 1) {

                            JSONArray post_list = res.getJSONArray("data");

                            System.out.println(post_list.size());

                            // A short page is the last one: with pagesize 20, a page of 7 rows
                            // sets nopost and a page of 20 leaves paging open.
                            if (post_list.size() < pagesize) {
                                nopost = 1;
                            }

                            // offset still holds the index of the page just received, since
                            // ajaxstop advances it only afterwards.
                            if (offset > 0) {
                                onLoadMore(post_list);
                            } else {
                                // An empty first page is no data, as a status other than 1 is.
                                if (post_list.size() > 0) {
                                    onRefreshData(post_list);
                                } else {
                                    nodatastop();
                                    // Returns before ajaxstop, so offset stays 0 and the no-data
                                    // view set by nodatastop remains.
                                    return;
                                }
                            }

                            ajaxstop();

                        } else {
                            nodatastop();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        // Failures end here, and ajaxing is reset so that a later refresh or
                        // reload can load again.
                        errorstop();

                    }
                });

    }

    private void setRefreshHeader() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull to refresh starts over at page 0 and re-enables load-more, which an earlier
                // short page or empty result had switched off.
                offset = 0;
                nopost = 0;
                refresh = 1;
                refreshlayout.setNoMoreData(false);
                load_data();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (nopost == 0) {
                    load_data();
                }
            }
        });

        // Two-column grid; the adapter starts with null data and is filled through prepend and
        // append.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        mAdapter = new ProductListAdapter(getContext(), null);

        mAdapter.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject data) {
                toProduct(data);
            }
        });

        mRecyclerView.setAdapter(mAdapter);

    }


    private void toProduct(JSONObject product) {
        Bundle bundle = new Bundle();
        // The whole product JSON is passed as a string under post to the detail page.
        bundle.putString("post", product.toString());
        ProductDetialFragment fragment = new ProductDetialFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    private void showProgress() {
        // Creates a new loading dialog on each call; hideProgress dismisses the last one created.
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    private void hideProgress() {
        tipDialog.dismiss();

    }

    /**
     * The dialog appears only for a first page when refresh is 0; otherwise the refresh header or
     * the load-more footer shows the wait.
     */
    private void ajaxstart(){
        ajaxing = 1;

        if (offset == 0 && refresh == 0) {
            showProgress();
        }

    }

    private void errorstop() {

        ajaxing = 0;

        // On the first page the grid is swapped for the no-data image and load-more is switched
        // off; on a later page only the footer ends with no more data. Unlike nodatastop, this
        // leaves nopost unchanged.
        if (offset == 0) {
            mRecyclerView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                // finishRefresh(500) closes the pull-to-refresh header after a 500 ms delay.
                refreshLayout.finishRefresh(500);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }

    }


    private void nodatastop() {

        ajaxing = 0;

        if (offset == 0) {
            // nopost is set so load_data refuses further pages until a refresh or reload clears
            // it.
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

    private void ajaxstop(){

        ajaxing = 0;

        if (offset == 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            // refresh 0 means the dialog from ajaxstart is up and must be dismissed; otherwise the
            // refresh header is closed.
            if (refresh == 0) {
                hideProgress();
            } else {
                refreshLayout.finishRefresh(500);
            }
            // A first page that was also short disables load-more straight away.
            if (nopost == 1) {
                refreshLayout.setNoMoreData(true);
            }
        } else if (nopost == 1) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore(500);
        }
        // Advances once per page shown, so the next load asks for the following page.
        offset++;

    }


    private void onRefreshData(JSONArray data) {
        // A first page goes through prepend, and the grid scrolls back to the top.
        mAdapter.prepend(data);
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore(JSONArray data) {
        mAdapter.append(data);
    }
}
