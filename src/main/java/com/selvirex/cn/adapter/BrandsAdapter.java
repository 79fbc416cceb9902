/*
 * Turns the brand rows into one RecyclerView list built from two layouts. getItemViewType reads
 * each row's type, and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * fills either the hot layout with logo views and option chips, or a letter layout with brand
 * rows. Every child view is inflated anew on each bind and gets its own click handler. bind_brand
 * fills the name and logo of both logo views and brand rows. The rows array belongs to the
 * adapter; prepend replaces it and redraws.
 */
package com.selvirex.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.squareup.picasso.Picasso;

/**
 * The brands page, one position per row of setting.hotbrands.brands (so row i matches
 * hotbrands.key[i]). The row of type "hot" shows the hot brand logos, the option chips and the
 * more-filters button; every other row is a letter with its brands.
 * Clicks report: hotbrand_logo with the brand, tag with the option {type, name}, btn_filter with
 * the row, and item_follow with the brand {term_id, name, image}.
 */
public class BrandsAdapter extends RecyclerView.Adapter<BrandsAdapter.RecyclerViewHolder> {

    /**
     * View-type codes. getItemViewType, onCreateViewHolder and the bind branch must agree on them,
     * because which holder fields are null depends on the layout inflated.
     */
    private static final int TYPE_LETTER = 0;
    private static final int TYPE_HOT = 1;

    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private BrandsAdapter.OnItemClickListener mClickListener;

    // data is passed into the constructor
    public BrandsAdapter(Context context, JSONArray data) {
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Only a type of exactly "hot" picks the hot layout; a missing or any other type, for
        // example "A", gives a letter row.
        return "hot".equals(mData.getJSONObject(position).getString("type")) ? TYPE_HOT : TYPE_LETTER;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int resource = viewType == TYPE_HOT ? R.layout.item_brands_hot : R.layout.hot_brands_normal;
        View view = mInflater.inflate(resource, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        // Both layouts hold section_title, so it is filled before the branch.
        holder.section_title.setText(item.getString("title"));

        if (getItemViewType(position) == TYPE_HOT) {
            // recycled rows still hold the views of their previous bind
            holder.hot_logos.removeAllViews();
            holder.hot_options.removeAllViews();

            JSONArray hot = item.getJSONArray("hot");
            // A missing hot array counts as empty: the null check stops the loop before the first
            // get.
            for (int i = 0; hot != null && i < hot.size(); i++) {
                final JSONObject brand = hot.getJSONObject(i);
                // Inflated against the container for its layout params but not attached, so the
                // addView below attaches it exactly once.
                final View logo = mInflater.inflate(R.layout.item_brands_logo, holder.hot_logos, false);
                bind_brand(logo, brand);
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // brand and logo are final per iteration, so each handler reports its own
                        // brand rather than the last one of the loop.
                        mClickListener.onItemClick(logo, holder.getLayoutPosition(), brand);
                    }
                });
                holder.hot_logos.addView(logo);
            }

            JSONArray options = item.getJSONArray("options");
            // As with hot, a missing options array yields no chips.
            for (int i = 0; options != null && i < options.size(); i++) {
                final JSONObject option = options.getJSONObject(i);
                // The cast requires the tag layout's root to be a QMUIRoundButton.
                final QMUIRoundButton tag = (QMUIRoundButton) mInflater.inflate(R.layout.tag, holder.hot_options, false);
                tag.setText(option.getString("name"));
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mClickListener.onItemClick(tag, holder.getLayoutPosition(), option);
                    }
                });
                holder.hot_options.addView(tag);
            }

            // Reports the whole hot row item, so the receiver gets that row's hot and options
            // arrays along with it.
            holder.btn_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.btn_filter, holder.getLayoutPosition(), item);
                }
            });
        } else {
            // A letter row clears only item_hotbrand; the hot-only containers are null in this
            // layout.
            holder.item_hotbrand.removeAllViews();
            JSONArray brands = item.getJSONArray("brands");
            for (int i = 0; brands != null && i < brands.size(); i++) {
                final JSONObject brand = brands.getJSONObject(i);
                final View row = mInflater.inflate(R.layout.item_brands_brand, holder.item_hotbrand, false);
                bind_brand(row, brand);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mClickListener.onItemClick(row, holder.getLayoutPosition(), brand);
                    }
                });
                holder.item_hotbrand.addView(row);
            }
        }
    }

    // logo and name of a brand view
    private void bind_brand(View view, JSONObject brand) {
        ((TextView) view.findViewById(R.id.name)).setText(brand.getString("name"));
        QMUIRadiusImageView logo = view.findViewById(R.id.logo);
        // The logo loads through Picasso with loadimg as the placeholder and the error image.
        Picasso.get().load(brand.getString("image")).placeholder(R.mipmap.loadimg).error(R.mipmap.loadimg).into(logo);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces all rows with items and redraws; position i still indexes row i of the new array.
     */
    public void prepend(JSONArray items) {
        mData = new JSONArray();
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    /**
     * Fields absent from the row's layout stay null: the hot row has no item_hotbrand, a letter
     * row has no hot_logos, hot_options or btn_filter.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView section_title;
        private LinearLayout item_hotbrand;
        private QMUIFloatLayout hot_logos;
        private QMUIFloatLayout hot_options;
        private QMUIRoundButton btn_filter;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            section_title = itemView.findViewById(R.id.section_title);
            item_hotbrand = itemView.findViewById(R.id.item_hotbrand);
            hot_logos = itemView.findViewById(R.id.hot_logos);
            hot_options = itemView.findViewById(R.id.hot_options);
            btn_filter = itemView.findViewById(R.id.btn_filter);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject item);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(BrandsAdapter.OnItemClickListener itemClickListener) {
        // Every click handler above calls this listener directly on each tap.
        this.mClickListener = itemClickListener;
    }
}
