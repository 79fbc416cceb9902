/*
 * Lists the user's comment rows in a RecyclerView. The constructor copies the rows into the
 * adapter's own array. Every bind fills one item_comments_list row with three text fields, and the
 * only click handler sits on the row's root view. prepend and append change that array and then
 * redraw the whole list.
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

/**
 * The user's own comments: the comment text, the title of the post it is on, and its date. Rows
 * carry the post's id, so a tap anywhere on a row reports (itemView, position, row) and the
 * screen opens that post.
 */
public class CommentsListsAdapter extends RecyclerView.Adapter<CommentsListsAdapter.RecyclerViewHolder> {

    /**
     * The array object is the adapter's own: the constructor and append copy elements in, and
     * prepend swaps in a new array.
     */
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private CommentsListsAdapter.OnItemClickListener mClickListener;

    // data is passed into the constructor
    public CommentsListsAdapter(Context context, JSONArray data) {
        // A null array leaves the list empty.
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_comments_list, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // A missing key makes getString return null, which setText shows as empty text.
        final JSONObject item = mData.getJSONObject(position);
        holder.comment_content.setText(item.getString("comment_content"));
        holder.post_title.setText(item.getString("post_title"));
        holder.comment_date.setText(item.getString("comment_date"));
        // The handler is set on each bind because holders are reused. item is the record bound
        // now, and getLayoutPosition is read at tap time, so it follows any later shifts.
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
     * Drops the current rows, shows items instead, and rebinds everything.
     */
    public void prepend(JSONArray items) {
        mData = new JSONArray();
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adds items after the existing rows; every row is rebound, not only the new ones.
     */
    public void append(JSONArray items) {
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView comment_content;
        private TextView post_title;
        private TextView comment_date;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            comment_content = itemView.findViewById(R.id.comment_content);
            post_title = itemView.findViewById(R.id.post_title);
            comment_date = itemView.findViewById(R.id.comment_date);
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the holder's layout position when the tap happens.
         */
        void onItemClick(View view, int position, JSONObject item);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(CommentsListsAdapter.OnItemClickListener itemClickListener) {
        // Each row's click handler calls this listener directly.
        this.mClickListener = itemClickListener;
    }
}
