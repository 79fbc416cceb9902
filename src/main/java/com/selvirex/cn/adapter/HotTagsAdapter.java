/*
 * Shows a list of tag cards built from a JSONArray of JSON objects, each card holding the tag's
 * logo, name, post count, a follow button and up to three post titles. Every tap goes to one
 * OnItemClickListener with the tapped view, the holder's current layout position, and either the
 * tag object or, for a post title, that post's object. The follow button's look comes from the
 * row's is_collection value through set_status, and collection_change rewrites that value in the
 * stored rows and rebinds them. Each mutator edits mData first and then fires the matching
 * RecyclerView notify call, so the list and the views agree on the item count.
 */
package com.selvirex.cn.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.squareup.picasso.Picasso;

public class HotTagsAdapter extends RecyclerView.Adapter<HotTagsAdapter.RecyclerViewHolder> {

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    /**
     * Rows live in the adapter's own JSONArray; the constructor and setData add the given items
     * into it rather than holding the caller's array.
     */
    private JSONArray mData = new JSONArray();
    private final Context mContext;
    private LayoutInflater mInflater;
    private int mRadius;
    /**
     * Screen width in pixels, read once in the constructor and used as the base for every card's
     * width.
     */
    private int screenwidth;
    private float mShadowAlpha = 0.34f;
    private int mShadowElevationDp = 20;

    /**
     * A null data argument leaves the list empty instead of failing.
     */
    public HotTagsAdapter(Context context, JSONArray data) {
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        this.mContext = context;
        screenwidth = QMUIDisplayHelper.getScreenWidth(this.mContext);
       
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Clears before adding, so the result holds exactly the new items, or none when data is null;
     * a full redraw follows because the row count may change in any way.
     */
    public void setData(JSONArray data){
        this.mData.clear();
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Position must lie in 0 to size-1; the row is dropped from mData before notifying so
     * RecyclerView sees the new count while it animates the removal.
     */
    public void remove(int position){
        mData.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same tag_item1 layout is inflated whatever viewType is; attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.tag_item1, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        // Position comes from RecyclerView and is always within 0 to getItemCount()-1.
        final JSONObject item = mData.getJSONObject(position);
        
        ViewGroup.LayoutParams layoutParams = holder.hot_tag.getLayoutParams();

        // each card takes the screen width divided by 1.7
        double cardWidth = screenwidth/1.7;


        int heightRatio = layoutParams.height/layoutParams.width;
        // The double is truncated by the cast, e.g. a 1080 px screen gives 1080/1.7 = 635.29, so
        // the width becomes 635 px.
        layoutParams.width=(int)cardWidth;

        // the last card has no right margin
        int lastPosition = getItemCount()-1;
        // With a single item, position 0 is both first and last, so it also loses its right
        // margin.
        if (lastPosition == position){
          if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
              ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin=0;
          }
          // Setting the params back makes the view lay out again with the zero margin.
          holder.hot_tag.setLayoutParams(layoutParams);
        }

       // Without an "image" key the logo shows the placeholder, not a recycled card's logo.
       if (item.containsKey("image")){
            Picasso.get().load(item.getString("image"))
            .placeholder(R.mipmap.loadimg)
            .into(holder.taglogo);
        } else {
            // Cancelling stops an older load started for this recycled view from finishing later
            // and replacing the placeholder.
            Picasso.get().cancelRequest(holder.taglogo);
            holder.taglogo.setImageResource(R.mipmap.loadimg);
        }
        holder.tag_title.setText(item.getString("name"));
        // The count is followed by a fixed suffix, e.g. count 12 shows "12篇文章".
        String postCount = item.getInteger("count")+"篇文章";
        holder.postcount.setText(postCount);
        
        holder.tag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read with getLayoutPosition at tap time, not the bound position, so
                // it stays right after inserts or removals; a listener must be set before any tap
                // because it is called without a null check.
                mClickListener.onItemClick(holder.tag_title, holder.getLayoutPosition(), item);
            }
        });
        
        holder.taglogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.taglogo, holder.getLayoutPosition(), item);
            }
        });
        holder.postcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.postcount, holder.getLayoutPosition(), item);
            }
        });
        
        // getIntValue yields 0 for a missing key, so a tag without is_collection is drawn as not
        // followed.
        int isCollection = item.getIntValue("is_collection");
        // The tag key joins "term" with the id, e.g. term_id 42 gives "term42", and is stored as
        // the button's view tag.
        String tagKey = "term"+item.getInteger("term_id");
        
        holder.btn_follow.setTag(tagKey);
        // The button is restyled on every bind because a recycled holder still carries the
        // previous tag's style.
        set_status(holder.btn_follow, isCollection);
        JSONArray postArray = item.getJSONArray("posts");
        holder.btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.btn_follow, holder.getLayoutPosition(), item);
            }
        });

        // Only indices 0 to 2 have views. Any further posts are iterated but not shown. A recycled
        // card first loses the titles and taps of its previous tag's posts.
        holder.post_title1.setText("");
        holder.post_title1.setOnClickListener(null);
        holder.post_title2.setText("");
        holder.post_title2.setOnClickListener(null);
        holder.post_title3.setText("");
        holder.post_title3.setOnClickListener(null);
        // A null or empty posts array leaves all three titles blank and without tap handlers.
        if (postArray!=null&&postArray.size()>0) {
            for (int i=0;i<postArray.size();i++){
                JSONObject post = postArray.getJSONObject(i);
                if (i==0){
                    holder.post_title1.setText(post.getString("post_title"));
                    holder.post_title1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler passes the post object rather than the tag item, so the
                            // listener receives the post's own fields.
                            mClickListener.onItemClick(holder.post_title1, holder.getLayoutPosition(), post);
                        }
                    });
                }
                if (i==1){
                    holder.post_title2.setText(post.getString("post_title"));
                    holder.post_title2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickListener.onItemClick(holder.post_title2, holder.getLayoutPosition(), post);
                        }
                    });
                }
                if (i==2){
                    holder.post_title3.setText(post.getString("post_title"));
                    holder.post_title3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickListener.onItemClick(holder.post_title3, holder.getLayoutPosition(), post);
                        }
                    });

                }
            }
        }
        
    }

    public JSONObject getItem(int position){
        // Returns the stored object itself; position must be in range.
        return this.mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(int position, JSONObject item) {
        // Position may range from 0 to size; inserting at size puts the item at the end.
        mData.add(position, item);
        notifyItemInserted(position);
    }

    public void prepend(JSONArray array) {
        System.out.println(array);
        // Replaces the whole list with a new array holding only the given items and redraws every
        // row; array has no null check here, unlike in setData.
        this.mData = new JSONArray();
        this.mData.fluentAddAll(array);
        notifyDataSetChanged();
    }

    public void append(JSONArray array) {
          // New items go at the end, but every row is redrawn rather than only the inserted range.
          mData.fluentAddAll(array);
          notifyDataSetChanged();
    }

    public void delete(int position) { // first remove, then notify
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void set_status(QMUIRoundButton btn,int status){
        // Any status above 0 gives the followed style ("已关注", colorTxt text, colordis stroke); 0
        // or below gives "+关注" with colorTheme text and stroke. The fill is white in both. The
        // button's background must be a QMUIRoundButtonDrawable or the cast throws.
        if (status>0){
            btn.setText("已关注");
            btn.setTextColor(mContext.getResources().getColor(R.color.colorTxt));
            QMUIRoundButtonDrawable qmuiRoundButtonDrawable = ((QMUIRoundButtonDrawable)btn.getBackground());
            qmuiRoundButtonDrawable.setStrokeData(1,ColorStateList.valueOf(mContext.getResources().getColor(R.color.colordis)));
            qmuiRoundButtonDrawable.setColor(mContext.getResources().getColor(R.color.white));
        }else{
            btn.setText("+关注");
            btn.setTextColor(mContext.getResources().getColor(R.color.colorTheme));
            QMUIRoundButtonDrawable qmuiRoundButtonDrawable = ((QMUIRoundButtonDrawable)btn.getBackground());
            qmuiRoundButtonDrawable.setStrokeData(1,ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorTheme)));
            qmuiRoundButtonDrawable.setColor(mContext.getResources().getColor(R.color.white));
        }    
    }

    public void collection_change(JSONObject item){
        // Each row whose term_id equals object_id gets is_collection set to faved_status and is
        // rebound, e.g. object_id 42 with faved_status 1 turns the card for term_id 42 to "已关注";
        // duplicates are all updated.
        int  object_id = item.getIntValue("object_id");
        int count = mData.size();
        for (int i = 0; i < count; i++) {
            if ( mData.getJSONObject(i).getIntValue("term_id") == object_id){
               JSONObject row = mData.getJSONObject(i);
               row.put("is_collection",item.getIntValue("faved_status"));
               mData.set(i,row);
               // Only the two-argument onBindViewHolder is overridden, and the default payload
               // overload calls it, so the whole card is rebound.
               notifyItemChanged(i,false);
            }
        }
    }



    public interface OnItemClickListener {
        /**
         * Receives the tapped view, its current layout position, and the tag or post object behind
         * it.
         */
        void onItemClick(View view, int position, JSONObject item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        mLongClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's cover_mod, or 0 when the key is missing.
        return mData.getJSONObject(position).getIntValue("cover_mod");
    }

    public int getItemLayoutId(int viewType){
        // Maps view types 1, 2 and 3 to news_item1, news_item2 and news_item3; any other value,
        // including 0, falls back to news_item1.
        int resource;
        if (viewType == 1) {
            resource = R.layout.news_item1;
        } else if (viewType == 2) {
            resource = R.layout.news_item2;
        } else if (viewType == 3) {
            resource = R.layout.news_item3;
        }else{
            resource = R.layout.news_item1;
        }
        return resource;
    }
    

     /**
      * Looks up each child view once per inflated card so binding does not search the view tree
      * again.
      */
     public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView tag_title;
        private View divider2;
        private View divider3;
        private TextView post_title1;
        private TextView post_title2;
        private TextView post_title3;
        private QMUIRadiusImageView taglogo;
        private LinearLayout hot_tag;
        private TextView postcount;
        private QMUIRoundButton btn_follow;


        public RecyclerViewHolder(View view) {
            super(view);
            tag_title = view.findViewById(R.id.tag_title);
            hot_tag = view.findViewById(R.id.hot_tag);
            taglogo = view.findViewById(R.id.taglogo);
            postcount = view.findViewById(R.id.postcount);
            post_title1 = view.findViewById(R.id.post_title1);
            post_title2 = view.findViewById(R.id.post_title2);
            post_title3 = view.findViewById(R.id.post_title3);
            divider2 = view.findViewById(R.id.divider2);
            divider3 = view.findViewById(R.id.divider3);
            btn_follow = view.findViewById(R.id.btn_follow);
        }
    }

}
