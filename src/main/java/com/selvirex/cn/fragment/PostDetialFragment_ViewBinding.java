/*
 * Connects the views of a post detail layout to the fields of a PostDetialFragment, and later
 * disconnects them. The constructor finds each view by resource id inside the given root view and
 * casts it to the field's type. unbind then drops the reference to the fragment and sets every
 * bound field to null, so the fragment holds no views once its layout is gone. The constructor
 * must run before unbind, and unbind works only once: a second call finds no fragment and throws
 * IllegalStateException.
 */
package com.selvirex.cn.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvirex.cn.R;
import com.selvirex.cn.view.IconView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class PostDetialFragment_ViewBinding implements Unbinder {
  /**
   * Filled by the constructor and set to null by unbind; a null value is how a repeated unbind is
   * detected.
   */
  private PostDetialFragment target;

  public PostDetialFragment_ViewBinding(PostDetialFragment target, View source) {
    this.target = target;

    // Each lookup is required. If the id is missing from the layout, or the view is of another
    // class, Butter Knife's Utils throws an error that quotes the field name. Layout ids and these
    // fields must therefore change together.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.coment_reply = Utils.findRequiredViewAsType(source, R.id.coment_reply, "field 'coment_reply'", LinearLayout.class);
    target.recyclerViewRelate = Utils.findRequiredViewAsType(source, R.id.recyclerViewRelate, "field 'recyclerViewRelate'", RecyclerView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mWebViewContainer = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'mWebViewContainer'", QMUIWebViewContainer.class);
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
    // The target is copied into a local variable so the field can be cleared first while the views
    // are still reached through the copy.
    PostDetialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is set to null here, so a field added above needs a
    // matching line in this method.
    target.mTopBar = null;
    target.refreshLayout = null;
    target.coment_reply = null;
    target.recyclerViewRelate = null;
    target.mRecyclerView = null;
    target.mWebViewContainer = null;
    target.commenticon = null;
    target.collectionicon = null;
    target.shareicon = null;
    target.commenticons = null;
    target.post_content = null;
    target.nodata = null;
    target.reply_filed = null;
  }
}
