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
import com.selvirex.cn.view.IconView;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;

/**
 * Top-level comments, each with its replies ("children") in a block under it. The block is a
 * LinearLayout tagged "parent" + comment_ID: the screen finds the block of a new reply with
 * findViewWithTag("parent" + top_parent) and hands both to addsubcomment.
 * Clicks report: reply and laud with the comment, comment_content_reply with the reply. The laud
 * view carries the tags R.id.status (is_faved) and R.id.count (faved), and holds voter_icon and
 * voter_count.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.RecyclerViewHolder> {

    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private final Context mContext;
    private CommentAdapter.OnItemClickListener mClickListener;

    // data is passed into the constructor
    public CommentAdapter(Context context, JSONArray data) {
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_comment, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        Picasso.get().load(item.getString("avatar")).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(holder.avatar);
        holder.comment_author.setText(item.getString("comment_author"));
        holder.comment_content.setText(item.getString("comment_content"));
        holder.comment_date.setText(item.getString("comment_date"));

        holder.laud.setTag(R.id.status, item.getIntValue("is_faved"));
        holder.laud.setTag(R.id.count, item.getIntValue("faved"));
        set_voter(holder.voter_count, holder.voter_icon, item);

        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.reply, holder.getLayoutPosition(), item);
            }
        });
        holder.laud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.laud, holder.getLayoutPosition(), item);
            }
        });

        // a recycled block still holds the replies of its previous comment
        holder.comment_children.setTag("parent" + item.getIntValue("comment_ID"));
        holder.comment_children.removeAllViews();
        JSONArray children = item.getJSONArray("children");
        for (int i = 0; children != null && i < children.size(); i++) {
            add_reply_view(children.getJSONObject(i), holder.comment_children);
        }
        holder.comment_children.setVisibility(holder.comment_children.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    // one reply row: "author 回复 parent_author：text", or "author：text"
    private void add_reply_view(final JSONObject reply, LinearLayout block) {
        final TextView row = (TextView) mInflater.inflate(R.layout.item_comment_reply, block, false);
        String text = reply.getString("comment_author");
        if (reply.getString("parent_author") != null) {
            text += " 回复 " + reply.getString("parent_author");
        }
        row.setText(text + "：" + reply.getString("comment_content"));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(row, find_parent(reply), reply);
            }
        });
        block.addView(row);
    }

    /**
     * Adds a reply to the block of its top-level comment (the LinearLayout tagged "parent" +
     * top_parent), and to that comment's children so that the reply stays after a rebind.
     */
    public void addsubcomment(JSONObject reply, LinearLayout block) {
        int position = find_parent(reply);
        if (position >= 0) {
            JSONObject parent = mData.getJSONObject(position);
            if (parent.getJSONArray("children") == null) {
                parent.put("children", new JSONArray());
            }
            parent.getJSONArray("children").add(reply);
        }
        add_reply_view(reply, block);
        block.setVisibility(View.VISIBLE);
    }

    // position of the reply's top-level comment (the position its clicks report), -1 when absent
    private int find_parent(JSONObject reply) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.getJSONObject(i).getIntValue("comment_ID") == reply.getIntValue("top_parent")) {
                return i;
            }
        }
        return -1;
    }

    /** Shows a like count and state; data is {faved, is_faved}. */
    public void set_voter(TextView voter_count, IconView voter_icon, JSONObject data) {
        voter_count.setText(String.valueOf(data.getIntValue("faved")));
        if (data.getIntValue("is_faved") > 0) {
            voter_icon.setText(R.string.laudon);
            voter_icon.setTextColor(QMUIResHelper.getAttrColor(mContext, R.attr.color_tab_on));
        } else {
            voter_icon.setText(R.string.laud);
            voter_icon.setTextColor(QMUIResHelper.getAttrColor(mContext, R.attr.color_tab));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // adds a new top-level comment at the top
    public void insert(JSONObject item) {
        mData.add(0, item);
        notifyItemInserted(0);
    }

    public void prepend(JSONArray items) {
        mData = new JSONArray();
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    public void append(JSONArray items) {
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private QMUIRadiusImageView avatar;
        private TextView comment_author;
        private TextView comment_content;
        private TextView comment_date;
        private TextView reply;
        private LinearLayout laud;
        private TextView voter_count;
        private IconView voter_icon;
        private LinearLayout comment_children;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            comment_author = itemView.findViewById(R.id.comment_author);
            comment_content = itemView.findViewById(R.id.comment_content);
            comment_date = itemView.findViewById(R.id.comment_date);
            reply = itemView.findViewById(R.id.reply);
            laud = itemView.findViewById(R.id.laud);
            voter_count = itemView.findViewById(R.id.voter_count);
            voter_icon = itemView.findViewById(R.id.voter_icon);
            comment_children = itemView.findViewById(R.id.comment_children);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject item);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(CommentAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
