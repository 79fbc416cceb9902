/*
 * Connects the views of a product detail layout to ProductDetialFragment's fields, and sets them
 * back to null on unbind. The constructor resolves each field by resource id from the root view.
 * unbind drops the fragment reference first, then clears every bound field, so the fragment keeps
 * no views after its layout is gone. The binding is one-shot: a second unbind finds no target and
 * throws IllegalStateException.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.selvirex.cn.view.IconView;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class ProductDetialFragment_ViewBinding implements Unbinder {
  /**
   * Assigned by the constructor and cleared by unbind; its null value is the only state that marks
   * a spent binding.
   */
  private ProductDetialFragment target;

  public ProductDetialFragment_ViewBinding(ProductDetialFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class, and the error names the field. Every id listed here must therefore exist in the
    // layout passed as source.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.coment_reply = Utils.findRequiredViewAsType(source, R.id.coment_reply, "field 'coment_reply'", LinearLayout.class);
    target.recyclerViewRelate = Utils.findRequiredViewAsType(source, R.id.recyclerViewRelate, "field 'recyclerViewRelate'", RecyclerView.class);
    // Field names do not always match ids: mRecyclerView comes from recyclerView, mTopBar from
    // topbar and mCircleProgressBar from circleProgressBar.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.productimg = Utils.findRequiredViewAsType(source, R.id.productimg, "field 'productimg'", QMUIRadiusImageView.class);
    target.post_title = Utils.findRequiredViewAsType(source, R.id.post_title, "field 'post_title'", TextView.class);
    target.price_div = Utils.findRequiredViewAsType(source, R.id.price_div, "field 'price_div'", LinearLayout.class);
    target.main_meta = Utils.findRequiredViewAsType(source, R.id.main_meta, "field 'main_meta'", LinearLayout.class);
    target.btn_more_relate = Utils.findRequiredViewAsType(source, R.id.btn_more_relate, "field 'btn_more_relate'", QMUIRoundButton.class);
    target.btn_more_meta = Utils.findRequiredViewAsType(source, R.id.btn_more_meta, "field 'btn_more_meta'", QMUIRoundButton.class);
    target.relate_posts = Utils.findRequiredViewAsType(source, R.id.relate_posts, "field 'relate_posts'", LinearLayout.class);
    target.main_photos = Utils.findRequiredViewAsType(source, R.id.main_photos, "field 'main_photos'", QMUIFloatLayout.class);
    target.btn_more_photos = Utils.findRequiredViewAsType(source, R.id.btn_more_photos, "field 'btn_more_photos'", QMUIRoundButton.class);
    // The two dividers are looked up with no class check, so any kind of View in the layout
    // satisfies them.
    target.divider_photos = Utils.findRequiredView(source, R.id.divider_photos, "field 'divider_photos'");
    target.divider_relate = Utils.findRequiredView(source, R.id.divider_relate, "field 'divider_relate'");
    target.title_photos = Utils.findRequiredViewAsType(source, R.id.title_photos, "field 'title_photos'", LinearLayout.class);
    target.mCircleProgressBar = Utils.findRequiredViewAsType(source, R.id.circleProgressBar, "field 'mCircleProgressBar'", QMUIProgressBar.class);
    target.like_zishu = Utils.findRequiredViewAsType(source, R.id.like_zishu, "field 'like_zishu'", TextView.class);
    target.btn_like = Utils.findRequiredViewAsType(source, R.id.btn_like, "field 'btn_like'", QMUILinearLayout.class);
    target.btn_unlike = Utils.findRequiredViewAsType(source, R.id.btn_unlike, "field 'btn_unlike'", QMUILinearLayout.class);
    // These bottom-bar fields use the same names and ids as the post detail binding, so both
    // layouts must keep those ids.
    target.commenticon = Utils.findRequiredViewAsType(source, R.id.commenticon, "field 'commenticon'", IconView.class);
    target.collectionicon = Utils.findRequiredViewAsType(source, R.id.collectionicon, "field 'collectionicon'", IconView.class);
    target.shareicon = Utils.findRequiredViewAsType(source, R.id.shareicon, "field 'shareicon'", IconView.class);
    target.commenticons = Utils.findRequiredViewAsType(source, R.id.commenticons, "field 'commenticons'", LinearLayout.class);
    target.post_content = Utils.findRequiredViewAsType(source, R.id.post_content, "field 'post_content'", LinearLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", LinearLayout.class);
    target.reply_filed = Utils.findRequiredViewAsType(source, R.id.reply_filed, "field 'reply_filed'", QMUIRoundButton.class);
  }

  @Override
  public void unbind() {
    ProductDetialFragment target = this.target;
    // Throwing here stops a second unbind from running against a binding that is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is set to null here, so a field added above needs a
    // matching line in this method.
    target.mTopBar = null;
    target.refreshLayout = null;
    target.coment_reply = null;
    target.recyclerViewRelate = null;
    target.mRecyclerView = null;
    target.productimg = null;
    target.post_title = null;
    target.price_div = null;
    target.main_meta = null;
    target.btn_more_relate = null;
    target.btn_more_meta = null;
    target.relate_posts = null;
    target.main_photos = null;
    target.btn_more_photos = null;
    target.divider_photos = null;
    target.divider_relate = null;
    target.title_photos = null;
    target.mCircleProgressBar = null;
    target.like_zishu = null;
    target.btn_like = null;
    target.btn_unlike = null;
    target.commenticon = null;
    target.collectionicon = null;
    target.shareicon = null;
    target.commenticons = null;
    target.post_content = null;
    target.nodata = null;
    target.reply_filed = null;
  }
}
