/*
 * Shows one product's detail page from a product JSON passed in the fragment arguments. The first
 * request loads the full product, its related posts and the first page of comments, and the views
 * are built from the returned object. Load-more sends the same request with a rising page index.
 * Collect, like, dislike, compare and comment-vote taps change the local post object and its views
 * at once, then send a faved request. A comment or reply is written in a bottom popup and the
 * comment the server returns is inserted into the list.
 */
package com.selvirex.cn.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.CommentAdapter;
import com.selvirex.cn.adapter.PostListAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.http.callback.json.JsonCallback;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.selvirex.cn.view.IconView;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.FalsifyHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * The product lives in post as JSON and is replaced by the server's copy after the first page. The
 * paging fields offset, nopost and ajaxing drive load_data and its three finishing helpers.
 */
public class ProductDetialFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.recyclerViewRelate)
    RecyclerView recyclerViewRelate;
    @BindView(R.id.commenticon)
    IconView commenticon;

    @BindView(R.id.productimg)
    QMUIRadiusImageView productimg;

    @BindView(R.id.collectionicon)
    IconView collectionicon;

    @BindView(R.id.post_title)
    TextView post_title;

    @BindView(R.id.price_div)
    LinearLayout price_div;

    @BindView(R.id.shareicon)
    IconView shareicon;

    @BindView(R.id.divider_photos)
    View divider_photos;

    @BindView(R.id.title_photos)
    LinearLayout title_photos;

    @BindView(R.id.main_photos)
    QMUIFloatLayout main_photos;

    @BindView(R.id.main_meta)
    LinearLayout main_meta;

    @BindView(R.id.btn_more_meta)
    QMUIRoundButton btn_more_meta;

    @BindView(R.id.btn_more_relate)
    QMUIRoundButton btn_more_relate;

    @BindView(R.id.btn_more_photos)
    QMUIRoundButton btn_more_photos;

    @BindView(R.id.divider_relate)
    View divider_relate;

    @BindView(R.id.relate_posts)
    LinearLayout relate_posts;

    @BindView(R.id.coment_reply)
    LinearLayout coment_reply;

    @BindView(R.id.reply_filed)
    QMUIRoundButton reply_filed;

    @BindView(R.id.nodata)
    LinearLayout nodata;

    @BindView(R.id.post_content)
    LinearLayout post_content;

    @BindView(R.id.btn_like)
    QMUILinearLayout btn_like;

    @BindView(R.id.btn_unlike)
    QMUILinearLayout btn_unlike;

    @BindView(R.id.circleProgressBar)
    QMUIProgressBar mCircleProgressBar;

    @BindView(R.id.like_zishu)
    TextView like_zishu;

    @BindView(R.id.commenticons)
    LinearLayout commenticons;


    /**
     * Created in setRefreshHeader, which onCreateView runs before load_data, so the first response
     * always finds it.
     */
    private CommentAdapter mAdapter;

    private PostListAdapter relateAdapter;
    /**
     * Holds the newest comment popup. addComment replaces it each time it opens, and add_topic
     * dismisses it after a successful post.
     */
    private QMUIFullScreenPopup mNormalPopup;
    /**
     * Set by showProgress. hideProgress dismisses whichever dialog was created last, so it must
     * not run before showProgress has run once.
     */
    private QMUITipDialog tipDialog;
    private JSONObject userinfo;
    /**
     * Is 1 while a request is in flight. dofaved, add_topic and load_data each return without
     * sending while it is 1, and their success and error callbacks set it back to 0.
     */
    private int ajaxing = 0;
    /**
     * Number of comments per page. A page with fewer items marks the end: for example, 12 comments
     * against 20 sets nopost.
     */
    private int pagesize = 20;
    /**
     * Page index sent as page. 0 means the first load, which also builds the product views, and
     * ajaxstop adds 1 after each successful page.
     */
    private int offset = 0;
    /**
     * Becomes 1 once a page comes back short. After that, load_data and the load-more listener
     * send nothing more.
     */
    private int nopost = 0;
    /**
     * While 0, the first load shows and hides the loading dialog. When 1, errorstop finishes the
     * refresh header instead.
     */
    private int refresh = 0;
    /**
     * Sent as star with each comment, and addComment resets it to 0 for every new popup.
     */
    private int reviewcheck = 0;
    private int is_collection = 0;
    private String retdatastr;


    private Badge vsBadge;


    /**
     * Product data. It starts as the parsed post argument and is replaced by data.post on the
     * first successful load. The tap handlers read and write its fields, such as ID,
     * is_collection, product_like, faved, unfaved, is_vs and vs_count.
     */
    private JSONObject post;
    /**
     * The top bar's compare text button. initTopBar finds it by its generated id, and post_content
     * and the compare handler set its text.
     */
    private Button btn_vs;

    /**
     * Rebuilt for each request with 2000 ms read, write and connect timeouts.
     */
    private OkHttpClient.Builder builder;
    /**
     * Runs the 500 ms delayed reveal of the product content after the first load.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Parses the post argument string into post. If the argument is missing, post stays null,
        // and onCreateView reads post at once, so callers have to pass it.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        System.out.println(bundle);
        if (bundle != null && bundle.containsKey("post")) {
            String post_data = bundle.getString("post");
            post = JSON.parseObject(post_data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that came after the page closed would find no context.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected View onCreateView() {
        // The steps run in a fixed order. ButterKnife binds the views first; then initTopBar
        // creates btn_vs and setRefreshHeader creates both adapters before load_data starts,
        // because its callback uses all three.
        QMUIStatusBarHelper.setStatusBarLightMode(this.getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.productdetial_fragment, null);
        ButterKnife.bind(this, root);
        View body = root.findViewById(R.id.body);
        // Top padding equal to the status bar height keeps the body below the status bar.
        body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(this.getActivity()), 0, 0);
        // The content block stays hidden until the first load has built it.
        post_content.setVisibility(View.GONE);
        Context context = this.getContext();
        // This badge on the compare icons shows vs_count, not the comment count. It starts at 0
        // and hidden, and post_vscount updates it.
        vsBadge = new QBadgeView(context).bindTarget(commenticons).setBadgeNumber(0);
        vsBadge.setBadgeGravity(Gravity.START | Gravity.TOP);
        vsBadge.setGravityOffset(35, 0, true);
        vsBadge.hide(false);
        read_history(post.getIntValue("id"));
        initTopBar();
        setRefreshHeader();
        initEvent();
        load_data();
        return root;
    }

    /***
     * 添加历史
     * @param id
     */
    private void read_history(int id) {
        // Adds the id only when it is absent, so a revisit keeps one entry in first-visit order.
        // It then writes the whole array back as a JSON string.
        JSONArray history_posts = AppUtils.get_prefs_array("post_history");
        if (!Arrays.asList(history_posts.toArray()).contains(id)) history_posts.add(id);
        PreferenceUtils.setString("post_history", history_posts.toJSONString());
    }

    private void initEvent() {
        // The comment field opens a top-level comment box: parent_id 0, no author and top_parent
        // 0.
        reply_filed.setOnClickListener((v) -> {
            addComment(v, 0, "", 0);
        });
        collectionicon.setOnClickListener((v) -> {
            // The collect, like, dislike, compare-list and compare taps each check for a login
            // token first, and send the user to login when it is empty.
            userinfo = AppUtils.get_user_info();
            if (userinfo.getString("Token").isEmpty()) {
                toLogin();
                return;
            }
            // The request carries the old is_collection as status, and the local value is flipped
            // first. For example, 0 sends status 0, sets is_collection to 1, and post_collection
            // shows the on icon.
            JSONObject data = new JSONObject();
            data.put("type", "product_collection");
            data.put("status", post.getInteger("is_collection"));
            data.put("object_id", post.getInteger("ID"));
            int is_collection = (post.getInteger("is_collection") > 0) ? 0 : 1;
            post.put("is_collection", is_collection);
            post_collection();
            dofaved(data);
        });

        // 点赞
        btn_like.setOnClickListener((v) -> {
            userinfo = AppUtils.get_user_info();
            if (userinfo.getString("Token").isEmpty()) {
                toLogin();
                return;
            }
            JSONObject data = new JSONObject();
            int product_like = post.getInteger("product_like");
            int faved = post.getInteger("faved");
            faved++;
            int product_unlike = post.getInteger("product_unlike");
            // Like and dislike exclude each other and can each be used once. When either
            // product_like or product_unlike is already 1, both buttons only show a toast.
            if (product_like == 1 || product_unlike == 1) {
                toast_msg("您已点评！");
                return;
            }
            data.put("type", "product_like");
            data.put("status", post.getInteger("product_like"));
            data.put("object_id", post.getInteger("ID"));
            // Local state changes before the request: product_like becomes 1 and faved grows by
            // one. With faved 3 and unfaved 1, the bar moves from 75 to 80 percent.
            int is_like = (post.getInteger("product_like") > 0) ? 0 : 1;
            post.put("product_like", is_like);
            post.put("faved", faved);
            update_progress();
            dofaved(data);
        });

        btn_unlike.setOnClickListener((v) -> {
            userinfo = AppUtils.get_user_info();
            if (userinfo.getString("Token").isEmpty()) {
                toLogin();
                return;
            }
            JSONObject data = new JSONObject();
            int product_like = post.getInteger("product_like");
            int unfaved = post.getInteger("unfaved");
            unfaved++;
            int product_unlike = post.getInteger("product_unlike");
            if (product_like == 1 || product_unlike == 1) {
                toast_msg("您已点评！");
                return;
            }
            data.put("type", "product_unlike");
            data.put("status", post.getInteger("product_unlike"));
            data.put("object_id", post.getInteger("ID"));
            // Works like the like button but uses product_unlike and unfaved. With faved 3 and
            // unfaved 1, the bar drops from 75 to 60 percent.
            int is_unlike = (post.getInteger("product_unlike") > 0) ? 0 : 1;
            post.put("product_unlike", is_unlike);
            post.put("unfaved", unfaved);
            update_progress();
            dofaved(data);
        });


        commenticon.setOnClickListener((v) -> {
            userinfo = AppUtils.get_user_info();
            if (userinfo.getString("Token").isEmpty()) {
                toLogin();
                return;
            }
            // The compare page opens only when vs_count is not 0; the top bar's compare button
            // keeps that count up to date.
            if (post.getInteger("vs_count") == 0) {
                toast_msg("请先添加对比产品");
                return;
            }
            ProductRatioFragment fragment = new ProductRatioFragment();
            startFragment(fragment);
        });

        shareicon.setOnClickListener((v) -> {
            showShareBottomSheetGrid();
        });

        btn_more_meta.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            // The parameter array goes to MetaFragment as JSON text, so post must carry parameter.
            bundle.putString("parameter", post.getJSONArray("parameter").toJSONString());
            MetaFragment fragment = new MetaFragment();
            fragment.setArguments(bundle);
            startFragment(fragment);
        });

        btn_more_relate.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            // Related posts are listed by the product's tag_ids, passed as JSON text.
            bundle.putString("tag_ids", post.getJSONArray("tag_ids").toJSONString());
            bundle.putString("frame", "PostList");
            bundle.putString("title", "相关文章");
            CommonHeaderFragment fragment = new CommonHeaderFragment();
            fragment.setArguments(bundle);
            startFragment(fragment);
        });

        btn_more_photos.setOnClickListener((v) -> {
            // Opens the meta photo gallery at its first photo.
            open_gallery(productimg, 0);
        });
    }

    private void dofaved(JSONObject fav) {
        // Sends one faved change. type and status come from fav, with status holding the value
        // before the tap, and object_id names the product or comment. Callers change post and the
        // views before calling, and this method sends nothing while ajaxing is 1. A reply with a
        // status other than 1 shows its error text, and the local changes stay as they are on
        // error.
        if (ajaxing == 1) return;
        String type = fav.getString("type");
        int status = fav.getIntValue("status");
        ajaxing = 1;
        JSONObject data = new JSONObject();
        JSONObject requestData = AppUtils.create_post_data(getContext());

        requestData.put("token", userinfo.getString("Token"));

        data.put("action", "add_faved");
        data.put("type", type);
        data.put("status", status);
        data.put("object_id", fav.getInteger("object_id"));

        requestData.put("data", data);

        builder = new OkHttpClient.Builder();
        // 读取超时时间
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        // 写入超时时间
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        // 连接超时时间
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);

        // Tagged with the fragment, so the cancelTag in onDestroy stops it.
        OkGo.<JSONObject>post("https://www.shop.example/api/user.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(requestData))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        ajaxing = 0;
                        JSONObject result = response.body();
                        int status = result.getIntValue("status");
                        if (status != 1) {
                            Toast.makeText(getContext(), result.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        ajaxing = 0;
                    }
                });
    }

    /**
     * 点评或者回复
     *
     * @param content
     * @param parent_id
     * @param top_parent
     */
    private void add_topic(String content, int parent_id, int top_parent) {
        // Posts a comment (parent_id 0) or a reply. A login token is required, and text equal to
        // the last successfully posted text is refused with a toast before anything is sent.
        userinfo = AppUtils.get_user_info();
        if (userinfo.getString("Token").isEmpty()) {
            toLogin();
            return;
        }

        // lastreplyms becomes the milliseconds since the stored lastreplytime, divided by 3600.
        // For example, 7,200,000 ms elapsed gives 2000.
        String lastreplytime = PreferenceUtils.getString("lastreplytime", "");
        long lastreplyms = 0;
        if (!lastreplytime.isEmpty()) {
            Date date = new Date(System.currentTimeMillis());
            lastreplyms = date.getTime();
            lastreplyms = (lastreplyms - Long.parseLong(lastreplytime)) / 3600;
        }

        String lastreplyct = PreferenceUtils.getString("lastreplyct", "");
        if (!lastreplyct.isEmpty() && lastreplyct.equals(content)) {
            Toast.makeText(getContext(), "请勿重复回复相同内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // The duplicate check comes first, so repeated text is refused even while another request
        // runs.
        if (ajaxing == 1) return;
        ajaxing = 1;
        JSONObject data = new JSONObject();
        JSONObject requestData = AppUtils.create_post_data(getContext());

        requestData.put("token", userinfo.getString("Token"));

        // The body reuses the add_faved action name with type post, the product ID as postid,
        // depth 0, and the popup's star value.
        data.put("action", "add_faved");
        data.put("postid", post.getInteger("ID"));
        data.put("parent_id", parent_id);
        data.put("depth", 0);
        data.put("star", reviewcheck);
        data.put("comment", content);
        data.put("type", "post");
        requestData.put("data", data);

        builder = new OkHttpClient.Builder();
        // 读取超时时间
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        // 写入超时时间
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        // 连接超时时间
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        // Opens the loading dialog, and both callbacks close it.
        showProgress();
        OkGo.<JSONObject>post("https://www.shop.example/api/post.comment.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(requestData))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        hideProgress();
                        ajaxing = 0;
                        JSONObject result = response.body();
                        int status = result.getIntValue("status");
                        // The returned comments go into the list in one of three ways. A product's
                        // first comment replaces the empty placeholder. A reply is attached under
                        // the top-level row tagged "parent" plus top_parent. A new top-level
                        // comment is inserted. If that top row is not found, only the counter
                        // changes.
                        if (status == 1) {
                            int postcomments = post.getInteger("comments");
                            JSONArray comments = result.getJSONArray("comments");
                            if (postcomments == 0) {
                                nodata.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mAdapter.prepend(comments);
                            } else {
                                if (parent_id != 0) {
                                    LinearLayout main = mRecyclerView.findViewWithTag("parent" + top_parent);
                                    if (main != null) {
                                        mAdapter.addsubcomment(comments.getJSONObject(0), main);
                                    }
                                } else {
                                    mAdapter.insert(comments.getJSONObject(0));
                                }
                            }
                            // The comment count grows by one, the popup closes, and the time and
                            // text are stored for the next duplicate check.
                            post.put("comments", ++postcomments);
                            post_vscount();
                            Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                            mNormalPopup.dismiss();
                            PreferenceUtils.setString("lastreplytime", (new Date(System.currentTimeMillis())).getTime() + "");
                            PreferenceUtils.setString("lastreplyct", content);
                        } else {
                            Toast.makeText(getContext(), result.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        super.onError(response);
                        hideProgress();
                        ajaxing = 0;
                    }
                });
    }

    /**
     * 点评
     *
     * @param v
     * @param parent_id
     * @param comment_author
     * @param top_parent
     */

    private void addComment(View v, int parent_id, String comment_author, int top_parent) {
        // Opens the comment box in a full-screen popup anchored at v. A plain comment passes
        // parent_id 0 and an empty author. A reply passes the comment's ID, the author shown as an
        // @ hint, and the top-level ID used to place the reply.
        reviewcheck = 0;
        FrameLayout mCustomPopupContainer = new FrameLayout(getContext());
        mCustomPopupContainer.setFitsSystemWindows(true);
        View view = View.inflate(getContext(), R.layout.comment_reply_box, null);
        QMUILinearLayout layout_search = view.findViewById(R.id.layout_search);
        EditText msg = view.findViewById(R.id.msg);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        TextView btn_fabu = view.findViewById(R.id.btn_fabu);
        if (comment_author.isEmpty()) {
            msg.setHint("请输入评论内容");
        } else {
            msg.setHint("@" + comment_author);
        }
        layout_search.setRadius(20);
        mCustomPopupContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A MATCH_CONSTRAINT width with left and right constraints to the parent stretches the box
        // across the screen. Bottom-to-bottom pins it to the bottom edge, and the margins resolve to
        // 0 px.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = QMUIDisplayHelper.dp2px(getContext(), 0);
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        btn_cancel.setOnClickListener((vd) -> {
            mNormalPopup.dismiss();
        });
        // The send button checks login and non-empty text here; add_topic checks login again and
        // also checks for duplicates.
        btn_fabu.setOnClickListener((vd) -> {
            userinfo = AppUtils.get_user_info();
            if (userinfo.getString("Token").isEmpty()) {
                Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                return;
            }
            String content = msg.getText().toString();
            if (content.isEmpty()) {
                Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                return;
            }
            add_topic(content, parent_id, top_parent);
        });
        // Each call builds a new popup and stores it in mNormalPopup, so add_topic's dismiss
        // closes the box that sent the comment while only one is open.
        mNormalPopup = QMUIPopups.fullScreenPopup(getContext());
        mNormalPopup
                .addView(mCustomPopupContainer, lp)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .onBlankClick(new QMUIFullScreenPopup.OnBlankClickListener() {
                    @Override
                    public void onBlankClick(QMUIFullScreenPopup popup) {
                        popup.dismiss();
                    }
                }).onDismiss(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        })
                .show(v);
    }


    private void initTopBar() {
        // Adds a back button, the logo, and a compare text button with an empty label;
        // post_content sets the label after the first load.
        mTopBar.addLeftBackImageButton().setOnClickListener((v) -> {
            popBackStack();
        });
        View logo = View.inflate(getContext(),
                R.layout.logo_view2, null);
        mTopBar.setCenterView(logo);
        int vsb_id = QMUIViewHelper.generateViewId();
        mTopBar.addRightTextButton("", vsb_id).setOnClickListener((v) -> {
            userinfo = AppUtils.get_user_info();
            if (userinfo.getString("Token").isEmpty()) {
                toLogin();
                return;
            }
            // Compare flips is_vs and moves vs_count by one, sending the old is_vs as status. For
            // example, adding from is_vs 0 and vs_count 2 gives 1 and 3, switches the label to the
            // cancel text, and shows 3 on the badge.
            JSONObject data = new JSONObject();
            data.put("type", "product_vs");
            data.put("status", post.getInteger("is_vs"));
            data.put("object_id", post.getInteger("ID"));
            int is_vs = (post.getInteger("is_vs") > 0) ? 0 : 1;
            int vs_count = post.getInteger("vs_count");
            if (is_vs == 1) {
                vs_count++;
                toast_msg("已添加");
                btn_vs.setText("取消对比");
            } else {
                vs_count--;
                toast_msg("已取消");
                btn_vs.setText("+对比");
            }
            post.put("is_vs", is_vs);
            post.put("vs_count", vs_count);
            post_vscount();
            dofaved(data);

        });
        // Looked up by its generated id so that other methods can change its text.
        btn_vs = mTopBar.findViewById(vsb_id);
    }


    private void showShareBottomSheetGrid() {
        // Share sheet: the item tags 0 to 5 set by addItem choose the action in the switch below.
        QMUIBottomSheet.BottomGridSheetBuilder builder = new QMUIBottomSheet.BottomGridSheetBuilder(getActivity())
                .addItem(R.mipmap.wx, "微信好友", 0, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.wxcircle, "微信朋友圈", 1, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.qq, "QQ好友", 2, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.qzone, "QQ空间", 3, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .addItem(R.mipmap.copy, "复制链接", 4, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .addItem(R.mipmap.jubao, "举报", 5, QMUIBottomSheet.BottomGridSheetBuilder.SECOND_LINE)
                .setAddCancelBtn(true);
        builder.setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView) {
                        dialog.dismiss();
                        // itemView carries the int tag that was given to addItem.
                        int tag = (int) itemView.getTag();
                        Platform platform;
                        Platform.ShareParams sp;
                        switch (tag) {
                            // Tags 0 to 3 share the excerpt, title, url and image of post as a web
                            // page through a ShareSDK platform. Tag 2 sets the link with
                            // setTitleUrl, and tag 3 sets it with both setUrl and setTitleUrl.
                            case 0:
                                platform = ShareSDK.getPlatform(Wechat.NAME);
                                sp = new Platform.ShareParams();
                                sp.setText(post.getString("excerpt"));
                                sp.setTitle(post.getString("post_title"));
                                sp.setUrl(post.getString("url"));
                                sp.setImageUrl(post.getString("img"));
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                // 执行图文分享
                                platform.share(sp);
                                break;
                            case 1:
                                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                                sp = new Platform.ShareParams();
                                sp.setText(post.getString("excerpt"));
                                sp.setTitle(post.getString("post_title"));
                                sp.setUrl(post.getString("url"));
                                sp.setImageUrl(post.getString("img"));
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                // 执行图文分享
                                platform.share(sp);
                                break;
                            case 2:
                                platform = ShareSDK.getPlatform(QQ.NAME);
                                sp = new Platform.ShareParams();
                                sp.setText(post.getString("excerpt"));
                                sp.setTitle(post.getString("post_title"));
                                sp.setTitleUrl(post.getString("url"));
                                sp.setImageUrl(post.getString("img"));
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                // 执行图文分享
                                platform.share(sp);
                                break;
                            case 3:
                                platform = ShareSDK.getPlatform(QZone.NAME);
                                sp = new Platform.ShareParams();
                                sp.setText(post.getString("excerpt"));
                                sp.setTitle(post.getString("post_title"));
                                sp.setUrl(post.getString("url"));
                                sp.setTitleUrl(post.getString("url"));
                                sp.setImageUrl(post.getString("img"));
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                // 执行图文分享
                                platform.share(sp);
                                break;
                            case 4:
                                // Copies the product url to the clipboard as plain text.
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setPrimaryClip(ClipData.newPlainText("Label", post.getString("url")));
                                toast_msg("链接已复制到粘贴版！");
                                break;
                            case 5:
                                // Reporting only shows a toast and sends no request.
                                toast_msg("已举报！");
                                break;

                        }
                    }
                })
                .build()
                .show();
    }

    private void setRefreshHeader() {
        // Besides the refresh header and load-more listener, this builds both lists and their
        // adapters, which load_data's callback fills.
        refreshLayout.setRefreshHeader(new FalsifyHeader(getContext()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Once a short page has set nopost, load-more does nothing, and ajaxstop has
                // already marked the footer finished.
                if (nopost == 1) return;
                load_data();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows default to full width and wrap their height.
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        mAdapter = new CommentAdapter(getContext(), null);
        mAdapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject data) {
                // The adapter reports which child of the row was tapped by its view id.
                int id = view.getId();
                switch (id) {
                    case R.id.comment_content_reply:
                        // A reply to a reply keeps the tapped comment as parent but places the
                        // reply under that comment's top_parent. A reply to a top-level comment
                        // uses its own ID for both.
                        addComment(view, data.getIntValue("comment_ID"), data.getString("comment_author"), data.getIntValue("top_parent"));
                        break;
                    case R.id.reply:
                        addComment(view, data.getIntValue("comment_ID"), data.getString("comment_author"), data.getIntValue("comment_ID"));
                        break;
                    case R.id.laud:
                        userinfo = AppUtils.get_user_info();
                        if (userinfo.getString("Token").isEmpty()) {
                            toLogin();
                            return;
                        }
                        JSONObject fav = new JSONObject();
                        // The row's current vote state and count live in the view tags R.id.status
                        // and R.id.count. They are flipped here before the request, so status 1
                        // and count 5 become 0 and 4, and the old status is sent.
                        int status = (Integer) view.getTag(R.id.status);
                        int count = (Integer) view.getTag(R.id.count);
                        fav.put("type", "comment");
                        fav.put("status", status);
                        fav.put("object_id", data.getInteger("comment_ID"));
                        JSONObject argv = new JSONObject();
                        TextView voter_count = view.findViewById(R.id.voter_count);
                        IconView voter_icon = view.findViewById(R.id.voter_icon);
                        int new_status = (status > 0) ? 0 : 1;
                        if (new_status > 0) {
                            count += 1;
                        } else {
                            count -= 1;
                        }
                        argv.put("faved", count);
                        argv.put("is_faved", new_status);
                        view.setTag(R.id.status, new_status);
                        view.setTag(R.id.count, count);
                        mAdapter.set_voter(voter_count, voter_icon, argv);
                        dofaved(fav);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);


        recyclerViewRelate.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        relateAdapter = new PostListAdapter(getContext(), null);
        relateAdapter.setOnItemClickListener(new PostListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject data) {
                // A tag chip of the row reports the tag, not the post.
                if (view.getId() == R.id.tag) return;
                // Related rows open in PostDetialFragment, with the row's JSON as the post
                // argument.
                Bundle bundle = new Bundle();
                bundle.putString("post", data.toString());
                PostDetialFragment fragment = new PostDetialFragment();
                fragment.setArguments(bundle);
                startFragment(fragment);
            }
        });
        recyclerViewRelate.setAdapter(relateAdapter);
    }

    private void load_data() {
        // Requests one page: id from post, page equal to offset, and pagesize. Nothing is sent
        // while another request runs or after the last page.
        if (ajaxing == 1 || nopost == 1) return;
        userinfo = AppUtils.get_user_info();
        JSONObject param = new JSONObject();
        // Reads the lowercase id key, as read_history does, while the tap handlers read ID.
        param.put("id", post.getIntValue("id"));
        param.put("page", offset);
        param.put("pagesize", pagesize);
        JSONObject requestData = AppUtils.create_post_data(getContext());
        requestData.put("token", userinfo.getString("Token"));
        requestData.put("data", param);
        builder = new OkHttpClient.Builder();
        // 读取超时时间
        builder.readTimeout(2000, TimeUnit.MILLISECONDS);
        // 写入超时时间
        builder.writeTimeout(2000, TimeUnit.MILLISECONDS);
        // 连接超时时间
        builder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        console_debug(requestData);
        ajaxstart();
        OkGo.<JSONObject>post("https://www.shop.example/api/product.detial.php")
                .tag(this)
                .client(builder.build())
                .upString(AppUtils.post_data(requestData))
                .execute(new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        console_debug(response.body());
                        JSONObject result = response.body();
                        int rs = result.getIntValue("status");
                        // A status of 1 carries data. Any other status goes to nodatastop, which
                        // on the first page reports the product missing and leaves.
                        if (rs == 1) {
                            JSONObject data = result.getJSONObject("data");
                            JSONArray comments = data.getJSONArray("comments");
                            // A page shorter than pagesize is the last one.
                            if (comments.size() < pagesize)
                                nopost = 1;
                            // Later pages only append comments. The first page also replaces post
                            // with data.post and builds every product view from it.
                            if (offset > 0) {
                                mAdapter.append(comments);
                            } else {
                                post = data.getJSONObject("post");
                                JSONArray relates = data.getJSONArray("related");
                                post_content();
                                if (relates.size() > 0)
                                    relateAdapter.prepend(relates);
                                // A first page with no comments hides the list and shows the empty
                                // placeholder.
                                if (comments.size() > 0) {
                                    nodata.setVisibility(View.GONE);
                                    mAdapter.prepend(comments);
                                } else {
                                    mRecyclerView.setVisibility(View.GONE);
                                    nodata.setVisibility(View.VISIBLE);
                                }
                                post_collection();
                                post_vscount();
                                // The content block appears, and the loading dialog closes, 500 ms
                                // after the views are built.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        post_content.setVisibility(View.VISIBLE);
                                        hideProgress();
                                    }
                                }, 500);
                            }
                            // Runs for every page with status 1 and advances offset.
                            ajaxstop();
                        } else {
                            nodatastop();
                        }
                    }


                    @Override
                    public void onError(Response<JSONObject> response) {
                        // A failed request does not advance offset.
                        errorstop();
                    }
                });
    }


    private void post_content() {
        // Fills the product views from post, and runs only on the first page. main_photos and
        // main_meta gain views without being cleared, while price_div is emptied first.
        post_title.setText(post.getString("post_title"));
        // The cover is a square of screen width, for example 1080 by 1080 px.
        int coverSize = QMUIDisplayHelper.getScreenWidth(getContext());
        ViewGroup.LayoutParams para = productimg.getLayoutParams();
        para.width = coverSize;
        para.height = coverSize;
        Picasso.get()
                .load(post.getString("img"))
                .into(productimg);
        productimg.setOnClickListener((v) -> {
            open_cover(productimg, 0);
        });
        // The compare label follows is_vs from the server's copy.
        if (post.getInteger("is_vs") == 1) {
            btn_vs.setText("取消对比");
        } else {
            btn_vs.setText("+对比");
        }

        price_div.removeAllViews();

        // meta must be present; prices inside it is optional.
        JSONObject meta = post.getJSONObject("meta");
        if (meta.containsKey("prices") && meta.getJSONArray("prices") != null) {
            JSONArray prices = meta.getJSONArray("prices");
            int size = prices.size();
            int lastIndex = (size - 1);
            if (prices != null && size > 0) {
                for (int i = 0; i < size; i++) {
                    JSONObject price = prices.getJSONObject(i);
                    LinearLayout pricelayout = new LinearLayout(getContext());
                    pricelayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    pricelayout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView prices_price = new TextView(getContext());
                    LayoutParams pplp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    pplp.setMargins(0, 0, 15, 0);
                    prices_price.setLayoutParams(pplp);
                    prices_price.setTextSize(17);
                    prices_price.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    String price_str = price.getString("price");
                    // An empty price string shows placeholder text in the gray color instead of a
                    // price.
                    if (price_str.isEmpty()) {
                        prices_price.setText("暂无售价");
                        prices_price.setTextColor(ContextCompat.getColor(getContext(), R.color.colorcccc));
                    } else {
                        prices_price.setText(price_str);
                        prices_price.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrice));
                    }

                    TextView prices_desc = new TextView(getContext());
                    prices_desc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    prices_desc.setTextSize(17);
                    prices_desc.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    prices_desc.setText(price.getString("desc"));

                    pricelayout.addView(prices_price);
                    pricelayout.addView(prices_desc);
                    price_div.addView(pricelayout);

                    // A 1 px divider follows each price except the last. With 3 prices lastIndex
                    // is 2, so dividers go after 0 and 1; a single price gets none.
                    if (lastIndex > 0 && i != lastIndex) {
                        View line = new View(getContext());
                        LayoutParams p = new LayoutParams(1, LayoutParams.WRAP_CONTENT);
                        p.setMargins(8, 0, 8, 0);
                        line.setLayoutParams(p);
                        line.setBackgroundColor(getResources().getColor(R.color.colorff));
                        price_div.addView(line);
                    }
                }
            }
        }


        // Three thumbnails share the width left after 56 dp. A 1080 px screen at 3 px per dp
        // leaves 912 px, so each is 304 px wide and, after the int cast of 304 × 1.19892473, 364
        // px tall.
        int screenWidth = QMUIDisplayHelper.getScreenWidth(getContext());
        int photosWidth = screenWidth - QMUIDisplayHelper.dp2px(getContext(), 56);
        int photoWidth = photosWidth / 3;
        if (post.getJSONObject("meta").containsKey("photos")) {
            JSONArray metaphoto = post.getJSONObject("meta").getJSONArray("photos");
            for (int j = 0; j < metaphoto.size(); j++) {
                // Only the first three photos get thumbnails; the gallery still holds all of them.
                if (j > 2) break;
                QMUIRadiusImageView photo = new QMUIRadiusImageView(getContext());
                photo.setLayoutParams(new ViewGroup.LayoutParams(photoWidth, (int) (photoWidth * 1.19892473)));
                photo.setPadding(0, 0, 0, 0);
                photo.setBorderWidth(0);
                Picasso.get()
                        .load(metaphoto.getJSONObject(j).getString("thumbnail"))
                        .placeholder(R.mipmap.loadimg)
                        .into(photo);
                // Copies j to a local that the lambda can capture, since j itself changes each
                // pass.
                int index = j;
                photo.setOnClickListener((v) -> {
                    open_gallery(photo, index);
                });
                main_photos.addView(photo);
            }
        } else {
            // Without meta.photos, the whole photo section is hidden.
            divider_photos.setVisibility(View.GONE);
            title_photos.setVisibility(View.GONE);
            main_photos.setVisibility(View.GONE);
        }
        // para must be present, and each of its entries adds one name and value row.
        JSONArray paras = post.getJSONArray("para");
        for (int k = 0; k < paras.size(); k++) {
            View item_view = View.inflate(getContext(), R.layout.meta_item, null);
            TextView title = item_view.findViewById(R.id.meta_title);
            TextView value = item_view.findViewById(R.id.meta_value);
            title.setText(paras.getJSONObject(k).getString("name"));
            value.setText(paras.getJSONObject(k).getString("value"));
            main_meta.addView(item_view);
        }

        update_progress();

    }

    private void update_progress() {
        // Shows the likes' share of all votes as an integer percentage. For example, faved 2 and
        // unfaved 1 give 200 / 3 = 66 percent. With no votes the bar reads 0%.
        int liked = post.getInteger("faved");
        int unliked = post.getInteger("unfaved");
        int total = liked + unliked;
        int like = 0;
        int unLike = 0;
        if (total > 0) {
            like = (liked * 100) / total;
            unLike = (unliked / total);
        }
        String percent = like + "%";
        btn_like.setRadius(5);
        btn_unlike.setRadius(5);
        mCircleProgressBar.setProgress(like);
        like_zishu.setText(percent);
    }

    private void open_cover(View view, int index) {
        // Opens only the cover image, as a one-item list, so index should stay 0.
        JSONArray metaphoto = post.getJSONObject("meta").getJSONArray("photos");
        ArrayList<String> list = new ArrayList<>();
        list.add(post.getString("img"));
        open_photos(view, index, list);
    }

    /**
     * Builds the list of full-size photo URLs and opens it at the given index. It requires
     * meta.photos to be present.
     */
    private void open_gallery(View view, int index) {
        // Uses each photo's full entry in the same order as the thumbnails, so a thumbnail's index
        // opens its own photo.
        JSONArray metaphoto = post.getJSONObject("meta").getJSONArray("photos");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < metaphoto.size(); i++) {
            list.add(metaphoto.getJSONObject(i).getString("full"));
        }
        open_photos(view, index, list);
    }

    private void showSimpleBottomSheetList(boolean gravityCenter, boolean gravityRight, boolean cancelable, CharSequence title, int selectedIndex, boolean withIcon, boolean skinChange, FragmentActivity activity) {
        // Builds a list sheet with one save-image item. gravityRight controls the cancel button,
        // cancelable controls dragging, and withIcon turns on the right mark. A tap closes the
        // sheet and toasts the 1-based position.
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(activity);
        builder.setGravityCenter(gravityCenter).setSkinManager(QMUISkinManager.defaultInstance(activity)).setTitle(title).setAddCancelBtn(gravityRight).setAllowDrag(cancelable).setNeedRightMark(withIcon).setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                dialog.dismiss();
                Toast.makeText(activity, "Item " + (position + 1), Toast.LENGTH_SHORT).show();
            }
        });
        if (withIcon) {
            builder.setCheckedIndex(40);
        }
        builder.addItem("保存图片");
        builder.build().show();
    }

    private void post_collection() {
        // Uses the on icon and tab-on color when is_collection is above 0; otherwise the plain
        // icon and tab color.
        if (post.getIntValue("is_collection") > 0) {
            collectionicon.setText(R.string.collectionon);
            int color = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab_on);
            collectionicon.setTextColor(color);
        } else {
            collectionicon.setText(R.string.collection);
            int color = QMUIResHelper.getAttrColor(getContext(), R.attr.color_tab);
            collectionicon.setTextColor(color);
        }
    }

    private void post_vscount() {
        // Shows vs_count on the badge when it is positive, and hides the badge at 0 or below.
        int vs_count = post.getInteger("vs_count");
        if (vs_count > 0) {
            vsBadge.setBadgeNumber(vs_count);
        } else {
            vsBadge.hide(false);
        }
    }

    private void showProgress() {
        // Creates a new loading dialog on every call, and hideProgress closes only the newest one.
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
    }

    private void hideProgress() {
        tipDialog.dismiss();
    }

    private void ajaxstart() {
        // Marks a request in flight. Only a first load that is not a refresh shows the dialog;
        // later pages rely on the load-more footer.
        ajaxing = 1;
        if (offset == 0 && refresh == 0) showProgress();
    }

    private void errorstop() {
        // On a failed first load the list hides and load-more is turned off. On a later page the
        // footer is set to no more data.
        ajaxing = 0;
        if (offset == 0) {
            mRecyclerView.setVisibility(View.GONE);
            refreshLayout.setNoMoreData(true);
            if (refresh == 1) refreshLayout.finishRefresh(500);
            else hideProgress();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void nodatastop() {
        // On the first page, a dialog's button closes the dialog and pops this fragment. On later
        // pages it only ends load-more.
        ajaxing = 0;
        if (offset == 0) {
            hideProgress();
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setTitle("提示")
                    .setMessage("该产品不存在")
                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            ProductDetialFragment.this.popBackStack();
                        }
                    })
                    .create(R.style.QMUI_Dialog).show();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void ajaxstop() {
        // Clears the flag and either closes the dialog or finishes the footer, then advances
        // offset. With nopost 1 the footer shows no more data; otherwise load-more finishes after
        // 500 ms. offset grows only here.
        ajaxing = 0;
        if (offset == 0) {
            if (refresh == 0) hideProgress();
            if (nopost == 1) refreshLayout.setNoMoreData(true);
        } else {
            if (nopost == 1) refreshLayout.finishLoadMoreWithNoMoreData();
            else refreshLayout.finishLoadMore(500);
        }
        offset++;
    }


}
