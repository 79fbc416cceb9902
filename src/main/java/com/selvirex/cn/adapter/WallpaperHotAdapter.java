/*
 * Shows one row per term: the term name above a strip of covers built from the term's posts array.
 * mData holds the term rows as JSONObjects, and the list methods edit it and send the matching
 * RecyclerView notification. Each bind empties the strip and inflates one hot_cover_item per post,
 * loading its img with Picasso and setting its post_title. A tap on the name reports the term row,
 * and a tap on a cover reports that post's JSONObject, both with the row's current layout
 * position.
 */
package com.selvirex.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.squareup.picasso.Picasso;

public class WallpaperHotAdapter extends RecyclerView.Adapter<WallpaperHotAdapter.RecyclerViewHolder> {

    /**
     * Term rows held by the adapter; element references are copied in, so the JSONObjects are
     * shared with the caller.
     */
    private JSONArray mData = new JSONArray();
    private LayoutInflater mInflater;
    private final Context mContext;
    private WallpaperHotAdapter.OnItemClickListener mClickListener;
    private WallpaperHotAdapter.OnItemLongClickListener mLongClickListener;

    private int screenwidth;

    private int mRadius;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;

    // data is passed into the constructor
    public WallpaperHotAdapter(Context context, JSONArray data) {
        // A null array leaves the list empty.
        if(data!=null){
            this.mData.fluentAddAll(data);
        }

        this.mContext = context;

        this.screenwidth = QMUIDisplayHelper.getScreenWidth(this.mContext);

        this.mInflater = LayoutInflater.from(context);
    }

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
        // Every row uses hot_cover_div whatever its viewType; the covers are added per bind.
        View view = mInflater.inflate(R.layout.hot_cover_div, parent, false);
        return new RecyclerViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final JSONObject item = mData.getJSONObject(position);
        holder.termname.setText(item.getString("name"));

        // Every row must carry a posts array, because the loop below reads its size; an empty
        // array leaves the strip empty.
        JSONArray posts=item.getJSONArray("posts");

        holder.termname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name tap passes the term row itself.
                mClickListener.onItemClick(holder.termname,holder.getLayoutPosition(),item);
            }
        });

        // Each cover view is inflated during this bind and appended to coverrow, emptied first
        // because a recycled holder still holds the covers of its previous row.
        holder.coverrow.removeAllViews();
        for (int j = 0; j <posts.size(); j++) {
            final JSONObject post = posts.getJSONObject(j);
            // Each cover is inflated with no parent and then added to coverrow, so a row with
            // three posts creates three new cover views on every bind.
            View   view = View.inflate(mContext,R.layout.hot_cover_item, null);
            view.setTag(false);

            QMUIRadiusImageView img = view.findViewById(R.id.img1);
            // No placeholder is given, so a newly inflated cover stays blank until its image
            // arrives.
            Picasso.get().load(posts.getJSONObject(j).getString("img")).into(img);

            TextView coment_title1 = view.findViewById(R.id.coment_title1);
            coment_title1.setText(posts.getJSONObject(j).getString("post_title"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the cover's image view and the post rather than the term row; the
                    // position is the term row's, so the listener gets both the post and the row
                    // it sits in.
                    mClickListener.onItemClick(img,holder.getLayoutPosition(),post);
                }
            });
            holder.coverrow.addView(view);
        }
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
     * every row.
     */
    public void prepend(JSONArray items) {
        System.out.println(items);
        mData=new JSONArray();
        mData.fluentAddAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adds items after the last row and redraws every row.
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
        private TextView termname;
        private TableRow coverrow;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            termname = itemView.findViewById(R.id.termname);
            coverrow = itemView.findViewById(R.id.coverrow);
        }

    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    // allows clicks events to be caught
    public interface OnItemClickListener {
        void onItemClick(View view, int position,JSONObject item);
    }

    public void setOnItemClickListener(WallpaperHotAdapter.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // allows clicks events to be caught
    public void setOnItemLongClickListener(WallpaperHotAdapter.OnItemLongClickListener itemLongClickListener) {
        this.mLongClickListener = itemLongClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns cover_mod, or 0 when absent, which only sorts holders into recycling pools here.
        return this.mData.getJSONObject(position).getIntValue("cover_mod");
    }

    /**
     * Maps 1, 2 and 3 to news_item1, news_item2 and news_item3; any other value, such as 0, gives
     * news_item1.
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
