/*
 * Shows a paged list of tags from the server, with pull-to-refresh, load-more and a favourite
 * toggle on each row. onCreateView reads the arguments and wires the listeners and adapter in
 * setRefreshHeader. It then starts a refresh, which resets the paging fields and calls load_data.
 * Each page request goes through ajaxstart and ends in ajaxstop, nodatastop or errorstop, which
 * clear the in-flight flag and settle the refresh layout; only ajaxstop advances offset. Toggling
 * a favourite posts to the server and, on success, broadcasts a follow_update event over EventBus,
 * which onMessageEvent uses to update the matching row.
 */
package com.selvirex.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.selvirex.cn.adapter.TagsAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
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

public class TagListFragment extends BaseFragment {
    private JSONObject userinfo;

    /**
     * Flags kept as 0/1 ints. ajaxing is 1 while a page request is in flight, and nopost is 1 once
     * the last page is known. refresh chooses between finishing the refresh header (1) and hiding
     * the progress dialog (0).
     */
    private int ajaxing = 0;
    /**
     * pagesize rows are asked for per page, and a shorter reply marks the last page. offset is the
     * zero-based page index sent as "page".
     */
    private int pagesize = 20;
    private int offset = 0;
    private int nopost = 0;
    private int refresh = 1;
    /**
     * Taken from the arguments and sent with every page request as is_collection.
     */
    private int is_collection = 0;
    private String keyword = "";
    private TagsAdapter mAdapter;

    /**
     * Replaced with a new builder on every request, so settings never carry over between calls.
     */
    private OkHttpClient.Builder builder;

    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;

    @BindView(R.id.nodata)
    ImageView nodata;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private QMUITipDialog tipDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so follow_update events posted to the default bus
        // reach this fragment for its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        JSONObject message = messageEvent.message;
        String event_type = message.getString("event_type");
        // Only follow_update events matter. The row's button is found by the view tag "btnterm"
        // plus the object id, so a row not currently attached to the RecyclerView is not found and
        // nothing changes.
        if (event_type.equals("follow_update")) {
            JSONObject data = message.getJSONObject("data");
            QMUIRoundButton btnterm = mRecyclerView.findViewWithTag("btnterm" + data.getInteger("object_id"));
            if (btnterm != null) {
                // The new status is stored on the button, and the position saved under R.id.pos
                // tells the adapter which item to redraw.
                btnterm.setTag(R.id.status, data.getInteger("faved_status"));
                int status = (int) btnterm.getTag(R.id.status);
                mAdapter.collection_change(data.getInteger("faved_status"), (int) btnterm.getTag(R.id.pos));
            }
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.postlist_fragment, null);
        ButterKnife.bind(this, root);

        // Reports RESULT_OK to the fragment that started this one, with the extra postlist=load.
        Intent intent = new Intent();
        intent.putExtra("postlist", "load");
        setFragmentResult(RESULT_OK, intent);

        // key goes into keyword and is_collection into the request filter; both keep their
        // defaults when the arguments or keys are absent.
        Bundle bundle = getArguments();
        System.out.println(bundle);
        if (bundle != null) {
            if (bundle.containsKey("key")) {
                keyword = bundle.getString("key");
            }
            if (bundle.containsKey("is_collection")) {
                is_collection = bundle.getInt("is_collection");
            }
        }
        // setRefreshHeader must run first, because autoRefresh fires the refresh listener it
        // installs and the adapter it creates receives the first page.
        setRefreshHeader();
        refreshLayout.autoRefresh();//第一次进入触发自动刷新
        return root;
    }

    private void load_data() {
        // Skipped while a page request is in flight or after the last page, so repeated pull or
        // load-more gestures send no overlapping requests.
        if (ajaxing == 1 || nopost == 1) {
            return;
        }
        // User info is re-read for each request so the current token goes into the envelope from
        // AppUtils.create_post_data; the paging fields are nested under "data".
        userinfo = AppUtils.get_user_info();

        JSONObject post_data = new JSONObject();

        post_data.put("is_collection", is_collection);
        post_data.put("page", offset);
        post_data.put("pagesize", pagesize);

        JSONObject data = AppUtils.create_post_data(getContext());
        data.put("token", userinfo.getString("Token"));
        data.put("data", post_data);

        // Each request gets 2-second read, write and connect timeouts; a slower reply ends in
        // onError and then errorstop.
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        // The data is logged without the envelope, which holds the user's token.
        System.out.println(post_data);
        console_debug(post_data);
        // The in-flight flag is set before sending, so load_data calls made before the reply
        // arrives are ignored.
        ajaxstart();
        // tag(this) groups the request under this fragment so OkGo can cancel it by tag. The
        // envelope is sent as its plain JSON text.
        OkGo.<JSONObject>post("https://api.comicapp.example/api/tag.list.php")
                .tag(this)
                .client(builder.build())
                //以post json的方法提交
                .upString(data.toString())
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject json = response.body();
                        if (json.getIntValue("status") == 1) {
                            JSONArray list = json.getJSONArray("data");
                            System.out.println(list.size());
                            // A page shorter than pagesize is the last one. With pagesize 20, a
                            // reply of 7 rows sets nopost, and ajaxstop then marks the layout as
                            // having no more data.
                            if (list.size() < pagesize) {
                                nopost = 1;
                            }
                            // An offset above 0 means a load-more page, which is appended even
                            // when empty; page 0 goes to the adapter's prepend.
                            if (offset > 0) {
                                onLoadMore(list);
                            } else {
                                // An empty first page is no data, as a status other than 1 is.
                                if (list.size() > 0) {
                                    onRefreshData(list);

                                } else {
                                    nodatastop();
                                    // nodatastop has already cleared ajaxing; returning before
                                    // ajaxstop keeps offset at 0.
                                    return;
                                }
                            }
                            ajaxstop();
                        } else {
                            // A status other than 1 counts as no data for the page being loaded.
                            nodatastop();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        errorstop();
                    }
                });
    }

    private void setRefreshHeader() {
        //刷新头部
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull starts again from page 0 and turns load-more back on after an earlier
                // last page, empty reply or failure turned it off.
                offset = 0;
                nopost = 0;
                refresh = 1;
                refreshlayout.setNoMoreData(false);
                load_data();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Repeats load_data's own guard, so nothing is requested once the last page is
                // known.
                if (nopost == 0) {
                    load_data();
                }
            }
        });

        //创建布局管理
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            //重写该方法，设置列表item.宽，高
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows fill the list's width and wrap their height.
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });

        // The adapter starts with no data; rows arrive only through prepend and append.
        mAdapter = new TagsAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new TagsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject term) {
                switch (view.getId()) {
                    case R.id.logo:
                        toTagDetial(term);
                        break;
                    case R.id.name:
                        toTagDetial(term);
                        break;
                    case R.id.tag:
                        toTagDetial(term);
                        break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("term", term.toString());
                TagDetialFragment childFragment = new TagDetialFragment();
                childFragment.setArguments(bundle);
                startFragment(childFragment);
            }

            @Override
            public void onTagClick(QMUIRoundButton tv_collection, int position, JSONObject term) {
                // The favourite button hands its row position and term to dofaved.
                dofaved(tv_collection, position, term);
            }

        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void toTagDetial(JSONObject term) {
        // The term reaches the detail fragment as a JSON string under "term".
        Bundle bundle = new Bundle();
        bundle.putString("term", term.toString());
        TagDetialFragment childFragment = new TagDetialFragment();
        childFragment.setArguments(bundle);
        startFragment(childFragment);
    }


    /**
     * Toggles the favourite state of one tag. The button tag and adapter change before the request
     * is sent, so the row shows the new state unless the request cannot reach the server.
     */
    private void dofaved(QMUIRoundButton tv_collection, int position, JSONObject term) {
        userinfo = AppUtils.get_user_info();
        // A user without a token is sent to login, and no request is made.
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }
        // Toggles are ignored while a page request is in flight.
        if (ajaxing == 1) {
            return;
        }
        // The button's R.id.status tag holds the current state. Any positive value toggles to 0
        // and anything else to 1, so 1 becomes 0 and 0 becomes 1.
        int status = (int) tv_collection.getTag(R.id.status);
        int collection;
        if (status > 0) {
            collection = 0;
        } else {
            collection = 1;
        }
        tv_collection.setTag(R.id.status, collection);
        mAdapter.collection_change(collection, position);

        JSONObject post_data = new JSONObject();
        JSONObject data = AppUtils.create_post_data(getContext());
        data.put("token", userinfo.getString("Token"));
        post_data.put("action", "add_faved");
        post_data.put("type", "term");
        post_data.put("object_id", term.getInteger("term_id"));
        // status here is the state before the toggle. For a favourited tag being removed, 1 is
        // sent while collection is 0.
        post_data.put("status", status);
        data.put("data", post_data);
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        // Unlike load_data, the envelope is encoded through AppUtils.post_data instead of being
        // sent as plain JSON text.
        OkGo.<JSONObject>post("https://api.comicapp.example/api/user.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(data))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // ajaxing belongs to the page requests: this request never set it.
                        JSONObject res = response.body();
                        if (res.getIntValue("status") == 1) {
                            // The server's reply, with faved_status set to the new state, is
                            // broadcast as follow_update. onMessageEvent then writes that state
                            // onto the row whose button tag matches the reply's object_id.
                            JSONObject message = new JSONObject();
                            res.put("faved_status", collection);
                            message.put("event_type", "follow_update");
                            message.put("data", res);
                            EventBus.getDefault().post(new MessageEvent(message));
                        } else {
                            // Shows the server's error message as a short toast.
                            Toast.makeText(getContext(), res.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        // The earlier state is written back to both the button tag and the adapter
                        // row.
                        tv_collection.setTag(R.id.status, status);
                        mAdapter.collection_change(status, position);
                    }
                });
    }

    /**
     * tipDialog exists only after this runs, so hideProgress is reached only under the same
     * first-page, non-refresh condition that showed it.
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

    private void ajaxstart() {
        this.ajaxing = 1;
        // The dialog appears only for a first page not started by the refresh header, which shows
        // its own indicator.
        if (offset == 0 && refresh == 0) {
            showProgress();
        }
    }

    private void errorstop() {
        // offset is not advanced, so a later load asks for the same page. A failed first page
        // hides the list behind the nodata image and turns off load-more; a failed later page ends
        // load-more with no more data.
        this.ajaxing = 0;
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

    private void nodatastop() {
        // Unlike errorstop, an empty first page also sets nopost, so load_data refuses further
        // pages until a pull resets it.
        this.ajaxing = 0;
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

    private void ajaxstop() {
        // Clears the in-flight flag and settles whichever header, dialog or footer started the
        // load.
        this.ajaxing = 0;
        //首次加载
        if (offset == 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            //首次加载关闭遮罩，下拉关闭刷新头部
            if (refresh == 0) {
                hideProgress();
            } else {
                refreshLayout.finishRefresh(500);
            }
            //如果数据量少，加载一次就不用加载
            if (nopost == 1) {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            //全部数据加载完成
            if (nopost == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(500);
            }
        }
        // Advanced only here: after page 0 succeeds, offset becomes 1 and the next load-more sends
        // page 1.
        offset++;
    }


    private void onRefreshData(JSONArray list) {
        mAdapter.prepend(list);
        // Scrolls back to the top so the refreshed rows are in view.
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore(JSONArray list) {
        mAdapter.append(list);

    }
}
