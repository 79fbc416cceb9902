/*
 * Shows tags in a grid. Each cell has a logo, a title whose size comes from a pixel-to-sp
 * conversion, a post count and a follow button, and the data is one JSONArray of JSONObject rows.
 * The list methods edit mData and send the matching RecyclerView notification. Every tap in a
 * cell, the follow button included, goes to the single onItemClick callback with the tapped view,
 * the current layout position and the bound row. After a follow change, collection_change finds
 * rows by term_id and rewrites their is_collection, and the rebind runs set_status to redraw the
 * button.
 */
package com.selvirex.cn.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.squareup.picasso.Picasso;

public class TagsGridAdapter extends RecyclerView.Adapter<TagsGridAdapter.RecyclerViewHolder> {

    /**
     * Rows held by the adapter. The constructor and setData copy element references in, so the
     * JSONObjects are shared with the caller while the array itself is separate.
     */
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private final Context mContext;
    private TagsGridAdapter.OnItemClickListener mClickListener;
    private TagsGridAdapter.OnItemLongClickListener mLongClickListener;

    private int screenwidth;

    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;

    // data is passed into the constructor
    public TagsGridAdapter(Context context, JSONArray data) {
        // A null array leaves the grid empty.
        if(data!=null){
            this.mData.fluentAddAll(data);
        }

        mContext=context;

        this.screenwidth = QMUIDisplayHelper.getScreenWidth(this.mContext);

        this.mInflater = LayoutInflater.from(context);
    }



    /**
     * Clears in place and refills, then redraws every cell; null gives an empty grid.
     */
    public void setData(JSONArray data) {
        this.mData.clear();
        if(data!=null) {
            this.mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * index must lie in 0..size-1; later cells move up one place.
     */
    public void remove(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
    }


    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not consulted, so every cell uses tag_grid.
        View view = mInflater.inflate(R.layout.tag_grid, parent, false);
        return new RecyclerViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        // Without an image key, no load is started for this bind, and the logo shows the
        // placeholder, not a recycled row's logo.
        if(item.containsKey("image")) {
            // The loadimg placeholder shows while the image loads; no separate error image is
            // given.
            Picasso.get().load(item.getString("image")).placeholder(R.mipmap.loadimg).into(holder.taglogo);
        } else {
            // Cancelling stops a load started for this view's earlier row from finishing later and
            // overwriting the placeholder.
            Picasso.get().cancelRequest(holder.taglogo);
            holder.taglogo.setImageResource(R.mipmap.loadimg);
        }
        holder.tag_title.setText(item.getString("name"));
        int screenWidth = QMUIDisplayHelper.getScreenWidth(mContext);
        int screenHeight = QMUIDisplayHelper.getScreenHeight(mContext);
        int fontSize = adjustFontSize(screenWidth, screenHeight);
        // The title size is the sp value that 23 pixels convert to on this device, and
        // setTextSize(float) reads its argument in sp.
        int sp =QMUIDisplayHelper.px2sp(mContext,23);

        holder.tag_title.setTextSize(sp);

        // The count number is followed by a fixed suffix; a missing count puts "null" before the
        // suffix.
        String postcount=item.getInteger("count")+"篇文章";
        holder.postcount.setText(postcount);

        holder.tag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title, logo and count each pass their own view, so the listener can tell which
                // part was tapped; the position is read at click time.
                mClickListener.onItemClick(holder.tag_title,holder.getLayoutPosition(),item);
            }
        });

        holder.taglogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.taglogo,holder.getLayoutPosition(),item);
            }
        });

        holder.postcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onItemClick(holder.postcount,holder.getLayoutPosition(),item);
            }
        });

        int is_collection=item.getIntValue("is_collection");
        // Key built from term_id, for example term_id 5 gives "term5", and set as the button's
        // plain tag; it has no "btn" prefix, unlike the key in TagsAdapter.
        String tagKey="term"+item.getInteger("term_id");
        holder.btn_follow.setTag(tagKey);
        // is_collection is 0 when absent, which shows the follow prompt.
        set_status(holder.btn_follow, is_collection);

        JSONArray posts=item.getJSONArray("posts");

        holder.btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The follow button uses the same onItemClick as the other views, so the listener
                // tells them apart by the view passed in.
                mClickListener.onItemClick(holder.btn_follow, holder.getLayoutPosition(), item);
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

    public void prepend(JSONArray items) {
        System.out.println(items);
        mData=new JSONArray();
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    public void append(JSONArray items) {
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    public void delete(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
    }

    //更改按钮
    public void set_status(QMUIRoundButton btn_follow,int status){
        // Any value above zero counts as followed. The background must be a
        // QMUIRoundButtonDrawable, or the cast below throws.
        if(status > 0){
            btn_follow.setText("已关注");
            btn_follow.setTextColor(mContext.getResources().getColor(R.color.colorTxt));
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
    public void collection_change(JSONObject res){
        // getIntValue gives 0 for a missing key, so a result without object_id matches rows whose
        // term_id is missing or 0.
        int object_id=res.getIntValue("object_id");
        // Every matching row is updated, not only the first. With object_id 7 and rows 2 and 9
        // both holding term_id 7, both rows get faved_status and both are rebound.
        for(int i=0;i<this.mData.size();i++){
            if (this.mData.getJSONObject(i).getIntValue("term_id")==object_id){
                JSONObject citem=this.mData.getJSONObject(i);
                citem.put("is_collection",res.getIntValue("faved_status"));
                // set stores the same object back at i, so the row keeps its place.
                // notifyItemChanged with payload false reaches the two-argument onBindViewHolder,
                // which redraws the whole cell.
                this.mData.set(i,citem);
                notifyItemChanged(i,false);
            }
        }
    }



    // allows clicks events to be caught
    public void setOnItemClickListener(TagsGridAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // allows clicks events to be caught
    public void setOnItemLongClickListener(TagsGridAdapter.OnItemLongClickListener itemLongClickListener) {
        this.mLongClickListener = itemLongClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's cover_mod, or 0 when it is absent, so cells are pooled by that value.
        return this.mData.getJSONObject(position).getIntValue("cover_mod");
    }

    /**
     * Maps view types 1, 2 and 3 to news_item1, news_item2 and news_item3; any other value, such
     * as 0 for a missing cover_mod, falls back to news_item1.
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

    /**
     * Takes the longer screen side and gives 5 sp per 320 pixels, with a floor of 15. A 1080x1920
     * screen uses 1920 and yields 30; a 240x320 screen yields 5, which is raised to 15.
     */
    public static int adjustFontSize(int screenWidth, int screenHeight) {
        screenWidth = Math.max(screenWidth, screenHeight);
        int sp = (int) (screenWidth * 5.0f / 320f);
        if (sp < 15) {
            sp = 15;
        }
        return sp;
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder  {
        private TextView tag_title;
        private LinearLayout hot_tag;
        private QMUIRadiusImageView taglogo;
        private TextView postcount;
        private QMUIRoundButton btn_follow;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tag_title = itemView.findViewById(R.id.tag_title);
            hot_tag = itemView.findViewById(R.id.hot_tag);
            taglogo = itemView.findViewById(R.id.taglogo);
            postcount=itemView.findViewById(R.id.postcount);
            btn_follow = itemView.findViewById(R.id.btn_follow);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, JSONObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
