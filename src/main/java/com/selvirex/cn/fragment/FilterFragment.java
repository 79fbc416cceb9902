/*
 * Lets the user pick product filter tags and open a filtered product list. onCreateView binds the
 * views. setRefreshHeader then puts the refresh layout in pure scroll mode, builds the
 * FilterAdapter around the filter object and fills it from the filter groups saved under
 * "setting". initEvent wires the clear and show-list buttons. The filter field holds the current
 * selection: tag taps replace it with the adapter's getFilter result, clear resets it and the
 * adapter, and the show-list button passes it on as a JSON string.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.FilterAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class FilterFragment extends BaseFragment {
  @BindView(R.id.emptyView)
  ConstraintLayout mEmptyView;

  @BindView(R.id.recyclerView)
  RecyclerView mRecyclerView;

  @BindView(R.id.refreshLayout)
  RefreshLayout refreshLayout;

  @BindView(R.id.nodata)
  ImageView nodata;

  @BindView(R.id.clear)
  TextView clear;

  @BindView(R.id.toList)
  TextView toList;

  private FilterAdapter mAdapter;
  private QMUITipDialog tipDialog;
  /**
   * The current tag selection. It is created in the constructor so that it exists before the
   * adapter is built with it.
   */
  private JSONObject filter;

  public FilterFragment() {
    filter  = new JSONObject();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected View onCreateView() {
    View root = LayoutInflater.from(getActivity()).inflate(R.layout.fliter_fragment, null);
    ButterKnife.bind(this, root);
    setRefreshHeader();
    initEvent();
    return root;
  }

  private void initEvent(){
    toList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The selection goes to ProductFilterFragment as a JSON string under the "filter"
        // argument.
        System.out.println(filter);
        Bundle bundle = new Bundle();
        bundle.putString("filter",filter.toJSONString());
        ProductFilterFragment fragment = new ProductFilterFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
      }
    });

    clear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Replaces the field with a new empty object; the next tag tap reassigns it from the
        // adapter through getFilter.
        filter  = new JSONObject();
        mAdapter.clear_filter();
        System.out.println(filter);
      }
    });
  }

  // Fills the list with the filter groups stored in the "setting" preferences
  private void load_data(){
    // setting is used without a null check. A missing "filter" key leaves an empty array, which
    // shows the no-data image.
    JSONObject setting = AppUtils.get_prefs_data("setting");

    JSONArray filtersdata = new JSONArray();
    if (setting.containsKey("filter")){
      filtersdata = setting.getJSONArray("filter");
    }

    if (filtersdata.size()==0){
      mRecyclerView.setVisibility(View.GONE);
      nodata.setVisibility(View.VISIBLE);
    }else{
      nodata.setVisibility(View.GONE);
      // The list is loaded only once, from the stored settings, because pure scroll mode offers no
      // refresh.
      mAdapter.prepend(filtersdata);
      mRecyclerView.setVisibility(View.VISIBLE);
    }
  }

  private void setRefreshHeader() {
    // Pure scroll mode keeps the layout's overscroll effect but turns off refresh and load-more.
    refreshLayout.setEnablePureScrollMode(true);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
      @Override
      public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    });
    // The adapter is built with the current filter object. After each tag tap, getFilter brings
    // the adapter's selection back into the field.
    mAdapter = new FilterAdapter(getContext(), null,filter);
    mAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position, JSONObject data) {
        // Only taps on a tag view change the selection. Other clicks on an item are ignored.
        if(view.getId()==R.id.tag){
          mAdapter.update_filter(view);
          filter = mAdapter.getFilter();
        }
      }
    });
    mRecyclerView.setAdapter(mAdapter);
    load_data();
  }

  private void toTagDetial(JSONObject term){
    // Opens TagDetialFragment with the given term as a JSON string under "term".
    Bundle bundle = new Bundle();
    bundle.putString("term",term.toString());
    TagDetialFragment tagdetialFragment = new TagDetialFragment();
    tagdetialFragment.setArguments(bundle);
    startFragment(tagdetialFragment);
  }

  private void showProgress() {
    // The dialog is kept in tipDialog so hideProgress can dismiss the same instance. hideProgress
    // therefore needs showProgress to have run first, or tipDialog is null.
    tipDialog = new QMUITipDialog.Builder(getContext())
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在加载")
            .create();
    tipDialog.show();
  }

  private void hideProgress() {
    tipDialog.dismiss();
  }
}
