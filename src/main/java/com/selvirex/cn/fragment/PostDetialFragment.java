/*
 * Shows one post as a detail screen: an asset HTML page in a bridged WebView renders the body, a
 * RecyclerView lists comments, and a second list shows related posts. load_data pulls the post
 * detail and pages of comments with a POST request, caches the detail JSON for the page, and on
 * later calls appends comment pages until a short page sets nopost. Bottom icons, the share sheet
 * and page bridge commands toggle collection and favorites, post comments and replies, and open
 * tags or galleries, all through dofaved and add_topic. These share one ajaxing flag, so only one
 * of the three requests runs at a time. The mutable post object is the state that every handler
 * reads and updates.
 */
package com.selvirex.cn.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.CommentAdapter;
import com.selvirex.cn.adapter.PostListAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.selvirex.cn.view.IconView;
import com.selvirex.cn.view.QDWebView;
import com.mob.MobSDK;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.webview.QMUIBridgeWebViewClient;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewBridgeHandler;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewContainer;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.FalsifyHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Needs a "post" JSON string argument, read in onCreate, because onCreateView reads its id at
 * once.
 */
public class PostDetialFragment extends BaseFragment {
    /**
     * Starts as the argument JSON and is replaced by the server's detail.post after the first page
     * loads. Toggles update it before their request is sent.
     */
    private JSONObject post;
    /**
     * Detail payload as a JSON string, written by the first successful load_data and returned to
     * the page for the load_post bridge command.
     */
    private String retdatastr;
    /**
     * Set to 1 once a comment page returns fewer than pagesize items; load_data and the load-more
     * listener then stop requesting.
     */
    private int nopost = 0;
    /**
     * Read by ajaxstart, errorstop and ajaxstop to choose between the tip dialog (0) and finishing
     * the refresh header (1).
     */
    private int refresh = 0;
    /**
     * Busy flag shared by load_data, dofaved and add_topic; whichever sees it at 1 returns without
     * sending anything.
     */
    private int ajaxing = 0;
    private int pagesize = 20;
    /**
     * Page index sent as "page"; it starts at 0, marks the first load, and is advanced only by
     * ajaxstop.
     */
    private int offset = 0;
    private int is_collection = 0;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.recyclerViewRelate)
    RecyclerView recyclerViewRelate;
    @BindView(R.id.post_content)
    LinearLayout post_content;
    @BindView(R.id.nodata)
    LinearLayout nodata;
    @BindView(R.id.commenticons)
    LinearLayout commenticons;
    @BindView(R.id.coment_reply)
    LinearLayout coment_reply;
    @BindView(R.id.webview_container)
    QMUIWebViewContainer mWebViewContainer;
    /**
     * Built in initWebView and added to mWebViewContainer, so it has no view binding.
     */
    protected QDWebView mWebView;
    @BindView(R.id.reply_filed)
    QMUIRoundButton reply_filed;

    @BindView(R.id.commenticon)
    IconView commenticon;
    @BindView(R.id.collectionicon)
    IconView collectionicon;
    @BindView(R.id.shareicon)
    IconView shareicon;
    /**
     * Rebuilt before every request with 2000 ms read, write and connect timeouts.
     */
    private OkHttpClient.Builder builder;
    private CommentAdapter mAdapter;
    private PostListAdapter mRelatedAdapter;
    /**
     * Comment-count badge on commenticons, created hidden and updated by post_commentcount.
     */
    private Badge cbadge;
    /**
     * Holds only the most recently shown loading dialog, which is the one hideProgress dismisses.
     */
    private QMUITipDialog tipDialog;
    private Bitmap image;

    /**
     * Handler on the thread that builds the fragment; load_data uses it to delay revealing the
     * content.
     */
    private Handler handler = new Handler();
    /**
     * Each addComment call replaces this, so cancel and a successful post always close the latest
     * reply box.
     */
    private QMUIFullScreenPopup mReplyPopup;
    /**
     * Refreshed from AppUtils.get_user_info before each request; an empty "Token" means the user
     * is not logged in.
     */
    private JSONObject userinfo;

    /**
     * Reports a result before anything loads, so the caller gets "postlist"="load" whatever
     * happens on this screen, then parses the post argument and subscribes to events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();
        intent.putExtra("postlist", "load");
        setFragmentResult(Activity.RESULT_OK, intent);

        // If there are no arguments or no "post" key, post stays null and onCreateView fails at
        // read_history.
        Bundle bundle = getArguments();
        System.out.println(bundle);
        if (bundle != null) {
            if (bundle.containsKey("post")) {
                post = JSON.parseObject(bundle.getString("post"));
            }
        }
        // Paired with the unregister call in onDestroy so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A reply that came after the page closed would find no context.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Keeps tag follow flags in post in step with changes made elsewhere. For example, tags with
     * term_ids [3, 7] and an event with object_id 7 and faved_status 1 set is_collection=1 on the
     * second tag. toTag later passes that tag JSON on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        JSONObject message = event.message;
        // Other event types are ignored; a message without "event_type" would throw here.
        if(message.getString("event_type").equals("follow_update")){
            JSONObject data = message.getJSONObject("data");
            // Uses the current post, which may already be the server copy that load_data swapped
            // in.
            JSONArray tags = post.getJSONArray("tags");
            int obj_id = data.getInteger("object_id");
            int faved_status = data.getInteger("faved_status");
            if(tags != null && tags.size()>0){
                for(int i=0;i<tags.size();i++){
                    int id = tags.getJSONObject(i).getInteger("term_id");
                    if(id == obj_id){
                        post.getJSONArray("tags").getJSONObject(i).put("is_collection",faved_status);
                    }
                }
            }
        }
    }

    /**
     * Inflates and binds the layout, then runs setup in a fixed order. initWebView and
     * setRefreshHeader must create mWebView and the adapters before load_data, whose callback uses
     * them.
     */
    @Override
    protected View onCreateView() {
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View root = layoutInflater.inflate(R.layout.postdetial_fragment, null);
        ButterKnife.bind(this,root);
        View body = root.findViewById(R.id.body);
        // Top padding equal to the status bar height keeps content below the light-mode status
        // bar.
        body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getActivity()), 0, 0);
        // The badge starts at 0 and hidden; post_commentcount shows the real count after loading.
        cbadge = new QBadgeView(getContext()).bindTarget(commenticons).setBadgeNumber(0);
        cbadge.setBadgeGravity(Gravity.TOP | Gravity.START);
        cbadge.setGravityOffset(35,0,true);
        cbadge.hide(false);
        // Records the post id from the argument JSON in the local history before any network call.
        read_history(post.getIntValue("id"));

        initTopBar();
        initWebView();
        setRefreshHeader();
        initEvent();
        load_data();
        return root;
    }

    private void loadImage(){
        try {
            FutureTarget<Bitmap> future = Glide.with(getActivity())
                    .asBitmap()
                    .load(post.getString("img"))
                    .submit(100,100);
            image = future.get();
            Glide.with(getActivity()).clear(future);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }


    }


    /**
     * Adds post_id to the "post_history" preference array if it is missing. For example, [5, 9]
     * with id 9 stays [5, 9], and with id 12 becomes [5, 9, 12].
     */
    private void read_history(int post_id){
        JSONArray post_history = AppUtils.get_prefs_array("post_history");
        int is_in = 0;
        for(int i=0;i<post_history.size();i++){
            if(post_id == post_history.getIntValue(i)){
                is_in = 1;
            }
        }
        if(is_in != 1){
            post_history.fluentAdd(post_id);
        }
        // Writes the array back even when it is unchanged.
        PreferenceUtils.setString("post_history",post_history.toJSONString());
    }


    /**
     * Wires the bottom bar: the reply field opens a top-level comment box (parent 0, no nickname),
     * collection toggles, and share opens the sheet.
     */
    private void initEvent(){
        reply_filed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment(v,0,"",0);
            }
        });
        collectionicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userinfo = AppUtils.get_user_info();
                // Without a token the user goes to login and nothing changes locally.
                if(userinfo.getString("Token").isEmpty()){
                    toLogin();
                    return;
                }

                // The request carries the old state; post is flipped and redrawn before the server
                // answers. For example, is_collection 1 sends status 1 and the icon switches to
                // off at once. A failed request does not revert it.
                JSONObject fd = new JSONObject();
                fd.put("type","post_collection");
                fd.put("status",post.getInteger("is_collection"));
                fd.put("object_id",post.getInteger("ID"));
                int status = 0;
                if(post.getInteger("is_collection")>0){
                    status = 0;
                }else{
                    status = 1;
                }

                post.put("is_collection",status);
                post_collection();
                dofaved(fd);
            }
        });
        shareicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reports policy consent to MobSDK before the share sheet opens from this icon.
                MobSDK.submitPolicyGrantResult(true,null);
                showShareBottomSheetGrid();

            }
        });
    }

    /**
     * Sends an add_faved action to the user API for collection, post favorite and comment like. It
     * returns at once if any request is in flight, and it does not touch the UI except to toast a
     * server error.
     */
    private void dofaved(JSONObject request){
        // A tap during another request is dropped here, while the caller has already flipped its
        // local state.
        if(ajaxing == 1){
            return;
        }

        String type = request.getString("type");
        int status = request.getIntValue("status");
        // Set before the request and cleared in both success and error callbacks, so the flag
        // cannot stay stuck after a reply.
        ajaxing = 1;

        JSONObject data = new JSONObject();
        JSONObject post_data = AppUtils.create_post_data(getContext());
        post_data.put("token", userinfo.getString("Token"));
        data.put("action","add_faved");
        data.put("type",type);
        data.put("status",status);
        data.put("object_id",request.getInteger("object_id"));
        post_data.put("data",data);
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);//设置读取超时时间
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);//设置写的超时时间
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);//设置连接超时时间
        // Tagged with the fragment so the cancelTag call in onDestroy can drop it.
        OkGo.<JSONObject>post("https://www.app-host.example/api/user.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post_data))
                .execute(new JsonCallback<JSONObject>() {
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        JSONObject retdata = response.body();
                        // Only a status other than 1 is reported, using the server's "error" text.
                        if (retdata.getIntValue("status")!=1) {
                            Toast.makeText(getContext(),retdata.getString("error"),Toast.LENGTH_SHORT).show();
                        }
                    }
                    public void onError(Response<JSONObject> response){
                        super.onError(response);
                        ajaxing = 0;
                    }
                });
    }

    /**
     * Posts a comment or reply after checks for login, duplicate content and the busy flag. On
     * success it puts the new comment in the list, updates the count and badge, and closes the
     * reply box.
     */
    private void add_topic(String comment_content,int parent_id,int top_parent){
        userinfo = AppUtils.get_user_info();
        if(userinfo.getString("Token").isEmpty()){
            toLogin();
            return;
        }
        String lastreplytime = PreferenceUtils.getString("lastreplytime","");
        if(!lastreplytime.isEmpty()){
            Date now = new Date(System.currentTimeMillis());
            long nt = now.getTime();
            long lt = Long.parseLong(lastreplytime);
            long minute = (nt - lt)/3600;
        }

        // Rejects text equal to the last successfully posted comment, which is stored only on
        // success.
        String lastcomment = PreferenceUtils.getString("lastreplyct","");
        if(!lastcomment.isEmpty()){
            if(lastcomment.equals(comment_content)){
                Toast.makeText(getContext(),"请勿重复回复相同内容",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Checked after the duplicate test, so a blocked duplicate still shows its toast while
        // busy.
        if(ajaxing == 1){
            return;
        }
        ajaxing = 1;

        JSONObject data = new JSONObject();
        JSONObject post_data = AppUtils.create_post_data(getContext());
        post_data.put("token", userinfo.getString("Token"));
        data.put("action","add_faved");
        // Uses post's "ID" key, which the server copy loaded by load_data supplies.
        data.put("postid",post.getInteger("ID"));
        data.put("parent_id",parent_id);
        data.put("depth",0);
        data.put("comment",comment_content);
        data.put("type","post");
        post_data.put("data",data);
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);//设置读取超时时间
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);//设置写的超时时间
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);//设置连接超时时间
        // The loading dialog is hidden in both callbacks.
        showProgress();
        OkGo.<JSONObject>post("https://www.app-host.example/api/post.comment.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post_data))
                .execute(new JsonCallback<JSONObject>() {
                    public void onSuccess(Response<JSONObject> response) {
                        hideProgress();
                        ajaxing = 0;
                        JSONObject retdata = response.body();
                        if (retdata.getIntValue("status") == 1) {

                            // The stored count decides placement. With 0 comments the list was
                            // hidden behind nodata, so it is shown and the returned list
                            // prepended. Otherwise a reply goes under its thread block and a
                            // top-level comment is inserted.
                            int comments = post.getInteger("comments");
                            JSONArray newcommentlist = retdata.getJSONArray("comments");
                            if(comments == 0){
                                nodata.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.prepend(newcommentlist);
                            }else{
                                if(parent_id != 0){
                                    // Thread blocks are found by the view tag "parent"+top_parent;
                                    // if that block is not on screen, the reply is not shown until
                                    // reload, though the count still rises.
                                    LinearLayout block =mRecyclerView.findViewWithTag("parent" + top_parent);
                                    if(block != null){
                                        mAdapter.addsubcomment(newcommentlist.getJSONObject(0),block);
                                    }

                                }else{
                                    mAdapter.insert(newcommentlist.getJSONObject(0));
                                }
                            }
                            // For example, comments 4 becomes 5, and post_commentcount sets the
                            // badge to 5.
                            comments = comments+1;
                            post.put("comments",comments);
                            post_commentcount();
                            Toast.makeText(getContext(),retdata.getString("msg"),Toast.LENGTH_SHORT).show();
                            // Dismisses the most recently created popup, because each addComment
                            // call replaces mReplyPopup.
                            mReplyPopup.dismiss();
                            // The time and text are saved only after success, so a failed post can
                            // be retried with the same text.
                            PreferenceUtils.setString("lastreplytime",""+ new Date(System.currentTimeMillis()).getTime());
                            PreferenceUtils.setString("lastreplyct",comment_content);
                        } else {
                            Toast.makeText(getContext(),retdata.getString("error"),Toast.LENGTH_SHORT).show();
                        }
                    }
                    public void onError(Response<JSONObject> response){
                        super.onError(response);
                        hideProgress();
                        ajaxing = 0;
                    }
                });
    }


    /**
     * Builds a full-screen popup with a reply box pinned to the bottom. parent_id and top_parent
     * are passed on to add_topic unchanged, and nickname only sets the hint.
     */
    private void addComment(View anchor,final int parent_id,final String nickname,final int top_parent){
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setFitsSystemWindows(true);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = View.inflate(getContext(), R.layout.comment_reply_box, null);

        QMUILinearLayout replyBox = contentView.findViewById(R.id.layout_search);
        final EditText msgEdit = contentView.findViewById(R.id.msg);
        TextView btn_cancel = contentView.findViewById(R.id.btn_cancel);
        TextView btn_fabu = contentView.findViewById(R.id.btn_fabu);
        // An empty nickname marks a top-level comment; otherwise the hint shows @nickname.
        if(nickname.isEmpty()){
            msgEdit.setHint("请输入评论内容");
        }else{
            msgEdit.setHint("@"+nickname);
        }
        replyBox.setRadius(20);
        frameLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int dp_p = QMUIDisplayHelper.dp2px(getContext(), 0);
        // With MATCH_CONSTRAINT width, the box spans the full
        // width and sits on the bottom edge, with margins of 0 px.
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftMargin = dp_p;
        layoutParams.rightMargin = dp_p;
        layoutParams.bottomMargin = dp_p;

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReplyPopup.dismiss();
            }
        });
        // Checks login and empty text before add_topic; add_topic repeats the login check and
        // sends to login, while this only toasts.
        btn_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userinfo = AppUtils.get_user_info();
                if(userinfo.getString("Token").isEmpty()){
                    Toast.makeText(getContext(),"请先登录",Toast.LENGTH_SHORT).show();
                    return;
                }
                String comment_content = msgEdit.getText().toString();
                if(comment_content.isEmpty()){
                    Toast.makeText(getContext(),"请输入评论内容",Toast.LENGTH_SHORT).show();
                    return;
                }
                add_topic(comment_content,parent_id,top_parent);
            }
        });
        // Popup dismissal on blank tap is handled below; the dismiss listener does nothing.
        mReplyPopup = QMUIPopups.fullScreenPopup(getContext());
        mReplyPopup.addView(frameLayout, layoutParams)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .onBlankClick(new QMUIFullScreenPopup.OnBlankClickListener() {
                    @Override
                    public void onBlankClick(QMUIFullScreenPopup popup) {
                        // 点击空白区域让 popup dismiss
                        popup.dismiss();
                    }
                }).onDismiss(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        }).show(anchor);
    }

    /**
     * Back pops this fragment, the more button opens the share sheet, and search opens
     * SearchEmptyFragment.
     */
    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        View logoview = View.inflate(getContext(), R.layout.logo_view2, null);
        mTopBar.setCenterView(logoview);
        mTopBar.addRightImageButton(R.mipmap.more, R.id.topbar_right_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareBottomSheetGrid();
            }
        });
        mTopBar.addRightImageButton(R.mipmap.search2, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status bar is made translucent and light before the search screen starts.
                QMUIStatusBarHelper.translucent(getActivity());
                QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
                Bundle bundle = new Bundle();
                // Arguments passed are index 0 and type "post".
                bundle.putInt("index",0);

                bundle.putString("type","post");

                SearchEmptyFragment searchEmptyFragment = new SearchEmptyFragment();
                searchEmptyFragment.setArguments(bundle);
                startFragment(searchEmptyFragment);
            }
        });
    }


    /**
     * Grid sheet whose item tags 0 to 5 drive the switch below. Items 0 to 3 share excerpt, title,
     * url and image as a web page through the imported ShareSDK platforms, 4 copies the url, and 5
     * only shows a toast.
     */
    private void showShareBottomSheetGrid() {
        new QMUIBottomSheet.BottomGridSheetBuilder(getActivity())
                .addItem(R.mipmap.wx, "微信好友", 0, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.wxcircle, "微信朋友圈", 1, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.qq, "QQ好友", 2, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.qzone, "QQ空间", 3, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.copy, "复制链接", 4, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .addItem(R.mipmap.jubao, "举报", 5, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .setAddCancelBtn(true)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView) {
                        // The sheet is dismissed before acting, for every item.
                        dialog.dismiss();
                        // The tag is the integer passed to addItem; an unknown tag reaches the
                        // empty default.
                        int tag = (int) itemView.getTag();

                        switch (tag){
                            case 0:
                                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                                Platform.ShareParams wechat_sp = new Platform.ShareParams();
                                wechat_sp.setText(post.getString("excerpt"));
                                wechat_sp.setTitle(post.getString("post_title"));
                                wechat_sp.setUrl(post.getString("url"));
                                wechat_sp.setImageUrl(post.getString("img"));
                                wechat_sp.setShareType(Platform.SHARE_WEBPAGE);
                                wechat.share(wechat_sp);
                                break;
                            case 1:
                                Platform wxcircle = ShareSDK.getPlatform(WechatMoments.NAME);
                                Platform.ShareParams wechat_circle_sp = new Platform.ShareParams();
                                wechat_circle_sp.setText(post.getString("excerpt"));
                                wechat_circle_sp.setTitle(post.getString("post_title"));
                                wechat_circle_sp.setUrl(post.getString("url"));
                                wechat_circle_sp.setImageUrl(post.getString("img"));
                                wechat_circle_sp.setShareType(Platform.SHARE_WEBPAGE);
                                wxcircle.share(wechat_circle_sp);
                                break;
                            case 2:
                                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                                Platform.ShareParams qq_sp = new Platform.ShareParams();
                                qq_sp.setText(post.getString("excerpt"));
                                qq_sp.setTitle(post.getString("post_title"));
                                // This platform takes the link through setTitleUrl instead of
                                // setUrl.
                                qq_sp.setTitleUrl(post.getString("url"));
                                qq_sp.setImageUrl(post.getString("img"));
                                qq_sp.setShareType(Platform.SHARE_WEBPAGE);
                                qq.share(qq_sp);
                                break;
                            case 3:
                                Platform qzone =  ShareSDK.getPlatform(QZone.NAME);
                                Platform.ShareParams qz_sp = new Platform.ShareParams();
                                qz_sp.setText(post.getString("excerpt"));
                                qz_sp.setTitle(post.getString("post_title"));
                                qz_sp.setUrl(post.getString("url"));
                                // This platform gets the link through both setUrl and setTitleUrl.
                                qz_sp.setTitleUrl(post.getString("url"));
                                qz_sp.setImageUrl(post.getString("img"));
                                qz_sp.setShareType(Platform.SHARE_WEBPAGE);
                                qzone.share(qz_sp);
                                break;
                            case 4:
                                // Copies post.url as plain text to the system clipboard.
                                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                // 将文本内容放到系统剪贴板里。
                                cm.setPrimaryClip(ClipData.newPlainText("Label", post.getString("url")));
                                toast_msg("链接已复制到粘贴版！");

                                break;
                            case 5:
                                // Only shows a confirmation toast; no request is sent.
                                toast_msg("已举报！");

                                break;
                            default:
                        }
                    }
                })
                .build()
                .show();
    }


    /**
     * Creates the WebView in code, adds it to the bound container, installs clients and loads the
     * bundled page. Called before load_data, whose callback runs JavaScript in it.
     */
    protected void initWebView() {
        mWebView = new QDWebView(getContext());
        // needDispatchSafeAreaInset is false here, so no bottom inset is added.
        boolean needAddBottomSafeInsetToWebView = needDispatchSafeAreaInset();
        mWebViewContainer.addWebView(mWebView, needAddBottomSafeInsetToWebView);
        mWebViewContainer.setCustomOnScrollChangeListener(new QMUIWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(WebView webView, int l, int t, int oldl, int oldt) {
                onScrollWebContent(l, t, oldl, oldt);
            }
        });

        mWebView.setWebChromeClient(getWebViewChromeClient());
        mWebView.setWebViewClient(getWebViewClient());
        // Focus is requested so the page can take input.
        mWebView.requestFocus(View.FOCUS_DOWN);

        // Hides zoom buttons before the page loads.
        setZoomControlGone(mWebView);
        configWebView(mWebViewContainer, mWebView);

        // The page is a local asset; its data arrives through the load_post bridge command.
        mWebView.loadUrl("file:///android_asset/post_detial.html");

    }

    /**
     * Bridge client that accepts the five commands below from the page. Each message is JSON with
     * "type" and optional "data", and the returned object, possibly null, is what the page
     * receives.
     */
    protected QMUIWebViewClient getWebViewClient() {
        return new QMUIBridgeWebViewClient(needDispatchSafeAreaInset(), false, new QMUIWebViewBridgeHandler(mWebView) {
            @Override
            protected java.util.List<String> getSupportedCmdList() {
                return java.util.Arrays.asList("load_post", "toTag", "dofaved", "imgOpen", "resize");
            }

            @Override
            protected void handleMessage(String message, MessageFinishCallback callback) {
                // Completes every command at once with the result of the synchronous handler
                // below.
                callback.finish(handleMessage(message));
            }

            // Routes on "type". Only load_post and dofaved return data; the rest act and fall
            // through to null.
            protected org.json.JSONObject handleMessage(String message) {
                try {
                    org.json.JSONObject jsonObj = new org.json.JSONObject(message);
                    String type = jsonObj.getString("type");
                    if(type.equals("load_post")){
                        // Returns the payload cached by load_data; retdatastr is set before
                        // load_data() is run in the page.
                        return new org.json.JSONObject(retdatastr);
                    }
                    if(type.equals("toTag")){
                        // "data" is an index into post.tags, used as-is by toTag.
                        int index = jsonObj.getInt("data");
                        toTag(index);
                    }

                    // userinfo is the value read by load_data. As with the bottom icon, post is
                    // flipped at once, so the next tap sends the new state. The page receives
                    // userinfo so it can see whether the user is logged in.
                    if(type.equals("dofaved")){
                        if(userinfo.getString("Token").isEmpty()){
                            toLogin();
                        }else{
                            JSONObject fd = new JSONObject();
                            fd.put("type","post");
                            fd.put("status",post.getInteger("is_faved"));
                            fd.put("object_id",post.getInteger("ID"));
                            // Same pattern as the collection icon, with old state sent and new
                            // state stored. For example, is_faved 0 sends status 0 and stores 1.
                            post.put("is_faved",post.getIntValue("is_faved") > 0 ? 0 : 1);
                            dofaved(fd);
                        }
                        // Returned both with and without a token, so the page gets the user info
                        // either way.
                        return new org.json.JSONObject(userinfo.toString());
                    }

                    if(type.equals("imgOpen")){
                        // "data" is a JSON string with "imgs" and "index", parsed by open_gallery.
                        String msg = jsonObj.getString("data");
                        open_gallery(msg);
                    }

                    if(type.equals("resize")){
                        int height = jsonObj.getInt("data");
                        Log.d("resize", "handleMessage: "+ height);
                        // The page reports height in CSS pixels; the container is sized to screen
                        // width and height times density. For example, 600 at density 3.0 gives
                        // 1800 px.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density));//此处的height，来自于html的content.height
                        mWebViewContainer.setLayoutParams(params);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also returned after a JSON parse error, which is only printed.
                return null;
            }
        });
    }


    // 通过反射替换 WebView 的缩放按钮控制器并隐藏缩放按钮
    public static void setZoomControlGone(WebView webView) {
        // Turns off built-in zoom controls, then swaps in a ZoomButtonsController with hidden
        // controls through reflection on WebView.
        Class classType;
        Field field;
        webView.getSettings().setDisplayZoomControls(false);
        try {
            classType = WebView.class;
            // On a WebView without this private field, NoSuchFieldException is caught and only the
            // setDisplayZoomControls call has effect.
            field = classType.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController zoomButtonsController = new ZoomButtonsController(
                    webView);
            zoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                // Access failures are printed, and the WebView keeps its own controller.
                field.set(webView, zoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook called from initWebView after the clients are set; does nothing here.
     */
    protected void configWebView(QMUIWebViewContainer webViewContainer, QMUIWebView webView) {

    }


    /**
     * Returns a chrome client bound to this fragment.
     */
    protected WebChromeClient getWebViewChromeClient() {
        return new ExplorerWebViewChromeClient(this);
    }

    /**
     * Static so it does not capture the fragment implicitly; the fragment is held in mFragment.
     * Both overrides only call super.
     */
    public static class ExplorerWebViewChromeClient extends WebChromeClient {
        private PostDetialFragment mFragment;

        public ExplorerWebViewChromeClient(PostDetialFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

        }
    }

    /**
     * Copies the "imgs" array into a list and passes it, with the start index, to open_photos from
     * the base class, anchored on mWebView. A missing "index" would fail on unboxing.
     */
    private void open_gallery(String data){
        JSONObject gallery = JSON.parseObject(data);
        JSONArray imgs = gallery.getJSONArray("imgs");
        int index = gallery.getInteger("index");
        ArrayList<String> images = new ArrayList<>();
        for(int i=0;i<imgs.size();i++){
            images.add(imgs.getString(i));
        }
        open_photos(mWebView,index,images);
    }

    /**
     * Sets up the refresh layout and both lists. Load-more is the only paging trigger, and the
     * comment adapter handles replies and likes.
     */
    private void setRefreshHeader(){

            // FalsifyHeader is SmartRefreshLayout's placeholder header, and no refresh listener is
            // set here.
            RefreshHeader refreshHeader = new FalsifyHeader(getContext());
            refreshLayout.setRefreshHeader(refreshHeader);
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshlayout) {
                    // Once the last page has come back, nopost is 1 and further load-more gestures
                    // do not call load_data.
                    if(nopost == 0){
                        load_data();
                    }
                }
            });
            // Items get full width and wrap-content height by default.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });


            mAdapter = new CommentAdapter(getContext(),null);
            mAdapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, JSONObject object) {
                    // Replies from an inline reply keep the item's top_parent, while the reply
                    // button makes the comment its own top_parent. add_topic uses that id to find
                    // the thread block.
                    switch (view.getId()){
                        case R.id.comment_content_reply:
                            addComment(view,object.getIntValue("comment_ID"),object.getString("comment_author"),object.getIntValue("top_parent"));
                            break;
                        case R.id.reply:
                            addComment(view,object.getIntValue("comment_ID"),object.getString("comment_author"),object.getIntValue("comment_ID"));
                            break;
                        case R.id.laud:
                            userinfo = AppUtils.get_user_info();
                            if(userinfo.getString("Token").isEmpty()){
                                toLogin();
                                return;
                            }
                            JSONObject fd = new JSONObject();
                            // Current like state and count live in view tags so repeated taps
                            // toggle without reloading.
                            int status = (int)view.getTag(R.id.status);
                            int count = (int)view.getTag(R.id.count);
                            fd.put("type","comment");
                            fd.put("status",status);
                            fd.put("object_id",object.getInteger("comment_ID"));

                            JSONObject data = new JSONObject();
                            TextView voter_count = view.findViewById(R.id.voter_count);
                            IconView voter_icon = view.findViewById(R.id.voter_icon);
                            int new_status = 0;
                            // For example, status 0 and count 4 give new_status 1 and count 5;
                            // status 1 and count 5 give 0 and 4. The request still sends the old
                            // status.
                            if(status>0){
                                new_status = 0;
                            }else{
                                new_status = 1;
                            }
                            int faved_count = count;
                            if(new_status>0){
                                faved_count = count+1;
                            }else{
                                faved_count = count-1;
                            }
                            data.put("faved",faved_count);
                            data.put("is_faved",new_status);
                            view.setTag(R.id.status,new_status);
                            view.setTag(R.id.count,faved_count);
                            // Redraws the like count and icon before the server replies.
                            mAdapter.set_voter(voter_count,voter_icon,data);

                            // If another request is in flight, this is dropped while the tags and
                            // display stay toggled.
                            dofaved(fd);


                            break;
                    }


                }
            });
                mRecyclerView.setAdapter(mAdapter);
        recyclerViewRelate.setLayoutManager(new LinearLayoutManager(getContext()){
                    @Override
                    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
        });
        mRelatedAdapter = new PostListAdapter(getContext(),null);
        mRelatedAdapter.setOnItemClickListener(new PostListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject object) {
                // Taps on the tag view inside a related item do nothing here.
                if(view.getId() == R.id.tag){
                    return;
                }
                Bundle bundle = new Bundle();
                // The related item's JSON becomes the "post" argument, in the shape onCreate
                // expects.
                bundle.putString("post",object.toString());
                PostDetialFragment postDetialFragment = new PostDetialFragment();
                postDetialFragment.setArguments(bundle);
                startFragment(postDetialFragment);
            }
        });

        recyclerViewRelate.setAdapter(mRelatedAdapter);


    }

    /**
     * Opens TagDetialFragment for post.tags[index]; an index outside the array throws.
     */
    private void toTag(int index){
        JSONObject term = post.getJSONArray("tags").getJSONObject(index);
        Bundle bundle = new Bundle();
        bundle.putString("term",term.toString());
        TagDetialFragment tagDetialFragment = new TagDetialFragment();
        tagDetialFragment.setArguments(bundle);
        startFragment(tagDetialFragment);
    }

    /**
     * Fetches the post detail and one comment page. offset 0 fills the web page, related list and
     * first comments; later offsets append comments. Returns without a request if busy or if the
     * last page has been seen.
     */
    private void load_data(){
        if (ajaxing == 1){
            return;
        }
        if (nopost == 1){
            return;
        }
        userinfo = AppUtils.get_user_info();

            JSONObject data = new JSONObject();
            // Uses lowercase "id"; the first call reads it from the argument post.
            data.put("id",post.getIntValue("id"));
            data.put("page",offset);
            data.put("pagesize",pagesize);

            final JSONObject post_data = AppUtils.create_post_data(getContext());
        post_data.put("token", userinfo.getString("Token"));
        post_data.put("data",data);
        builder = new OkHttpClient.Builder();
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);//设置读取超时时间
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);//设置写的超时时间
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);//设置连接超时时间
        // Sets ajaxing before the request; every outcome clears it through ajaxstop, nodatastop or
        // errorstop.
        ajaxstart();
        OkGo.<JSONObject>post("https://www.app-host.example/api/post.detial.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(post_data))
                .execute(new JsonCallback<JSONObject>() {
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject retdata = response.body();
                        if (retdata.getIntValue("status") == 1) {
                            JSONObject detail = retdata.getJSONObject("data");
                            JSONArray commentlist = detail.getJSONArray("comments");
                            // For example, pagesize 20 and 13 comments returned sets nopost, so
                            // this was the last page. Exactly 20 allows one more request, which
                            // may return 0.
                            if(commentlist.size()<pagesize){
                                nopost = 1;
                            }
                            // offset is still the page just requested here because ajaxstop
                            // increments it only afterwards.
                            if(offset>0){
                                mAdapter.append(commentlist);
                            }else{
                                // Cached before load_data() runs in the page, so a load_post
                                // command sent in response finds it filled.
                                retdatastr = JSON.toJSONString(detail,false);
                                mWebView.exec("load_data()");
                                // From here on post is the server copy, with keys such as "ID",
                                // "is_collection", "is_faved" and "comments".
                                post = detail.getJSONObject("post");
                                JSONArray related = detail.getJSONArray("related");
                                if(related.size()>0){
                                    mRelatedAdapter.prepend(related);
                                }

                                // An empty first page hides the list and shows nodata; add_topic
                                // shows the list again on the first comment.
                                if(commentlist.size()>0){
                                    nodata.setVisibility(View.GONE);
                                    mAdapter.prepend(commentlist);
                                }else{
                                    mRecyclerView.setVisibility(View.GONE);
                                    nodata.setVisibility(View.VISIBLE);
                                }

                                post_collection();
                                post_commentcount();
                                // The content is revealed 500 ms after this callback, and the tip
                                // dialog is dismissed again at that point.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        post_content.setVisibility(View.VISIBLE);
                                        hideProgress();
                                    }
                                },500);


                            }
                            // Runs for every status 1 reply, on both first and later pages.
                            ajaxstop();
                        } else {
                            // Any status other than 1 counts as "post does not exist" on the first
                            // page.
                            nodatastop();
                        }
                    }
                    public void onError(Response<JSONObject> response){
                        errorstop();
                    }
                });
    }

    /**
     * Draws the collection icon from post.is_collection: the on text and color attribute above 0,
     * the plain ones otherwise.
     */
    private void post_collection() {
        if (post.getIntValue("is_collection") > 0) {
            collectionicon.setText(R.string.collectionon);
            int tab_color = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab_on);
            collectionicon.setTextColor(tab_color);
        } else {
            collectionicon.setText(R.string.collection);
            int tab_color = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab);
            collectionicon.setTextColor(tab_color);
        }
    }

    /**
     * Shows the badge with post.comments when positive; at 0 or missing it hides the badge.
     */
    private void post_commentcount() {
            int comment_count = post.getIntValue("comments");
            if(comment_count>0){
                cbadge.setBadgeNumber(comment_count);
            }else{
                cbadge.hide(false);
            }
    }

    /**
     * Creates a new dialog on each call and overwrites tipDialog.
     */
    private void showProgress(){
            tipDialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在加载")
                    .create();
            tipDialog.show();
    }
    /**
     * Dismisses only the dialog in tipDialog.
     */
    private void hideProgress(){
            tipDialog.dismiss();
    }

    /**
     * On the first page without refresh the loading dialog covers the screen; later pages rely on
     * the load-more footer.
     */
    private void ajaxstart(){
        ajaxing = 1;
        if(offset==0 && refresh == 0){
            showProgress();
        }
    }
    /**
     * On failure the first page hides the comment list and disables load-more; a later page ends
     * load-more with no more data. offset is not advanced.
     */
    private void errorstop() {
        ajaxing = 0;
        if (offset == 0) {
            mRecyclerView.setVisibility(View.GONE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) {
                refreshLayout.finishRefresh(500);
            } else {
                hideProgress();
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * A first-page failure shows a dialog whose confirm button leaves the screen. On later pages
     * it only ends load-more.
     */
    private void nodatastop() {
        ajaxing = 0;
        if (offset == 0) {
            hideProgress();
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setTitle("提示")
                    .setMessage("该文章不存在")
                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                                popBackStack();
                        }
                    })
                    .create(R.style.QMUI_Dialog)
                    .show();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Clears the busy flag, closes the matching indicator and moves to the next page. For example,
     * after page 0 with 13 comments the first-page branch disables more data and offset becomes 1.
     */
    private void ajaxstop() {
        ajaxing = 0;
        if (offset == 0) {
            if (refresh == 0) {
                hideProgress();
            }
            if (nopost == 1) {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            if (nopost == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(500);
            }
        }
        // Runs for every successful page, so the next load_data asks for page offset+1.
        offset++;
    }


    /**
     * Read by initWebView and getWebViewClient; false means no safe-area inset is applied.
     */
    protected boolean needDispatchSafeAreaInset() {
        return false;
    }

    /**
     * Scroll hook called from the container's scroll listener; does nothing here.
     */
    protected void onScrollWebContent(int l, int t, int oldl, int oldt) {

    }


}
