package com.selvirex.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;

/**
 * Multi-choice list for a dropdown panel. Items are {val, label, selected}; the pick is kept as
 * selected = 0/1 on the item objects themselves, which are shared with the caller's array.
 */
public class TermDropDownAdapter extends BaseAdapter {

    private JSONArray mData = new JSONArray();
    private final Context mContext;
    private LayoutInflater mInflater;

    /**
     * A null array leaves the list empty. Items without "selected" get selected = 0, because the
     * callers read getInteger("selected") on every item of getData().
     */
    public TermDropDownAdapter(Context context, JSONArray data) {
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        for (int i = 0; i < mData.size(); i++) {
            if (mData.getJSONObject(i).getInteger("selected") == null) {
                mData.getJSONObject(i).put("selected", 0);
            }
        }
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    // toggles the item between selected 1 and 0 and redraws the list
    public void setCheckItem(int position) {
        JSONObject item = mData.getJSONObject(position);
        item.put("selected", item.getIntValue("selected") == 1 ? 0 : 1);
        notifyDataSetChanged();
    }

    // deselects every item
    public void clear() {
        for (int i = 0; i < mData.size(); i++) {
            mData.getJSONObject(i).put("selected", 0);
        }
        notifyDataSetChanged();
    }

    /** The items with their current selected flags. */
    public JSONArray getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_term_dropdown, parent, false);
        }
        JSONObject item = mData.getJSONObject(position);
        TextView label = convertView.findViewById(R.id.label);
        TextView check = convertView.findViewById(R.id.check);
        label.setText(item.getString("label"));
        boolean selected = item.getIntValue("selected") == 1;
        label.setTextColor(mContext.getResources().getColor(selected ? R.color.colorTheme : R.color.colorTxt));
        check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
