/*
 * Shows a flat list of posts from one JSONArray of JSONObject rows, each row a cover image loaded
 * through Picasso together with its post_title. The list methods edit mData and send the matching
 * RecyclerView notification, and a tap anywhere on a row calls onItemClick with the row view, its
 * current layout position and the bound post.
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
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;

public class WallpaperListAdapter extends RecyclerView.Adapter<WallpaperListAdapter.RecyclerViewHolder> {

    /**
     * Post rows held by the adapter; element references are copied in, so the JSONObjects are
     * shared with the caller.
     */
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private final Context mContext;
    private WallpaperListAdapter.OnItemClickListener mClickListener;
    private WallpaperListAdapter.OnItemLongClickListener mLongClickListener;

    private int screenwidth;

    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;

    // data is passed into the constructor
    public WallpaperListAdapter(Context context, JSONArray data) {
        // A null array leaves the list empty instead of failing.
        if(data!=null){
            this.mData.fluentAddAll(data);
        }

        this.mContext = context;

        this.screenwidth = QMUIDisplayHelper.getScreenWidth(this.mContext);

        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears in place and refills, then redraws every row; null gives an empty list.
     */
    public void setData(JSONArray data) {
        this.mData.clear();
        if(data!=null) {
            this.mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * index must lie in 0..size-1; later rows move up one place.
     */
    public void remove(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
    }


    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same cover layout is used for every row, whatever cover_mod says.
        View view = mInflater.inflate(R.layout.hot_cover_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        holder.coment_title1.setText(item.getString("post_title"));
        // No placeholder is set, so a recycled row can show its earlier image until the new one
        // loads.
        Picasso.get().load(item.getString("img")).into(holder.img1);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, while item is the post captured when the row
                // was bound.
                mClickListener.onItemClick(holder.itemView,holder.getLayoutPosition(),item);
            }
        });
    }


    public JSONObject getItem(int position) {
        return mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(int index,JSONObject item) {
        mData.add(index,item);
        notifyItemInserted(index);
    }

    /**
     * Replaces all rows with items in a new array, prints items to standard output, and redraws
     * the list.
     */
    public void prepend(JSONArray items) {
        System.out.println(items);
        mData=new JSONArray();
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adds items after the last row and redraws every row instead of only the new range.
     */
    public void append(JSONArray items) {
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    public void delete(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder  {
        private QMUIRadiusImageView img1;
        private TextView coment_title1;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            img1 = itemView.findViewById(R.id.img1);
            coment_title1 = itemView.findViewById(R.id.coment_title1);
        }

    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    // allows clicks events to be caught
    public interface OnItemClickListener {
        void onItemClick(View view, int position,JSONObject item);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(WallpaperListAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // allows clicks events to be caught
    public void setOnItemLongClickListener(WallpaperListAdapter.OnItemLongClickListener itemLongClickListener) {
        this.mLongClickListener = itemLongClickListener;
    }


    @Override
    public int getItemViewType(int position) {
        // Returns cover_mod, or 0 when absent; holders are pooled by this value even though all of
        // them share one layout.
        return this.mData.getJSONObject(position).getIntValue("cover_mod");
    }


    /**
     * Maps 1, 2 and 3 to news_item1, news_item2 and news_item3, and falls back to news_item1 for
     * any other value.
     */
    public int getItemLayoutId(int viewType) {
        if (viewType == 1) {
            return R.layout.news_item1;
        }
        if (viewType == 2) {
            return R.layout.news_item2;
        }
        if (viewType == 3) {
            return R.layout.news_item3;
        }
        return R.layout.news_item1;
    }

}
