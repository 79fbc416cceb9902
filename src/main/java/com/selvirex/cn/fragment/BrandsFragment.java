/*
 * Lists brands read from the locally stored "setting" data, with no network call, and has a
 * WaveSideBar index that scrolls the list. Taps on a row's views go to filtered product screens.
 * onCreateView calls setRefreshHeader, which installs the layout manager, adapter and side bar
 * listener before it calls load_data, so the data goes into a ready adapter. load_data also fills
 * indexkeys, which the side bar listener reads to map a picked key to a row. The three product
 * helpers each build a filter JSON with cat and meta entries and open ProductFilterFragment with
 * it as a string, together with cat and title arguments.
 */
package com.selvirex.cn.fragment;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.BrandsAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class BrandsFragment extends BaseFragment {
    private BrandsAdapter mAdapter;
    /**
     * The hotbrands key list; load_data sets it only when brands exist. Its order maps a side bar
     * item to a row position.
     */
    private JSONArray indexkeys;
    private QMUITipDialog tipDialog;



    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;


    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;


    @BindView(R.id.emptyView)
    ConstraintLayout mEmptyView;

    @BindView(R.id.nodata)
    ImageView nodata;

    @BindView(R.id.side_bar)
    WaveSideBar sideBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.brands_fragment, null);
        ButterKnife.bind(this, root);

        setRefreshHeader();


        return root;
    }

    private void load_data() {

        JSONObject setting= AppUtils.get_prefs_data("setting");

        JSONArray lists = new JSONArray();

        // Without a hotbrands entry, lists stays the empty array and the nodata image is shown.
        if(setting.containsKey("hotbrands")){
            lists = setting.getJSONObject("hotbrands").getJSONArray("brands");
        }


        if(lists.size()==0){
            mRecyclerView.setVisibility(GONE);
            nodata.setVisibility(VISIBLE);
        }else{

            indexkeys = setting.getJSONObject("hotbrands").getJSONArray("key");

            // Joining with commas and splitting again turns the JSON array into a String array:
            // ["A","B"] gives "A,B" and then {"A","B"}. A key that itself contains a comma becomes
            // two items.
            String[] indexItems = TextUtils.join(",", indexkeys).split(",");


            sideBar.setIndexItems(indexItems);
            // With lazy respond off, the listener fires while the finger moves across the bar, not
            // only when it is released.
            sideBar.setLazyRespond(false);

            nodata.setVisibility(GONE);
            // The adapter was created empty just before, so the stored brands make up the whole
            // list.
            mAdapter.prepend(lists);
            mRecyclerView.setVisibility(VISIBLE);
        }



    }

    private void setRefreshHeader(){

        // Pure scroll mode keeps only the overscroll effect: there is no pull-to-refresh or
        // load-more, since the data comes from local storage.
        refreshLayout.setEnablePureScrollMode(true);


        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });


        mAdapter = new BrandsAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new BrandsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject item) {
                switch (view.getId()) {
                    // The filter button opens the generic header fragment in its Filter frame, not
                    // a product list.
                    case R.id.btn_filter:



                        Bundle bundle = new Bundle();
                        bundle.putString("frame","Filter");
                        bundle.putString("title","更多筛选");
                        QMUIFragment fragment= new CommonHeaderFragment();
                        fragment.setArguments(bundle);
                        startFragment(fragment);


                        break;
                    case R.id.tag:
                        toProductOptionFilter(item);

                        break;
                    case R.id.item_follow:
                        toProductFilter(item);


                        break;
                    case R.id.hotbrand_logo:


                        toProductTagFilter(item);

                        break;
                }
            }
        });


        mRecyclerView.setAdapter(mAdapter);


        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String item) {
                Log.d("WaveSideBar", item);

                // The key's position in indexkeys is used as the row position, so row i must
                // belong to key i: with keys A, B, C, picking B scrolls to row 1. The loop does
                // not break, so a key listed twice scrolls to its last match.
                for (int i = 0; i < indexkeys.size(); i++) {
                    if(item.equals(indexkeys.getString(i))){

                        mRecyclerView.scrollToPosition(i);
                    }

                }

            }
        });


        // Runs last, once the adapter and the side bar listener exist, because load_data fills
        // both.
        load_data();




    }

    private void toProductOptionFilter(JSONObject item) {
        Bundle bundle = new Bundle();
        JSONObject filter = new JSONObject();
        JSONArray cat = new JSONArray();
        JSONObject meta = new JSONObject();
        JSONArray values = new JSONArray();
        values.add(item.getString("name"));
        // The item's type becomes the meta key, with its name as the one value. An item with type
        // color and name red gives {"cat":[],"meta":{"color":["red"]}}, with cat 0 in the bundle.
        meta.put(item.getString("type"),values);

        bundle.putInt("cat",0);
        filter.put("cat",cat);
        filter.put("meta",meta);



        console_debug(filter);

        bundle.putString("filter",filter.toString());
        bundle.putString("title",item.getString("name"));

        QMUIFragment fragment= new ProductFilterFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    private void toProductFilter(JSONObject item) {

        Bundle bundle = new Bundle();
        JSONObject filter = new JSONObject();
        JSONArray cat = new JSONArray();
        JSONObject meta = new JSONObject();


        // The term_id goes both into the cat array and into the bundle's cat int: term_id 12 gives
        // cat [12] in the filter and cat 12 in the bundle.
        cat.add(item.getInteger("term_id"));

        bundle.putInt("cat",item.getInteger("term_id"));
        filter.put("cat",cat);
        filter.put("meta",meta);

        console_debug(filter);


        bundle.putString("filter",filter.toString());
        bundle.putString("title",item.getString("name"));

        QMUIFragment fragment= new ProductFilterFragment();
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    private void toProductTagFilter(JSONObject item) {
        Bundle bundle = new Bundle();
        JSONObject filter = new JSONObject();
        JSONArray cat = new JSONArray();
        JSONObject meta = new JSONObject();

        bundle.putInt("cat",0);
        filter.put("cat",cat);
        filter.put("meta",meta);
        // The whole brand item is passed under tag, with an empty cat array, empty meta and bundle
        // cat 0.
        filter.put("tag",item);

        console_debug(filter);


        bundle.putString("filter",filter.toString());
        bundle.putString("title",item.getString("name"));

        QMUIFragment fragment= new ProductFilterFragment();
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
        tipDialog.dismiss();
    }





}
