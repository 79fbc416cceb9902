/*
 * Shows a list of posts whose row layout depends on each item's cover_mod value. getItemViewType
 * returns that value, onCreateViewHolder turns it into one of three layouts through
 * getItemLayoutId, and onBindViewHolder reads it again to choose the image branch: one fixed-size
 * image for 1, a full-width image scaled by a shared Picasso Transformation for 2, three
 * thumbnails for 3. Each row also gets either a pinned label or its relative time, the title, and
 * up to six tag chips. Taps go to one OnItemClickListener with the post object, or the tag object
 * when a tag chip is tapped.
 */
package com.selvirex.cn.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.RecyclerViewHolder> {

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    /**
     * Rows live in the adapter's own JSONArray; the constructor and setData add the given items
     * into it.
     */
    private JSONArray mData = new JSONArray();
    private final Context mContext;
    private LayoutInflater mInflater;

    /**
     * Built once and shared by every cover_mod 2 image load.
     */
    private Transformation transformation;

    /**
     * init_transformation runs before mContext is set, which works because the Transformation
     * reads mContext only when transform runs, long after construction.
     */
    public PostListAdapter(Context context, JSONArray data) {
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        init_transformation();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears before adding, so a null argument leaves an empty list; every row is then redrawn.
     */
    public void setData(JSONArray data){
        this.mData.clear();
        if (data != null) {
            this.mData.fluentAddAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(int position){
        mData.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the item's cover_mod, e.g. 3 inflates news_item3 and a missing value (0)
        // inflates news_item1.
        int resource = getItemLayoutId(viewType);
        Log.e("devtag", "viewType = " + resource);
        Log.e("devtag", "identifier = " + resource);
        View view = mInflater.inflate(getItemLayoutId(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }

    // scales images to the screen width minus 30dp, keeping the aspect ratio
    private void init_transformation(){
        transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // Example: on a 1080 px screen at density 3, 30dp is 90 px, so desiredWidth is
                // 990.
                int width = QMUIDisplayHelper.dp2px(mContext,30);
                int desiredWidth = QMUIDisplayHelper.getScreenWidth(mContext) - width;
                // Returning early avoids dividing by a zero width and scaling to a zero height.
                if (source.getWidth()==0 || source.getHeight() == 0){
                    return source;
                }else{
                    // Height keeps the source ratio, e.g. a 600x400 source gives 990 * (400/600) =
                    // 660.
                    int desiredHeight = (int) (desiredWidth*((double)source.getHeight()/source.getWidth()));

                    Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);

                     // Picasso expects a transformation to recycle its input when it returns a new
                     // bitmap; createScaledBitmap can return the source itself, which must not be
                     // recycled.
                     if (result != source) {
                        source.recycle();
                    }

                    return result;
                }
               
            }

            @Override
            public String key() { 
                // Picasso adds this key to the cache key of each transformed image, so results are
                // reused per URL.
                return "transformation desiredWidth"; 
            }
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {

        // Read from the same key as getItemViewType, so the branch below matches the layout that
        // was inflated.
        final int mod = mData.getJSONObject(position).getIntValue("cover_mod");
        
        Log.e("devtag", "mod = " + mod);
        Log.e("devtag", "position = " + position);
        // A recycled holder still holds the previous row's label, so it is cleared before adding
        // one.
        holder.post_date.removeAllViews();
        final JSONObject item = mData.getJSONObject(position);
        // Only an istop value of 1 gives the pinned chip; otherwise the time value is shown
        // followed by "前".
        if (item.containsKey("istop") && item.getInteger("istop") == 1 ) {
            View child = View.inflate(mContext, R.layout.tag, null);
            child.setTag(false);
            QMUIRoundButton tag = child.findViewById(R.id.tag);
            tag.setText("置顶");
            tag.setTextColor(mContext.getResources().getColor(R.color.colorTheme));
            QMUIRoundButtonDrawable qmuiRoundButtonDrawable = ((QMUIRoundButtonDrawable)tag.getBackground());
            qmuiRoundButtonDrawable.setStrokeData(1,ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorTheme)));
            holder.post_date.addView(child);
        }else{
              TextView timeView = new TextView(mContext);
              timeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
              String time = item.getString("time");
              timeView.setText(time+"前");
              timeView.setTextColor(mContext.getResources().getColor(R.color.colorTxt2));
              // Text size 11 is in sp, the unit setTextSize uses by default.
              timeView.setTextSize(11);
              holder.post_date.addView(timeView);
        }
        

         holder.post_title.setText(item.getString("post_title"));
         holder.post_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemClick(holder.post_title, holder.getLayoutPosition(), item);
            }
         });
        // Image taps report post_title as the view with the post item, so the listener treats them
        // like a title tap.
        if (mod==1 ||mod==2){
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(holder.post_title, holder.getLayoutPosition(), item);
                }
            });
        }

        if (mod == 1){
            String img = item.getString("img");
            // The image is resized to 372x262 px and center-cropped to fill that box; loadimg
            // shows both while loading and on error.
            Picasso.get().load(img)
                        .resize(372,262)
                        .centerCrop()
                        .placeholder(R.mipmap.loadimg)
                        .error(R.mipmap.loadimg)
                        .into(holder.img);
        }else if(mod == 2){
            String img = item.getString("img");

            ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
            int width = QMUIDisplayHelper.dp2px(mContext,30);
            // The view width equals the Transformation's desiredWidth, and WRAP_CONTENT height
            // lets the view take the scaled bitmap's height.
            layoutParams.width = QMUIDisplayHelper.getScreenWidth(mContext) - width;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            Picasso.get().load(img)
                        .placeholder(R.mipmap.loadimg)
                        .transform(transformation)
                        .into(holder.img);

        }else if(mod == 3){
            if (item.containsKey("imgs")) {
                JSONArray array = item.getJSONArray("imgs");
                System.out.println(array);
                // Indices 0 to 2 are read, so imgs must hold at least three URLs.
                Picasso.get().load(array.getString(0))
                        .resize(372,262)
                        .centerCrop()
                        .placeholder(R.mipmap.loadimg)
                        .into(holder.img0);
                Picasso.get().load(array.getString(1))
                        .resize(372,262)
                        .centerCrop()
                        .placeholder(R.mipmap.loadimg)
                        .into(holder.img1);
                Picasso.get().load(array.getString(2))
                        .resize(372,262)
                        .centerCrop()
                        .placeholder(R.mipmap.loadimg)
                        .into(holder.img2);
                // A tap anywhere on the thumbnail row reports the post, like a title tap.
                holder.post_imgs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onItemClick(holder.post_title, holder.getLayoutPosition(), item);
                    }
                });
            }
           
        }



        // Chips of the previous row are removed first, so a recycled holder does not pile up tags.
        holder.post_tags.removeAllViews();
        if (item.containsKey("tags")) { 
            final JSONArray tags = item.getJSONArray("tags");
            // at most six tags are shown
            for (int i=0;i<tags.size();i++){
                // Breaking once i exceeds 5 keeps indices 0 to 5.
                if (i>5){
                    break;
                }

                // Each chip's handler reports its own tag object.
                final JSONObject itemtag = tags.getJSONObject(i);
                View child = View.inflate(mContext, R.layout.tag, null);
                child.setTag(false);
                QMUIRoundButton tag = child.findViewById(R.id.tag);
                tag.setText(tags.getJSONObject(i).getString("name"));
                
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickListener.onItemClick(child, holder.getLayoutPosition(), itemtag);
                    }
                });

                // The QMUIRoundButton found in the inflated tag layout is the view added to
                // post_tags.
                holder.post_tags.addView(tag);
            }
        }

        
    }

    /**
     * Returns the stored object itself; position must be in range.
     */
    public JSONObject getItem(int position){
        return this.mData.getJSONObject(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(int position, JSONObject item) {
        // Position may range from 0 to size; size appends.
        mData.add(position, item);
        notifyItemInserted(position);
    }
    public void prepend(JSONArray array) {
        System.out.println(array);
        // Replaces the whole list with a new array holding only the given items and redraws every
        // row; array has no null check here.
        this.mData = new JSONArray();
        this.mData.fluentAddAll(array);
        notifyDataSetChanged();
    }
    public void append(JSONArray array) {
          // Adds at the end but redraws every row.
          mData.fluentAddAll(array);
          notifyDataSetChanged();
    }

    public void delete(int position) { // first remove, then notify
        // Position must be in 0 to size-1.
        mData.remove(position);
        notifyItemRemoved(position);
    }


    public interface OnItemClickListener {
        /**
         * Receives the tapped view, its current layout position, and the post or tag object behind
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

      // Returns cover_mod, or 0 when the key is missing, which later selects news_item1.
      return  mData.getJSONObject(position).getIntValue("cover_mod");
    }

    public int getItemLayoutId(int viewType){
        // Types 1 to 3 map to news_item1 to news_item3; any other value falls back to news_item1.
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
      * Each field is looked up once here; findViewById returns null for an id missing from the
      * inflated layout, so binding code may touch only the views the chosen layout has.
      */
     public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private QMUIFloatLayout post_date;
        private QMUIFloatLayout post_tags;
        private LinearLayout post_imgs;

        private TextView post_title;
        private QMUIRadiusImageView img;
        private QMUIRadiusImageView img0;
        private QMUIRadiusImageView img1;
        private QMUIRadiusImageView img2;
        
       

        public RecyclerViewHolder(View view) {
            super(view);
            post_title = view.findViewById(R.id.post_title);
            img = view.findViewById(R.id.img);
            img0 = view.findViewById(R.id.img0);
            img1 = view.findViewById(R.id.img1);
            img2 = view.findViewById(R.id.img2);
            post_tags = view.findViewById(R.id.post_tags);
            post_date = view.findViewById(R.id.post_date);
            post_imgs = view.findViewById(R.id.post_imgs);
        }
    }

}
