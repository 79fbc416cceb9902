/*
 * Shows a read-only list of grouped name and value pairs taken from a JSON string passed in the
 * parameter argument. onCreate parses that string once into a JSONArray. onCreateView binds the
 * layout, adds a back button and a title, then builds one titled section for each array element,
 * with one row for each entry of its data array.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MetaFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.post_content) LinearLayout post_content;
    private JSONArray parameter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or no parameter key, parameter stays null and the screen shows only
        // its top bar.
        Bundle arg = getArguments();
        if (arg != null) {
            if(arg.containsKey("parameter")){
                this.parameter = JSON.parseArray(arg.getString("parameter"));
            }
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.meta_fragment, null);
        ButterKnife.bind(this, root);
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()),0,0);
        initTopBar();
        initGroupListView();
        return root;
    }
    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.setTitle("全部参数");
    }
    private void initGroupListView() {
        if (this.parameter==null){
            return;
        }else{
            // Example: [{"title":"A","data":[{"name":"n","value":"v"}]}] yields one section titled
            // A holding one row that shows n and v; an element without data gets a titled section
            // with no rows.
            for(int i=0;i<this.parameter.size();i++) {
                View section = View.inflate(getContext(), R.layout.hot_brands_normal,null);
                LinearLayout rows = section.findViewById(R.id.item_hotbrand);
                final TextView section_title = section.findViewById(R.id.section_title);
                section_title.setText(this.parameter.getJSONObject(i).getString("title"));
                JSONArray data = this.parameter.getJSONObject(i).getJSONArray("data");
                if (data!=null){
                    for(int k=0;k<data.size();k++){
                        View row = View.inflate(getContext(), R.layout.meta_item,null);
                        TextView meta_title = row.findViewById(R.id.meta_title);
                        TextView meta_value = row.findViewById(R.id.meta_value);
                        meta_title.setText(data.getJSONObject(k).getString("name"));
                        meta_value.setText(data.getJSONObject(k).getString("value"));
                        rows.addView(row);
                    }
                }
                // Sections are appended in array order, so the displayed order follows the JSON.
                post_content.addView(section);
            }
        }
    }
}
