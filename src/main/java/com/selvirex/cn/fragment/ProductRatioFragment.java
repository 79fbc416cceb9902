/*
 * Shows a product comparison list loaded from the server, lets the user remove rows or check them,
 * and passes the checked products to VsFragment. onCreateView binds the views first, because
 * initTopBar, initEvent and load_data all use the bound fields. The ajaxing flag is shared by
 * load_data and dofaved, so only one of their requests runs at a time, and each callback clears
 * it. A delete goes through dofaved, and a rejected or failed delete calls load_data, which
 * rebuilds the adapter from the server's list.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.ProductRatioAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ProductRatioFragment extends BaseFragment {

    /**
     * Replaced with a new builder on every request; it holds only the timeouts.
     */
    private OkHttpClient.Builder builder;
    /**
     * Created in showProgress and dismissed in hideProgress; only load_data shows it.
     */
    private QMUITipDialog tipDialog;
    /**
     * Null until the first successful load. Each successful load replaces it, so earlier checks
     * are lost.
     */
    private ProductRatioAdapter ratioAdapter;
    /**
     * 1 while a load_data or dofaved request is in flight, 0 otherwise; both methods return at
     * once when it is 1.
     */
    private int ajaxing=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @BindView(R.id.topbar) QMUITopBarLayout mTopBar;
    @BindView(R.id.item_radio) ListView item_radio;
    @BindView(R.id.btn_add) QMUIRoundButton btn_add;
    @BindView(R.id.btn_submit) QMUIRoundButton btn_submit;
    @Override
    protected View onCreateView() {

        LayoutInflater inflater =  LayoutInflater.from(getActivity());
        View root = inflater.inflate(R.layout.product_ratio_fragment, null);

        ButterKnife.bind(this, root);

        View body = root.findViewById(R.id.body);
        // Top padding equal to the status bar height keeps the body below the status bar.
        body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);

        initTopBar();

        initEvent();

        load_data();

        return root;
    }

    private void initTopBar() {

        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.setTitle("产品对比");

    }

    private void initEvent(){

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                // Opens the header fragment with frame "brands" and the title 选择产品.
                bundle.putString("frame", "brands");
                bundle.putString("title", "选择产品");

                CommonHeaderFragment commonHeaderFragment = new CommonHeaderFragment();
                commonHeaderFragment.setArguments(bundle);
                startFragment(commonHeaderFragment);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submit();
            }
        });

    }

    private void load_data() {

        //防止重复请求
        if (ajaxing == 1) return;
        // Set before the request is built, so a call made while this one runs stops at the guard.
        ajaxing = 1;

        JSONObject user = AppUtils.get_user_info();
        JSONObject pdata = AppUtils.create_post_data(getContext());

        pdata.put("token", user.getString("Token"));

        builder = new OkHttpClient.Builder();
        // Read, write and connect are each capped at 2000 ms, so a slow server ends in onError
        // instead of waiting.
        builder.readTimeout(2000,TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        showProgress();

        OkGo.<JSONObject>post("https://www.shop.example/api/product.vs.list.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(pdata))
                .execute(new JsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {

                        System.out.println(response.body());

                        hideProgress();
                        // Cleared before the status is read. A status other than 1 leaves the old
                        // list in place and shows nothing.
                        ajaxing = 0;

                        JSONObject result = response.body();
                        if (result.getIntValue("status") == 1) {

                            JSONArray result_data = result.getJSONArray("data");
                            // Builds a new adapter from the data array, e.g. three items give
                            // three rows.
                            init_dataview(result_data);

                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);

                        ajaxing = 0;
                        // On error the dialog is dismissed and the list on screen stays as it was.
                        hideProgress();
                    }

                });

    }

    private void init_dataview(JSONArray select_data) {

        System.out.println(select_data);

        ratioAdapter = new ProductRatioAdapter(getContext(),select_data);

        ratioAdapter.setOnItemClickListener(new ProductRatioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position,JSONObject data) {

                switch (view.getId()) {
                    case R.id.btn_del:{
                        // dofaved sends nothing while another request is in flight, so the row
                        // stays until a tap that can be sent.
                        if (ajaxing == 1) break;
                        // a deleted product is no longer picked
                        data.put("selected", 0);

                        // Carries this row's ID with type product_vs and status 1; dofaved sends
                        // them under action add_faved.
                        JSONObject p_data = new JSONObject();
                        p_data.put("type", "product_vs");
                        p_data.put("status", 1);
                        p_data.put("object_id", data.getInteger("ID"));

                        //清空所在行
                        ViewGroup parent = (ViewGroup)view.getParent();
                        // Only the row's views are emptied; the array passed to the adapter is not
                        // changed here.
                        parent.removeAllViews();

                        dofaved(p_data);
                    }
                        break;
                    case R.id.title:
                    case R.id.icon_radio:{
                        // A tap on the title or on the radio icon checks this position through the
                        // adapter.
                        ratioAdapter.setCheckItem(position);
                    }
                        break;
                }

            }
        });

        item_radio.setAdapter(ratioAdapter);

    }

    /**
     * Sends one add_faved change built from type, status and object_id to the user endpoint,
     * without a progress dialog.
     */
    private void dofaved(JSONObject fav) {

        //防止重复请求
        if (ajaxing == 1) return;

        String type = fav.getString("type");
        int status = fav.getIntValue("status");
        ajaxing = 1;

        JSONObject user = AppUtils.get_user_info();
        JSONObject data = new JSONObject();
        JSONObject pdata = AppUtils.create_post_data(getContext());

        pdata.put("token", user.getString("Token"));

        data.put("action", "add_faved");
        data.put("type", type);
        data.put("status", status);
        data.put("object_id", fav.getInteger("object_id"));

        pdata.put("data", data);


        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000,TimeUnit.MILLISECONDS);
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        OkGo.<JSONObject>post("https://www.shop.example/api/user.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(pdata))
                .execute(new JsonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {

                        // Cleared first so that the load_data call below is not stopped by its own
                        // guard.
                        ajaxing = 0;

                        JSONObject result = response.body();
                        // A rejected delete is shown, and the list is loaded again as the server
                        // has it, which brings the row back.
                        if (result.getIntValue("status") != 1) {
                            toast_msg(result.getString("error"));
                            load_data();
                        }

                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);

                        ajaxing = 0;
                        // A network failure also reloads the list, so the emptied row comes back.
                        load_data();
                    }

                });

    }

    private void showProgress() {

        tipDialog= new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();

    }

    private void hideProgress() {

        // Dismisses the dialog from the latest showProgress; only load_data's callbacks reach
        // this, after showProgress has run.
        tipDialog.dismiss();
    }

    private void submit(){

        // 列表尚未加载时没有可选产品
        JSONArray select_data = ratioAdapter == null ? null : ratioAdapter.getSelected();

        // An empty selection, or no adapter yet, shows a prompt instead of opening the comparison.
        if (select_data != null && select_data.size() > 0) {
            Bundle bundle=new Bundle();
            // The checked products reach VsFragment as one JSON string under the key "in".
            bundle.putString("in",select_data.toJSONString());
            VsFragment vsFragment = new VsFragment();
            vsFragment.setArguments(bundle);
            startFragment(vsFragment);
        } else {
            toast_msg("请选择需要对比的产品！");
        }

    }



}
