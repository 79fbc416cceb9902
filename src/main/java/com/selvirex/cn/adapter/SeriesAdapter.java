package com.selvirex.cn.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;

/**
 * Series of one brand, one section per series: the series title, then a chip per sub-series.
 * Items are {val, title, selected, data:[{term_id, name, selected}]}; picks are kept as
 * selected = 0/1 on these objects. A title tap reports (section_title, position, series), a chip
 * tap reports (text chip, position, sub-series); the listener then calls update_parent or
 * update_filter.
 */
public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.RecyclerViewHolder> {

    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private final Context mContext;
    private SeriesAdapter.OnItemClickListener mClickListener;

    // data is passed into the constructor
    public SeriesAdapter(Context context, JSONArray data) {
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_series, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        holder.section_title.setText(item.getString("title"));
        set_parent_status(holder.section_title, item.getIntValue("selected"));
        holder.section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.section_title, holder.getLayoutPosition(), item);
            }
        });

        // a recycled section still holds the chips of its previous series
        holder.series_items.removeAllViews();
        JSONArray data = item.getJSONArray("data");
        for (int i = 0; data != null && i < data.size(); i++) {
            final JSONObject sub = data.getJSONObject(i);
            final QMUIRoundButton chip = (QMUIRoundButton) mInflater.inflate(R.layout.item_series_text, holder.series_items, false);
            chip.setText(sub.getString("name"));
            // update_filter finds the sub-series through this tag
            chip.setTag(sub);
            set_status(chip, sub.getIntValue("selected"));
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(chip, holder.getLayoutPosition(), sub);
                }
            });
            holder.series_items.addView(chip);
        }
    }

    /** Toggles the series at position; view is its section_title. */
    public void update_parent(View view, int position) {
        JSONObject item = mData.getJSONObject(position);
        int selected = item.getIntValue("selected") == 1 ? 0 : 1;
        item.put("selected", selected);
        set_parent_status((TextView) view, selected);
    }

    /** Toggles the sub-series of a chip made in onBindViewHolder. */
    public void update_filter(View view) {
        JSONObject sub = (JSONObject) view.getTag();
        int selected = sub.getIntValue("selected") == 1 ? 0 : 1;
        sub.put("selected", selected);
        set_status((QMUIRoundButton) view, selected);
    }

    /** Deselects every series and sub-series of terms and shows them. */
    public void clear_filter(JSONArray terms) {
        for (int i = 0; i < terms.size(); i++) {
            JSONObject item = terms.getJSONObject(i);
            item.put("selected", 0);
            JSONArray data = item.getJSONArray("data");
            for (int j = 0; data != null && j < data.size(); j++) {
                data.getJSONObject(j).put("selected", 0);
            }
        }
        mData = new JSONArray();
        mData.fluentAddAll(terms);
        notifyDataSetChanged();
    }

    /** The series with their current selected flags. */
    public JSONArray getData() {
        return mData;
    }

    private void set_parent_status(TextView title, int selected) {
        title.setTextColor(mContext.getResources().getColor(selected == 1 ? R.color.colorTheme : R.color.colorTxt));
    }

    private void set_status(QMUIRoundButton chip, int selected) {
        int color = mContext.getResources().getColor(selected == 1 ? R.color.colorTheme : R.color.colorTxt);
        int stroke = mContext.getResources().getColor(selected == 1 ? R.color.colorTheme : R.color.colordis);
        chip.setTextColor(color);
        ((QMUIRoundButtonDrawable) chip.getBackground()).setStrokeData(1, ColorStateList.valueOf(stroke));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView section_title;
        private QMUIFloatLayout series_items;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            section_title = itemView.findViewById(R.id.section_title);
            series_items = itemView.findViewById(R.id.series_items);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject item);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(SeriesAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
