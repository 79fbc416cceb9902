package com.selvirex.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;

/**
 * Compare list rows: a check box (icon_radio), the product title and a delete button (btn_del,
 * a direct child of the row). Each of the three reports (view, position, product); the pick is
 * kept as selected = 0/1 on the product objects.
 */
public class ProductRatioAdapter extends BaseAdapter {

    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private ProductRatioAdapter.OnItemClickListener mClickListener;

    // data is passed into the constructor
    public ProductRatioAdapter(Context context, JSONArray data) {
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        this.mInflater = LayoutInflater.from(context);
    }

    // toggles the product between picked and not picked and redraws the list
    public void setCheckItem(int position) {
        JSONObject item = mData.getJSONObject(position);
        item.put("selected", item.getIntValue("selected") == 1 ? 0 : 1);
        notifyDataSetChanged();
    }

    /** The picked products, in list order. */
    public JSONArray getSelected() {
        JSONArray selected = new JSONArray();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.getJSONObject(i).getIntValue("selected") == 1) {
                selected.add(mData.getJSONObject(i));
            }
        }
        return selected;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_product_ratio, parent, false);
        } else if (convertView.findViewById(R.id.title) == null) {
            // The delete handler emptied this row: it stays empty.
            return convertView;
        }
        final JSONObject item = mData.getJSONObject(position);
        final CheckBox icon_radio = convertView.findViewById(R.id.icon_radio);
        final TextView title = convertView.findViewById(R.id.title);
        final TextView btn_del = convertView.findViewById(R.id.btn_del);

        title.setText(item.getString("post_title"));
        icon_radio.setChecked(item.getIntValue("selected") == 1);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(view, position, item);
            }
        };
        icon_radio.setOnClickListener(listener);
        title.setOnClickListener(listener);
        btn_del.setOnClickListener(listener);
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject item);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(ProductRatioAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
