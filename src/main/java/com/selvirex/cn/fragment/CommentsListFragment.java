/*
 * Shows a paged list of comments fetched from the server, with pull-to-refresh, load-more and
 * search. onCreateView binds the views, installs the refresh and load-more listeners and starts an
 * automatic refresh. Each of these paths, and a search event from the event bus, ends in
 * load_data, which posts one page request. The fields ajaxing, nopost and offset are shared state:
 * ajaxing blocks overlapping requests, nopost marks the last page, and offset is the next page
 * number, advanced only by ajaxstop after a successful page. The response callbacks finish through
 * ajaxstop, nodatastop or errorstop, which reset ajaxing and update the list, the no-data image
 * and the refresh footer.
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
import com.lzy.okgo.request.PostRequest;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.CommentsListsAdapter;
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

public class CommentsListFragment extends BaseFragment {
  @BindView(R.id.emptyView)
  ConstraintLayout mEmptyView;

  @BindView(R.id.recyclerView)
  RecyclerView mRecyclerView;

  @BindView(R.id.refreshLayout)
  RefreshLayout refreshLayout;

  @BindView(R.id.nodata)
  ImageView nodata;

  private OkHttpClient.Builder builder;
  private CommentsListsAdapter mAdapter;
  private QMUITipDialog tipDialog;
  private JSONObject term;
  /**
   * Set to 1 while a request is in flight. load_data does nothing until one of the stop methods
   * sets it back to 0.
   */
  private int ajaxing = 0;
  /**
   * Page size sent with each request. A reply shorter than this is taken as the last page.
   */
  private int pagesize = 20;
  /**
   * Page number sent as "page". At 0 a reply fills the list; higher values append to it.
   */
  private int offset = 0;
  /**
   * Set to 1 once the last page is reached. It blocks load_data until a refresh or a search resets
   * it.
   */
  private int nopost = 0;
  private int cat = 0;
  /**
   * Set to 1 for loads started by pull-to-refresh. ajaxstart shows the progress dialog only when
   * it is 0 on the first page. The stop methods use it to choose between closing that dialog and
   * finishing the refresh header.
   */
  private int refresh = 1;
  private int is_collection = 0;
  private String keyword = "";
  /**
   * Author id sent with each page request. It stays 0 unless the "author" argument supplies one.
   */
  private int author = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null && arguments.containsKey("author")) {
      author = arguments.getInt("author");
    }

    // Paired with the unregister in onDestroy, so the bus drops this fragment when it is
    // destroyed.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    JSONObject data = event.message;

    // Events of any other event_type are ignored.
    if (data.getString("event_type").equals("search")) {
      keyword = data.getString("key");
      // Paging is reset so the search starts again at page 0, even after the last page was
      // reached. A request still running is for the old keyword, so it is cancelled, with its
      // load-more footer.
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
    Bundle arguments = getArguments();
    System.out.println(arguments);
    // keyword has to be set before autoRefresh below, because the refresh it starts calls
    // load_data, which sends the keyword.
    if (arguments != null) {
      if (arguments.containsKey("key")) {
        keyword = arguments.getString("key");
      }
      if (arguments.containsKey("is_collection")) {
        is_collection = arguments.getInt("is_collection");
      }
    }
    setRefreshHeader();
    // Fires the OnRefreshListener installed by setRefreshHeader, which loads page 0. That is why
    // setRefreshHeader runs first.
    refreshLayout.autoRefresh();
    return root;
  }

  // Requests the next page of comments unless a request is running or all pages are loaded
  private void load_data(){
    if (ajaxing != 1 && nopost != 1) {
      JSONObject userdata = AppUtils.get_user_info();

      // A new term is built on each call, so the request carries the current offset and keyword.
      JSONObject term = new JSONObject();
      term.put("cat",cat);
      term.put("page",offset);
      term.put("pagesize",pagesize);
      term.put("author",author);
      if (!keyword.isEmpty()) {
        term.put("key",keyword);
      }

      JSONObject params = AppUtils.create_post_data(getContext());
      params.put("token",userdata.getString("Token"));
      params.put("data",term);

      // A new client is built for each request with 2000 ms read, write and connect limits. A
      // stalled connection fails within these limits and reaches onError, which resets ajaxing.
      builder = new OkHttpClient.Builder();
      builder.readTimeout(2000, TimeUnit.MILLISECONDS);
      builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
      builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

      // The data is logged without the envelope, which holds the user's token.
      System.out.println(term);
      console_debug(term);

      // ajaxing is set before the request is sent, so a refresh or load-more that arrives
      // meanwhile is ignored by the check at the top.
      ajaxstart();

      // Tagged with this fragment so the search handler can cancel it with cancelTag.
      OkGo.<JSONObject>post("https://www.app.example/api/user.comments.php")
              .tag(this)
              .client(builder.build())
              .upString(AppUtils.post_data(params))
              .execute(new JsonCallback<JSONObject>() {
                @Override
                public void onSuccess(Response<JSONObject> response) {
                  console_debug(response.body());
                  JSONObject res = response.body();

                  // Any status other than 1 is handled like an empty result: the list is hidden on
                  // the first page, or load-more ends with no more data.
                  if (res.getIntValue("status")==1){
                    JSONArray list = res.getJSONArray("data");
                    System.out.println(list.size());
                    // For example, 7 items with pagesize 20 marks the last page. Exactly 20 leaves
                    // nopost at 0, so one more request is made; if it returns an empty list, that
                    // list is appended and ajaxstop then ends load-more with no more data.
                    if (list.size()<pagesize){
                      nopost = 1;
                    }
                    // Later pages are appended. A first page is added only when it has items; an
                    // empty one is no data, as another status is.
                    if (offset > 0) {
                      onLoadMore(list);
                    } else if (offset == 0) {
                      if (list.size()>0){
                        onRefreshData(list);
                      } else {
                        nodatastop();
                        // Returning before ajaxstop keeps offset at 0, so the empty first page is
                        // not counted.
                        return;
                      }
                    }
                    ajaxstop();
                  }else{
                    nodatastop();
                  }
                }

                @Override
                public void onError(Response<JSONObject> response) {
                  // Network or parse failures go through errorstop, which leaves offset and nopost
                  // unchanged.
                  errorstop();
                }
              });
    }
  }

  private void setRefreshHeader() {
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(final RefreshLayout refreshLayout) {
        // Going back to page 0 and clearing the no-more-data footer lets load_data run and
        // load-more work again.
        offset = 0;
        nopost = 0;
        refresh = 1;
        refreshLayout.setNoMoreData(false);
        load_data();
      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(final RefreshLayout refreshLayout) {
        // Skipped after the last page. ajaxing is still checked inside load_data.
        if (nopost==0){
          load_data();
        }
      }
    });

    // Items get full width and wrapped height whenever their views carry no layout params of their
    // own.
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
      @Override
      public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    });
    // The adapter starts with no data. Pages are added later through prepend and append.
    mAdapter = new CommentsListsAdapter(getContext(), null);
    mAdapter.setOnItemClickListener(new CommentsListsAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position, JSONObject data) {
        // The tapped item's JSON goes to a new PostDetialFragment as a string under "post".
        Bundle bundle = new Bundle();
        bundle.putString("post",data.toString());
        PostDetialFragment postDetialFragment = new PostDetialFragment();
        postDetialFragment.setArguments(bundle);
        startFragment(postDetialFragment);
      }
    });
    mRecyclerView.setAdapter(mAdapter);
  }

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

  private void ajaxstart(){
    ajaxing = 1;
    // The dialog is shown only for a first page that pull-to-refresh did not start, because the
    // refresh header already shows progress in that case.
    if (offset==0&&refresh == 0){
      showProgress();
    }
  }

  private void errorstop(){
    // Unlike nodatastop, this leaves nopost as it was, so a later refresh can retry. On the first
    // page the list is swapped for the no-data image, and the refresh header closes after 500 ms.
    ajaxing = 0;
    if (offset==0){
      mRecyclerView.setVisibility(View.GONE);
      nodata.setVisibility(View.VISIBLE);
      refreshLayout.setNoMoreData(true);
      if (refresh == 1){
        refreshLayout.finishRefresh(500);
      }
    }else {
      refreshLayout.finishLoadMoreWithNoMoreData();
    }
  }

  private void nodatastop(){
    ajaxing = 0;
    // An empty or failed first page marks the last page, so load-more stays off until a refresh or
    // a search.
    if (offset==0){
      nopost = 1;
      mRecyclerView.setVisibility(View.GONE);
      nodata.setVisibility(View.VISIBLE);
      refreshLayout.setNoMoreData(true);
      if (refresh == 1){
        refreshLayout.finishRefresh(500);
      }
    }else {
      refreshLayout.finishLoadMoreWithNoMoreData();
    }
  }

  /**
   * Runs only after a successful page. It closes whichever progress indicator the request used and
   * shows the list on page 0. It then advances offset, so after page 0 succeeds offset is 1 and
   * the next load_data appends page 1.
   */
  private void ajaxstop(){
    ajaxing = 0;
    if (offset==0){
      mRecyclerView.setVisibility(View.VISIBLE);
      nodata.setVisibility(View.GONE);
      if (refresh == 0){
        hideProgress();
      }else{
        refreshLayout.finishRefresh(500);
      }
      if (nopost==1){
        refreshLayout.setNoMoreData(true);
      }
    }else {
      if (nopost==1){
        refreshLayout.finishLoadMoreWithNoMoreData();
      }else {
        refreshLayout.finishLoadMore(500);
      }
    }
    offset++;
  }

  private void onRefreshData(JSONArray data) {
    // Scrolls back to the top so the new first page is in view.
    mAdapter.prepend(data);
    mRecyclerView.scrollToPosition(0);
  }

  private void onLoadMore(JSONArray data) {
    // Later pages go to the end of the list.
    mAdapter.append(data);
  }
}
