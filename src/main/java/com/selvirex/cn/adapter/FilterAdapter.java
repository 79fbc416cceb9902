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
 * Filter groups, each a title and a chip per value. Groups are {name, title, data:[{val, label}]}.
 * The picks live in the filter object handed in, which stays the caller's object: tapping a chip
 * of group "material" with val "PVC" puts "PVC" into filter.meta.material (an array of strings),
 * and chips found in the incoming filter.meta show as picked. A chip tap reports (tag chip,
 * position, group); the listener then calls update_filter.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.RecyclerViewHolder> {

    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private final Context mContext;
    private FilterAdapter.OnItemClickListener mClickListener;
    private JSONObject mFilter;

    // groups may be null; filter is kept as is, not copied
    public FilterAdapter(Context context, JSONArray data, JSONObject filter) {
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        this.mFilter = filter;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_filter, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        String name = item.getString("name");
        holder.section_title.setText(item.getString("title"));

        // a recycled group still holds the chips of its previous group
        holder.filter_tags.removeAllViews();
        JSONArray data = item.getJSONArray("data");
        for (int i = 0; data != null && i < data.size(); i++) {
            JSONObject value = data.getJSONObject(i);
            final QMUIRoundButton chip = (QMUIRoundButton) mInflater.inflate(R.layout.tag, holder.filter_tags, false);
            chip.setText(value.getString("label"));
            // update_filter reads the group name and the value from this tag
            JSONObject tag = new JSONObject();
            tag.put("name", name);
            tag.put("val", value.getString("val"));
            chip.setTag(tag);
            set_status(chip, picked(name).contains(tag.getString("val")));
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(chip, holder.getLayoutPosition(), item);
                }
            });
            holder.filter_tags.addView(chip);
        }
    }

    /** Toggles the chip's value in mFilter.meta[group name] and redraws the chip. */
    public void update_filter(View view) {
        JSONObject tag = (JSONObject) view.getTag();
        String name = tag.getString("name");
        String val = tag.getString("val");
        JSONObject meta = mFilter.getJSONObject("meta");
        if (meta == null) {
            meta = new JSONObject();
            mFilter.put("meta", meta);
        }
        JSONArray vals = meta.getJSONArray(name);
        if (vals == null) {
            vals = new JSONArray();
            meta.put(name, vals);
        }
        if (vals.contains(val)) {
            vals.remove(val);
        } else {
            vals.add(val);
        }
        set_status((QMUIRoundButton) view, vals.contains(val));
    }

    /** Deselects every chip: mFilter.meta becomes empty. */
    public void clear_filter() {
        mFilter.put("meta", new JSONObject());
        notifyDataSetChanged();
    }

    /** The filter object with the picks under "meta". */
    public JSONObject getFilter() {
        return mFilter;
    }

    /** Whether a chip of any group is picked. */
    public boolean has_picks() {
        for (int i = 0; i < mData.size(); i++) {
            if (picked(mData.getJSONObject(i).getString("name")).size() > 0) {
                return true;
            }
        }
        return false;
    }

    // the values picked in a group, empty when there are none
    private JSONArray picked(String name) {
        JSONObject meta = mFilter.getJSONObject("meta");
        if (meta == null || meta.getJSONArray(name) == null) {
            return new JSONArray();
        }
        return meta.getJSONArray(name);
    }

    private void set_status(QMUIRoundButton chip, boolean selected) {
        int color = mContext.getResources().getColor(selected ? R.color.colorTheme : R.color.colorTxt);
        int stroke = mContext.getResources().getColor(selected ? R.color.colorTheme : R.color.colordis);
        chip.setTextColor(color);
        ((QMUIRoundButtonDrawable) chip.getBackground()).setStrokeData(1, ColorStateList.valueOf(stroke));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void prepend(JSONArray items) {
        mData = new JSONArray();
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView section_title;
        private QMUIFloatLayout filter_tags;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            section_title = itemView.findViewById(R.id.section_title);
            filter_tags = itemView.findViewById(R.id.filter_tags);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject item);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(FilterAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
