/*
 * Shows a list of followable entries, each with a name, an avatar loaded through Picasso and a
 * follow button, backed by one JSONArray of JSONObject rows. Callers change the list through
 * setData, add, append, prepend, remove and delete, and each of these edits mData and then sends
 * the matching RecyclerView notification. onBindViewHolder reads name, image, term_id and
 * is_collection from a row, and set_status turns is_collection into the button's text and colours.
 * After a follow action, collection_change writes the new is_collection back into the row and
 * rebinds it, so the button is redrawn from the stored value.
 */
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
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.squareup.picasso.Picasso;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.RecyclerViewHolder> {

    /**
     * Rows held by the adapter. The constructor and setData copy element references in, so later
     * additions or removals in the caller's array do not reach mData, but the JSONObjects
     * themselves are shared.
     */
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private final Context mContext;
    private TagsAdapter.OnItemClickListener mClickListener;
    private TagsAdapter.OnItemLongClickListener mLongClickListener;

    private int screenwidth;

    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;

    // data is passed into the constructor
    public TagsAdapter(Context context, JSONArray data) {
        // A null array leaves the list empty instead of failing.
        if(data!=null){
            this.mData.fluentAddAll(data);
        }

        mContext=context;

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
     * index must lie in 0..size-1; rows after it move up one place, and notifyItemRemoved animates
     * only that removal.
     */
    public void remove(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
    }


    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType (cover_mod from getItemViewType) is not consulted, so every row uses
        // follow_item.
        View view = mInflater.inflate(R.layout.follow_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        holder.name.setText(item.getString("name"));

        // The avatar mipmap shows while loading and again if the load fails, so a recycled row
        // does not keep another entry's picture.
        Picasso.get().load(item.getString("image")).placeholder(R.mipmap.avatar).error(R.mipmap.avatar).into(holder.logo);

        // Handlers are attached only if a listener is already set when the row is bound; a
        // listener set later reaches these views only after a rebind.
        if(mClickListener!=null){
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time, so the index matches the row's
                    // current place, while item is the object captured at bind time.
                    mClickListener.onItemClick(holder.itemView,holder.getLayoutPosition(),item);
                }
            });
            holder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(holder.itemView,holder.getLayoutPosition(),item);
                }
            });
        }


        // getIntValue gives 0 when is_collection is missing, and set_status shows 0 as not
        // followed.
        int is_collection=item.getIntValue("is_collection");
        set_status(holder.btn_follow,is_collection,position);

        // The plain tag is a key built from term_id, for example term_id 12 gives "btnterm12"; the
        // keyed tags hold the raw status and the bound position.
        holder.btn_follow.setTag("btnterm"+item.getInteger("term_id"));
        holder.btn_follow.setTag(R.id.status,item.getInteger("is_collection"));
        holder.btn_follow.setTag(R.id.pos,position);

        holder.btn_follow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View btnitem) {
                        // Guarded like the other handlers: the listener may not have been set.
                        if(mClickListener!=null){
                            // The follow button reports through onTagClick, apart from the
                            // onItemClick used by name and logo, so the listener can tell a follow
                            // tap from an open tap.
                            mClickListener.onTagClick(holder.btn_follow,holder.getLayoutPosition(),item);
                        }
                    }
                }
        );

    }

    //更改按钮
    public void set_status(QMUIRoundButton btn_follow,int status,int pos){
        // Any value above zero counts as followed; zero or a negative value shows the follow
        // prompt.
        if(status > 0){
            btn_follow.setText("已关注");
            btn_follow.setTextColor(mContext.getResources().getColor(R.color.colorTxt));
            // The button's background must be a QMUIRoundButtonDrawable, or this cast throws.
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            background.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colordis)));
            background.setColor(mContext.getResources().getColor(R.color.white));
        }else{
            btn_follow.setText("+关注");
            btn_follow.setTextColor(mContext.getResources().getColor(R.color.colorTheme));
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable) btn_follow.getBackground();
            background.setStrokeData(1, ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorTheme)));
            background.setColor(mContext.getResources().getColor(R.color.white));
        }
    }

    //取消或者收藏之后
    public void collection_change(int status,int pos){
        //Refresh
        JSONObject citem=mData.getJSONObject(pos);
        // Writes status into the stored row. notifyItemChanged then rebinds it, and the default
        // payload handling forwards to the two-argument onBindViewHolder, so the whole row is
        // redrawn and set_status reads the new value. pos must be a valid index.
        citem.put("is_collection",status);
        notifyItemChanged(pos,false);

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
     * Replaces the whole list with items in a new array and redraws every row; the previous rows
     * are dropped, and items are also printed to standard output.
     */
    public void prepend(JSONArray items) {
        System.out.println(items);
        mData=new JSONArray();
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adds items after the last row, then redraws every row instead of only the inserted range.
     */
    public void append(JSONArray items) {
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    /**
     * Same effect as remove: index must be in range, and later rows move up one place.
     */
    public void delete(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder  {
        private TextView name;
        private QMUIRoundButton btn_follow;
        private QMUIRadiusImageView logo;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            btn_follow = itemView.findViewById(R.id.btn_follow);
            logo = itemView.findViewById(R.id.logo);
        }

    }

    /**
     * onItemClick serves the name and logo, and onTagClick serves the follow button.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position,JSONObject item);
        void onTagClick(QMUIRoundButton view, int position, JSONObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(TagsAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // allows clicks events to be caught
    public void setOnItemLongClickListener(TagsAdapter.OnItemLongClickListener itemLongClickListener) {
        this.mLongClickListener = itemLongClickListener;
    }


    @Override
    public int getItemViewType(int position) {
        // Returns the row's cover_mod, or 0 when it is absent; different values keep holders in
        // separate recycling pools even though all of them use one layout.
        return this.mData.getJSONObject(position).getIntValue("cover_mod");
    }


}
