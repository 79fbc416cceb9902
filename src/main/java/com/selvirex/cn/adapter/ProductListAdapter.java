/*
 * Fills a grid of product cells from a JSON array owned by the adapter. Each bind sets the title
 * and cover, derives the price line from the first entry of meta.prices, and attaches a whole-cell
 * click handler. prepend replaces the array and append extends it; both then redraw every cell.
 */
package com.selvirex.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;

/**
 * Product grid cell: cover (img), post_title and, when the product has one, the first price of
 * meta.prices. The whole cell reports (itemView, position, product).
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.RecyclerViewHolder> {

    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private ProductListAdapter.OnItemClickListener mClickListener;

    // data is passed into the constructor
    public ProductListAdapter(Context context, JSONArray data) {
        // A null array gives an empty grid.
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_product_list, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        holder.post_title.setText(item.getString("post_title"));
        // loadimg shows while the cover loads and again if loading fails.
        Picasso.get().load(item.getString("img")).placeholder(R.mipmap.loadimg).error(R.mipmap.loadimg).into(holder.img);

        // An empty price ("" means no price yet) hides the line, as does a product without prices.
        String price = "";
        JSONObject meta = item.getJSONObject("meta");
        // The checks run left to right, so meta and prices are never read when absent. Only index
        // 0 is used: for prices [{price:"99"},{price:"120"}] the cell shows "99".
        if (meta != null && meta.getJSONArray("prices") != null && meta.getJSONArray("prices").size() > 0) {
            price = meta.getJSONArray("prices").getJSONObject(0).getString("price");
        }
        // null covers a first entry that has no price key.
        if (price == null || price.isEmpty()) {
            holder.price.setVisibility(View.GONE);
        } else {
            holder.price.setText(price);
            // VISIBLE is set explicitly because a reused holder may have been hidden by an earlier
            // product without a price.
            holder.price.setVisibility(View.VISIBLE);
        }

        // Set on every bind since holders are reused; item is the product bound now, and
        // getLayoutPosition is read at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Drops the current products and shows items instead.
     */
    public void prepend(JSONArray items) {
        mData = new JSONArray();
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adds items after the existing cells and rebinds all of them.
     */
    public void append(JSONArray items) {
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private QMUIRadiusImageView img;
        private TextView post_title;
        private TextView price;

        /**
         * The three views are looked up once per inflated cell, not on each bind.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            post_title = itemView.findViewById(R.id.post_title);
            price = itemView.findViewById(R.id.price);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject item);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(ProductListAdapter.OnItemClickListener itemClickListener) {
        // Each cell's click handler calls this listener directly.
        this.mClickListener = itemClickListener;
    }
}
