/*
 * Shows a paged list of posts fetched from a JSON endpoint, with pull-to-refresh and load-more.
 * onCreate reads the filters (category, keyword, collection and follow flags) from the fragment
 * arguments and subscribes to EventBus. onCreateView binds the views, wires the listeners and
 * adapter in setRefreshHeader, and starts a refresh. Every load goes through load_data, which
 * builds the request from the filters and the page counter. Its callback ends in ajaxstop,
 * nodatastop or errorstop, which clear the in-flight flag and settle the refresh layout; the int
 * fields ajaxing, nopost and refresh act as 0/1 flags shared by these steps.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.selvirex.cn.adapter.PostListAdapter;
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

public class PostListFragment extends BaseFragment {
    /**
     * Rebuilt on each load_data call, so every request gets its own client with 2-second read,
     * write and connect timeouts.
     */
    private OkHttpClient.Builder builder;
    private PostListAdapter mAdapter;
    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.nodata)
    ImageView nodata;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    /**
     * Set to 1 while a request is in flight. load_data returns early while it is set, so
     * overlapping refresh and load-more triggers send only one request.
     */
    private int ajaxing = 0;
    /**
     * Category filter; 0 means no category, because load_data sends cat only when the value is
     * positive.
     */
    private int cat = 0;
    /**
     * Page size asked of the server. A reply with fewer posts than this marks the end of the list.
     */
    private int pagesize = 20;
    /**
     * Zero-based page index, sent as page. ajaxstop increments it after each page is shown; at 0
     * the result is placed at the top of the list.
     */
    private int offset = 0;
    /**
     * Set to 1 once the last page is known. It blocks further loads until a refresh, a search or a
     * follow update resets it.
     */
    private int nopost = 0;
    /**
     * At 1 a completed first-page load finishes the refresh animation; at 0 a first-page load
     * shows and hides the tip dialog instead.
     */
    private int refresh = 1;
    private int is_collection = 0;
    private int is_follow = 0;
    /**
     * An empty string means no search term; load_data sends key only when this is non-empty.
     */
    private String keyword = "";

    private QMUITipDialog tipDialog;
    /**
     * Kept from onCreate because load_data reads more filters from it on every request (history,
     * tags, category arrays).
     */
    private Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received from creation
        // until destruction of the fragment.
        EventBus.getDefault().register(this);
        arguments = getArguments();
        // Each filter is read only when its key is present; for absent keys the defaults above
        // stay in place.
        if (arguments != null) {
            if (arguments.containsKey("cat")) {
                cat = arguments.getInt("cat");
            }
            if (arguments.containsKey("key")) {
                keyword = arguments.getString("key");
            }
            if (arguments.containsKey("is_collection")) {
                is_collection = arguments.getInt("is_collection");
            }
            if (arguments.containsKey("is_follow")) {
                is_follow = arguments.getInt("is_follow");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject msg = event.message;
        // Events are told apart by event_type. The message must carry that key, since equals is
        // called on the value read.
        String event_type = msg.getString("event_type");
        // A search restarts paging from page 0 with the new keyword. A request still in flight is
        // for the old keyword, so it is cancelled, with its load-more footer, and does not hold
        // back this reload.
        if (event_type.equals("search")) {
            keyword = msg.getString("key");
            OkGo.getInstance().cancelTag(this);
            refreshLayout.finishLoadMore();
            ajaxing = 0;
            nopost = 0;
            offset = 0;
            load_data();
        }

        // A follow update reloads only a list of followed posts. Unlike search, it does not cancel
        // a request in flight, so if one is running, load_data returns without reloading.
        if (event_type.equals("follow_update") && is_follow == 1) {
            nopost = 0;
            offset = 0;
            load_data();
        }
    }

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.postlist_fragment, null);
        ButterKnife.bind(this, view);
        setRefreshHeader();
        // Starting the refresh fires the OnRefreshListener set in setRefreshHeader, which resets
        // paging and makes the first request.
        refreshLayout.autoRefresh();
        return view;
    }

    private void load_data() {
        // One guard covers every trigger: nothing is sent while a request is running or after the
        // last page.
        if (ajaxing == 1 || nopost == 1) {
            return;
        }

        JSONObject userinfo = AppUtils.get_user_info();
        JSONObject dt = new JSONObject();
        if (cat > 0) {
            dt.put("cat", cat);
        }
        // page is a page index, not an item offset: with pagesize 20, offset 2 asks for the third
        // page of 20 posts.
        dt.put("page", offset);
        dt.put("pagesize", pagesize);

        if (!keyword.isEmpty()) {
            dt.put("key", keyword);
        }
        // History lists limit results to the post ids stored under post_history in preferences.
        if (arguments.containsKey("is_history")) {
            dt.put("in", AppUtils.get_prefs_array("post_history"));
        }
        if (arguments.containsKey("id_faved")) {
            dt.put("id_faved", arguments.getInt("id_faved"));
        }
        if (arguments.containsKey("is_follow")) {
            dt.put("is_follow", arguments.getInt("is_follow"));
        }

        if (arguments.containsKey("tag_id")) {
            dt.put("tag_id", arguments.getInt("tag_id"));
        }

        // The same key is written again, so tag_ids, when present, replaces a single tag_id with a
        // parsed JSON array; catarray overrides cat below in the same way.
        if (arguments.containsKey("tag_ids")) {
            dt.put("tag_id", JSON.parseArray(arguments.getString("tag_ids")));
        }

        if (arguments.containsKey("is_collection")) {
            dt.put("is_collection", arguments.getInt("is_collection"));
        }
        if (arguments.containsKey("catarray")) {
            dt.put("cat", JSON.parseArray(arguments.getString("catarray")));
        }

        // The filters go under data inside an envelope built by AppUtils, with the user's token
        // added. AppUtils.post_data serialises the envelope, and the result is sent as the request
        // body.
        JSONObject postdt = AppUtils.create_post_data(getContext());
        postdt.put("token", userinfo.getString("Token"));
        postdt.put("data", dt);

        builder = new OkHttpClient.Builder();

        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        // The data is logged without the envelope, which holds the user's token.
        console_debug(dt);
        // The in-flight flag is set before the request is queued, so a second trigger during the
        // call is dropped.
        ajaxstart();
        // The request is tagged with the fragment so that a search can cancel it through
        // cancelTag.
        OkGo.<JSONObject>post("https://www.appsite.example/api/post.list.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(postdt))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject res = response.body();

                        // Only status 1 counts as data; any other status is treated as an empty
                        // result, not as an error.
                        if (res.getIntValue("status") == 1) {
                            JSONArray postArray = res.getJSONArray("data");
                            System.out.println(postArray.size());
                            // A short page ends paging. With 20 requested, 7 returned sets nopost;
                            // exactly 20 leaves paging open, so the next load-more gets an empty
                            // page, which then sets nopost and closes the footer.
                            if (postArray.size() < pagesize) {
                                nopost = 1;
                            }
                            // Later pages are appended. The first page is prepended only when it
                            // is non-empty; an empty one is no data, as another status is.
                            if (offset > 0) {
                                onLoadMore(postArray);
                            } else if (postArray.size() > 0) {
                                onRefreshData(postArray);
                            } else {
                                nodatastop();
                                return;
                            }
                            ajaxstop();
                        } else {
                            nodatastop();
                        }
                    }

                    // A network or parse failure ends the load without advancing offset, so a
                    // retry asks for the same page.
                    @Override
                    public void onError(Response<JSONObject> response) {
                        errorstop();
                    }
                });
    }

    /**
     * 下拉刷新 & 加载更多
     */
    private void setRefreshHeader() {
        // Pulling to refresh starts over from page 0 and reopens load-more, which nodatastop,
        // errorstop or a short page may have closed.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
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
                // Skips the call once the end is known; load_data checks the same flag again.
                if (nopost == 0) {
                    load_data();
                }
            }
        });


        // Rows get full-width, wrap-height layout params by default.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        // The adapter starts with no data; rows arrive through prepend and append.
        mAdapter = new PostListAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new PostListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject obj) {
                // Only taps on the image, title or image strip open the post; other views in a row
                // do nothing here.
                switch (view.getId()){
                    case R.id.img:
                    case R.id.post_title:
                    case R.id.post_imgs:
                        toPost(obj);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Passes the whole post JSON as a string under the key post, for the detail fragment to read
     * from its arguments.
     */
    private void toPost(JSONObject obj) {
        Bundle bundle = new Bundle();
        bundle.putString("post", obj.toString());
        PostDetialFragment postDetialFragment = new PostDetialFragment();
        postDetialFragment.setArguments(bundle);
        startFragment(postDetialFragment);
    }

    /**
     * Creates a new loading dialog on each call and keeps it in tipDialog for hideProgress to
     * dismiss.
     */
    private void showProgress() {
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
     * The dialog appears only for a first-page load not started by the refresh gesture; in the
     * other cases the refresh header or load-more footer already shows progress.
     */
    private void ajaxstart() {
        ajaxing = 1;
        if (offset == 0 && refresh == 0) {
            showProgress();
        }
    }

    /**
     * If the first page fails, the list is swapped for the no-data image and load-more is closed.
     * On a later page, only the footer is closed. ajaxing is cleared in both cases.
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
     * Works like errorstop, except that at page 0 it also sets nopost, so load-more stays blocked
     * until a refresh, search or follow update.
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
     * Runs after rows were added. For page 0 it shows the list again and ends the dialog, or the
     * refresh animation after 500 ms. For later pages it closes the footer, for good when nopost
     * is set, otherwise just for this load.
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
        // Advances once per page shown, so the next load asks for the following page.
        offset++;
    }

    /**
     * The adapter places the first-page rows before what it already holds, and the list scrolls
     * back to the top to show them.
     */
    private void onRefreshData(JSONArray dt) {
        mAdapter.prepend(dt);
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore(JSONArray dt) {
        mAdapter.append(dt);
    }
}
