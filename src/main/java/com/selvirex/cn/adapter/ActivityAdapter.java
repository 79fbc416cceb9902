/*
 * Binds a JSON array of activity records to a RecyclerView. The constructor copies the given rows
 * into the adapter's own array. Each bind fills one inflated item_activity row from one record and
 * installs two click handlers that call the listener from setOnItemClickListener. prepend and
 * append change that array and then redraw every row.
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
 * Activities: image, title, date and location. Taps on the image and on the title report those
 * views themselves (R.id.img, R.id.post_title) with the activity, since the screens switch on
 * the view id.
 */
public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.RecyclerViewHolder> {

    /**
     * The array object itself is never the caller's: the constructor and append copy elements in,
     * and prepend swaps in a fresh array.
     */
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private ActivityAdapter.OnItemClickListener mClickListener;

    // data is passed into the constructor
    public ActivityAdapter(Context context, JSONArray data) {
        // A null array leaves the list empty, so getItemCount returns 0.
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_activity, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        // Picasso shows the loadimg image while loading and again if loading fails.
        Picasso.get().load(item.getString("img")).placeholder(R.mipmap.loadimg).error(R.mipmap.loadimg).into(holder.img);
        holder.post_title.setText(item.getString("post_title"));
        holder.date.setText(item.getString("date"));
        holder.location.setText(item.getString("location"));

        // Handlers are set again on every bind because holders are reused for other rows. The
        // captured item is the record bound now, and getLayoutPosition gives the row's position at
        // tap time.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.img, holder.getLayoutPosition(), item);
            }
        });
        holder.post_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.post_title, holder.getLayoutPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Drops the current rows and shows items instead, redrawing every row.
     */
    public void prepend(JSONArray items) {
        mData = new JSONArray();
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adds items after the current rows; notifyDataSetChanged rebinds all rows, not only the new
     * ones.
     */
    public void append(JSONArray items) {
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    /**
     * Looks up its four views once, when the row is inflated, so a bind does no view lookups.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private QMUIRadiusImageView img;
        private TextView post_title;
        private TextView date;
        private TextView location;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            post_title = itemView.findViewById(R.id.post_title);
            date = itemView.findViewById(R.id.date);
            location = itemView.findViewById(R.id.location);
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the holder's layout position at the moment of the tap.
         */
        void onItemClick(View view, int position, JSONObject item);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(ActivityAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
