/*
 * Robolectric tests for post lists, a post's page and the user's own comments. TestSupport starts
 * a server before each test and stops it after. Tests that act as a user log in first and keep the
 * token; detail uses it to read back from the server what the app did, so a change on screen is
 * checked on the server too. openPost pushes a PostDetialFragment that carries only an id, and
 * send fills the popup reply box. bridge hands a message straight to the page's web view bridge
 * handler, while search and tap act as the search page and a user's tap would.
 */
package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.page;
import static com.selvirex.cn.TestSupport.quiet;
import static com.selvirex.cn.TestSupport.row;
import static com.selvirex.cn.TestSupport.settle;
import static com.selvirex.cn.TestSupport.text;
import static com.selvirex.cn.TestSupport.top;
import static com.selvirex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.webview.QMUIBridgeWebViewClient;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewBridgeHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.selvirex.cn.fragment.CommonHeaderFragment;
import com.selvirex.cn.fragment.PostDetialFragment;
import com.selvirex.cn.fragment.TagDetialFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Post lists, a post's page and the user's comments. */
@RunWith(RobolectricTestRunner.class)
public class FindPostTest {

    MainActivity activity;
    /**
     * Set by the tests that log in and sent by detail, so the server answers as that user; it
     * stays null in the other tests.
     */
    String token;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static RecyclerView list(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** The page that a pager page of host shows at position. */

    /** The post as the server gives it to this user, with its first comment page. */
    private JSONObject detail(int id) {
        // Page 0 with a page size of 20 asks for the first comment page, so index 0 of "comments"
        // is the first comment the server lists.
        return TestSupport.call("post.detial", new JSONObject().fluentPut("id", id).fluentPut("page", 0).fluentPut("pagesize", 20), token)
                .getJSONObject("data");
    }

    /** Opens a post the way the lists do, and waits for its page to show. */
    private PostDetialFragment openPost(int id) {
        // Starts a fresh MainActivity and stores it in activity, so a test that calls openPost
        // uses no earlier startMain.
        activity = TestSupport.startMain();
        Bundle args = new Bundle();
        // Only the id is passed, so the page must fetch everything else itself, and the wait below
        // covers that fetch.
        args.putString("post", "{\"id\":" + id + "}");
        PostDetialFragment page = new PostDetialFragment();
        page.setArguments(args);
        activity.startFragment(page);
        // post_content being shown is the sign, used throughout these tests, that the post's page
        // has finished loading.
        waitFor(() -> page.getView() != null && page.getView().findViewById(R.id.post_content).isShown());
        return page;
    }

    /** Writes text into the reply box that is open and sends it. */
    private static void send(String text) {
        // The reply box is a PopupWindow, and the application's shadow returns the latest one
        // shown, so a reply box must have been opened just before.
        View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) box.findViewById(R.id.msg)).setText(text);
        box.findViewById(R.id.btn_fabu).performClick();
    }

    /** Answers a message from the body page as the bridge does. */
    private static Object bridge(PostDetialFragment page, String message) throws Exception {
        // The page's WebView is read as the first child of webview_container.
        WebView web = (WebView) ((ViewGroup) page.getView().findViewById(R.id.webview_container)).getChildAt(0);
        // The handler is a private field of QMUIBridgeWebViewClient and handleMessage is not
        // public, so both are reached by reflection. A rename of either in the library breaks this
        // helper.
        Field field = QMUIBridgeWebViewClient.class.getDeclaredField("mWebViewBridgeHandler");
        field.setAccessible(true);
        QMUIWebViewBridgeHandler handler = (QMUIWebViewBridgeHandler) field.get(shadowOf(web).getWebViewClient());
        Method handle = QMUIWebViewBridgeHandler.class.getDeclaredMethod("handleMessage", String.class,
                QMUIWebViewBridgeHandler.MessageFinishCallback.class);
        handle.setAccessible(true);
        // The answer is kept in an array element because the anonymous callback can capture only
        // effectively final locals.
        Object[] answer = new Object[1];
        handle.invoke(handler, message, handler.new MessageFinishCallback("1") {
            @Override
            public void finish(Object message) {
                answer[0] = message;
            }
        });
        // Returns what the handler passed to finish before invoke returned, or null if finish was
        // not called by then.
        return answer[0];
    }

    @Test
    public void postListPagesRefreshesAndOpensAPost() {
        activity = TestSupport.startMain();
        Fragment toys = TestSupport.openTab(activity, 1);
        ((QMUITabSegment) toys.getView().findViewById(R.id.tabSegment)).selectTab(2);
        settle();
        Fragment news = page(toys, R.id.contentViewPager, 2);
        RecyclerView posts = list(news, R.id.recyclerView);
        RefreshLayout refresh = news.getView().findViewById(R.id.refreshLayout);
        // Twenty rows is the first page. Waiting for RefreshState.None as well lets the load-more
        // start from an idle layout.
        waitFor(() -> posts.getAdapter().getItemCount() == 20 && refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // The second page adds 4 rows, making 20 + 4 = 24.
        waitFor(() -> posts.getAdapter().getItemCount() == 24 && refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        // A refresh replaces the list with the first page again, so the count drops back from 24
        // to 20 instead of growing.
        waitFor(() -> posts.getAdapter().getItemCount() == 20);

        View first = row(posts, 0);
        assertEquals("星愿第二弹正式发售，隐藏款概率公布", text(first, R.id.post_title));
        assertEquals("太空迷", ((TextView) ((ViewGroup) first.findViewById(R.id.post_tags)).getChildAt(0)).getText().toString());
        first.findViewById(R.id.post_title).performClick();
        settle();
        assertTrue(top(activity) instanceof PostDetialFragment);
        // The "post" argument holds the post as JSON, and its id names the post that was opened.
        assertEquals(1001, JSONObject.parseObject(top(activity).getArguments().getString("post")).getIntValue("id"));
    }

    @Test
    public void searchAndRelatedPostListsShowTheirPosts() {
        activity = TestSupport.startMain();
        View find = TestSupport.openTab(activity, 2).getView();
        find.findViewById(R.id.layout_search).performClick();
        settle();
        // Tapping a hot word on the search page runs a search for it.
        tap(top(activity).getView(), "开箱");
        settle();
        Fragment search = top(activity);
        RecyclerView found = list(page(search, R.id.contentViewPager, 0), R.id.recyclerView);
        // The first word gives 8 results; a new key typed in and searched for replaces them with
        // 6.
        waitFor(() -> found.getAdapter().getItemCount() == 8);
        ((EditText) search.getView().findViewById(R.id.et_search)).setText("测评");
        tap(search.getView(), "搜索");
        waitFor(() -> found.getAdapter().getItemCount() == 6);
        assertEquals("海底城深渊守望者测评：大娃的涂装细节", text(row(found, 0), R.id.post_title));

        // A related-post list is a CommonHeaderFragment built from the frame, title and tag_ids
        // arguments; these two tag ids give 7 posts.
        Bundle args = new Bundle();
        args.putString("frame", "PostList");
        args.putString("title", "相关文章");
        args.putString("tag_ids", "[301,306]");
        CommonHeaderFragment related = new CommonHeaderFragment();
        related.setArguments(args);
        activity.startFragment(related);
        settle();
        RecyclerView posts = list(page(related, R.id.contentViewPager, 0), R.id.recyclerView);
        waitFor(() -> posts.getAdapter().getItemCount() == 7);
    }

    @Test
    public void myLikedReadAndCollectedPostsAreListed() {
        // Before the app starts, two add_faved calls give this user one liked post ("post") and
        // one collected post ("post_collection") on the server.
        token = TestSupport.login("13800000002").getString("Token");
        TestSupport.call("user", new JSONObject().fluentPut("action", "add_faved").fluentPut("type", "post")
                .fluentPut("object_id", 1005).fluentPut("status", 0), token);
        TestSupport.call("user", new JSONObject().fluentPut("action", "add_faved").fluentPut("type", "post_collection")
                .fluentPut("object_id", 1007).fluentPut("status", 0), token);
        // Opening post 1009 and leaving it is what puts it in the read list checked below.
        openPost(1009);
        activity.popBackStack();
        View me = TestSupport.openTab(activity, 3).getView();
        tap(me, "我的点赞");
        settle();
        // On the page opened from this entry, pager page 2 is the liked list and page 3 is the
        // read list.
        RecyclerView liked = list(page(top(activity), R.id.contentViewPager, 2), R.id.recyclerView);
        RecyclerView read = list(page(top(activity), R.id.contentViewPager, 3), R.id.recyclerView);
        waitFor(() -> liked.getAdapter().getItemCount() == 1 && read.getAdapter().getItemCount() == 1);
        assertEquals("改娃入门：给盲盒换上新衣服", text(row(liked, 0), R.id.post_title));
        assertEquals("收藏心得：如何保存搪胶大娃", text(row(read, 0), R.id.post_title));
        // The test pops back first, so the collection page opens from the "me" tab and not on top
        // of the likes page.
        activity.popBackStack();
        tap(me, "我的收藏");
        settle();
        RecyclerView collected = list(page(top(activity), R.id.contentViewPager, 0), R.id.recyclerView);
        waitFor(() -> collected.getAdapter().getItemCount() == 1);
        assertEquals("夏季潮玩展现场直击", text(row(collected, 0), R.id.post_title));
    }

    @Test
    public void postPageLoadsThroughTheBridgeAndTakesAComment() throws Exception {
        token = TestSupport.login("13800000002").getString("Token");
        PostDetialFragment page = openPost(1001);
        // The bridge answer is turned to a string and parsed again, so the check does not depend
        // on the object type the handler returns.
        JSONObject answer = JSONObject.parseObject(bridge(page, "{\"type\":\"load_post\"}").toString());
        assertEquals("星愿第二弹正式发售，隐藏款概率公布", answer.getJSONObject("post").getString("post_title"));
        RecyclerView comments = list(page, R.id.recyclerView);
        assertEquals("第二弹的配色比第一弹好看", text(row(comments, 0), R.id.comment_content));
        assertTrue(list(page, R.id.recyclerViewRelate).getAdapter().getItemCount() > 0);

        // Tapping reply_filed opens the reply box that send then fills.
        page.getView().findViewById(R.id.reply_filed).performClick();
        send("第三弹什么时候出？");
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new comment shows first in the list at once, and detail confirms it is also first on
        // the server.
        assertEquals("第三弹什么时候出？", text(row(comments, 0), R.id.comment_content));
        assertEquals("第三弹什么时候出？", detail(1001).getJSONArray("comments").getJSONObject(0).getString("comment_content"));
    }

    @Test
    public void anEmptyCommentIsRefused() {
        token = TestSupport.login("13800000002").getString("Token");
        PostDetialFragment page = openPost(1002);
        page.getView().findViewById(R.id.reply_filed).performClick();
        // An empty text is sent so that the app refuses it and shows its prompt.
        send("");
        settle();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // The server still has its one comment, so the empty text never reached it.
        assertEquals(1, detail(1002).getJSONArray("comments").size());
    }

    @Test
    public void aReplyJoinsItsThreadAndALikeCountsOnTheServer() {
        token = TestSupport.login("13800000002").getString("Token");
        PostDetialFragment page = openPost(1002);
        View comment = row(list(page, R.id.recyclerView), 0);
        comment.findViewById(R.id.reply).performClick();
        View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Replying to a comment sets the box's hint to "@" followed by that comment's author.
        assertEquals("@" + text(comment, R.id.comment_author), ((EditText) box.findViewById(R.id.msg)).getHint().toString());
        send("同问");
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup thread = comment.findViewById(R.id.comment_children);
        // The reply is added as the last line of the comment's thread and ends in a full-width
        // colon and the text.
        assertTrue(((TextView) thread.getChildAt(thread.getChildCount() - 1)).getText().toString().endsWith("：同问"));
        JSONArray children = detail(1002).getJSONArray("comments").getJSONObject(0).getJSONArray("children");
        assertEquals("同问", children.getJSONObject(children.size() - 1).getString("comment_content"));

        // The count goes up on screen at once, before any server reply: a count of 3 shows 4. The
        // waitFor then polls the server until is_faved is 1, and faved is checked to have grown by
        // the same one.
        int likes = Integer.parseInt(text(comment, R.id.voter_count));
        comment.findViewById(R.id.laud).performClick();
        assertEquals(String.valueOf(likes + 1), text(comment, R.id.voter_count));
        waitFor(() -> detail(1002).getJSONArray("comments").getJSONObject(0).getIntValue("is_faved") == 1);
        assertEquals(likes + 1, detail(1002).getJSONArray("comments").getJSONObject(0).getIntValue("faved"));
    }

    @Test
    public void collectShareCopyTheLinkAndReport() {
        token = TestSupport.login("13800000002").getString("Token");
        PostDetialFragment page = openPost(1003);
        page.getView().findViewById(R.id.collectionicon).performClick();
        // waitFor polls detail until the server records the collection, and then the icon shows
        // the collectionon string.
        waitFor(() -> detail(1003).getJSONObject("post").getIntValue("is_collection") == 1);
        assertEquals(activity.getString(R.string.collectionon), text(page.getView(), R.id.collectionicon));

        // Clearing the log first makes index 0 of the share tag's logs the entry written by this
        // share.
        ShadowLog.clear();
        page.getView().findViewById(R.id.shareicon).performClick();
        settle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友");
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("海底城深渊守望者测评"));
        // Each action opens the share dialog anew, and the latest dialog is the one searched.
        page.getView().findViewById(R.id.shareicon).performClick();
        settle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        assertEquals("链接已复制到粘贴版！", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link must equal the post's "url" exactly as the server gives it.
        assertEquals(detail(1003).getJSONObject("post").getString("url"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        page.getView().findViewById(R.id.shareicon).performClick();
        settle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        assertEquals("已举报！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relatedPostsOpenButNotThroughTheirTagsAndTheBridgeLikesAndOpensTags() throws Exception {
        token = TestSupport.login("13800000002").getString("Token");
        PostDetialFragment page = openPost(1002);
        // A dofaved bridge message likes the post, and waitFor waits until the server records the
        // like.
        bridge(page, "{\"type\":\"dofaved\"}");
        waitFor(() -> detail(1002).getJSONObject("post").getIntValue("is_faved") == 1);
        quiet(page);
        // a second tap takes the like back
        bridge(page, "{\"type\":\"dofaved\"}");
        // The second dofaved is confirmed in the same way, by is_faved returning to 0 on the
        // server.
        waitFor(() -> detail(1002).getJSONObject("post").getIntValue("is_faved") == 0);

        // Tapping a tag inside a related row opens nothing, so the same page is still on top
        // afterwards.
        View related = row(list(page, R.id.recyclerViewRelate), 0);
        ((ViewGroup) related.findViewById(R.id.post_tags)).getChildAt(0).performClick();
        settle();
        assertSame(page, top(activity));
        related.findViewById(R.id.post_title).performClick();
        settle();
        assertEquals(text(related, R.id.post_title), JSONObject.parseObject(top(activity).getArguments().getString("post")).getString("post_title"));
        activity.popBackStack();
        // A toTag message carries the tag id in "data", and the tag page it opens shows that tag's
        // name.
        bridge(page, "{\"type\":\"toTag\",\"data\":1}");
        settle();
        assertTrue(top(activity) instanceof TagDetialFragment);
        assertEquals("改娃教程", text(top(activity).getView(), R.id.name));
    }

    @Test
    public void laterCommentPagesAreAddedAfterTheFirst() {
        token = TestSupport.login("13800000002").getString("Token");
        // Twenty-one comments is one more than the page size of 20, so the first page fills and a
        // load-more fetches exactly one.
        for (int i = 1; i <= 21; i++) {
            TestSupport.call("post.comment", new JSONObject().fluentPut("postid", 1004).fluentPut("parent_id", 0)
                    .fluentPut("comment", "第" + i + "条"), token);
        }
        PostDetialFragment page = openPost(1004);
        RecyclerView comments = list(page, R.id.recyclerView);
        // openPost's wait already covers the comment list, so the first 20 are counted without
        // another wait.
        assertEquals(20, comments.getAdapter().getItemCount());
        RefreshLayout refresh = page.getView().findViewById(R.id.refreshLayout);
        waitFor(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // The test waits for any change and then asserts 21, so a wrong count fails at the
        // assertion rather than timing out.
        waitFor(() -> comments.getAdapter().getItemCount() != 20);
        assertEquals(21, comments.getAdapter().getItemCount());
        // The newest comment is still row 0, so the later page was appended after the first page
        // and did not replace it.
        assertEquals("第21条", text(row(comments, 0), R.id.comment_content));
    }

    @Test
    public void aPostTheServerDoesNotHaveSaysSoAndGoesBack() {
        activity = TestSupport.startMain();
        Bundle args = new Bundle();
        // The server holds no post with this id.
        args.putString("post", "{\"id\":99999}");
        PostDetialFragment page = new PostDetialFragment();
        page.setArguments(args);
        activity.startFragment(page);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该文章不存在") != null);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        settle();
        // Confirming the dialog closes the post page and leaves no fragment on top.
        assertNull(top(activity));
    }

    @Test
    public void myCommentsListTheUsersCommentsAndOpenTheirPost() {
        token = TestSupport.login("13800000001").getString("Token");
        activity = TestSupport.startMain();
        View me = TestSupport.openTab(activity, 3).getView();
        tap(me, "我的评论");
        settle();
        RecyclerView rows = list(page(top(activity), R.id.contentViewPager, 1), R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        View first = row(rows, 0);
        // The first row is compared with the first record that user.comments returns on page 0 for
        // author 1.
        JSONObject newest = TestSupport.call("user.comments", new JSONObject().fluentPut("author", 1).fluentPut("page", 0), token)
                .getJSONArray("data").getJSONObject(0);
        assertEquals(newest.getString("comment_content"), text(first, R.id.comment_content));
        // a search, as the search page sends it, lists the comments with the key; one without hits
        // shows the empty image until the next search finds some
        search("涂装");
        // The search event makes the list reload with the key, leaving the one comment that
        // matches it.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && "涂装确实细腻，值这个价".equals(text(row(rows, 0), R.id.comment_content)));
        View nodata = page(top(activity), R.id.contentViewPager, 1).getView().findViewById(R.id.nodata);
        search("无此评论");
        // A key with no hits shows the nodata view.
        waitFor(() -> nodata.getVisibility() == View.VISIBLE);
        search("小熊座");
        waitFor(() -> rows.isShown() && rows.getAdapter().getItemCount() == 1);
        // The next search with hits hides nodata again and shows the list.
        assertEquals(View.GONE, nodata.getVisibility());
        first = row(rows, 0);
        assertEquals("小熊座太可爱了", text(first, R.id.comment_content));
        first.performClick();
        settle();
        assertTrue(top(activity) instanceof PostDetialFragment);
        // The opened post's id is checked against the "id" field of that first user.comments
        // record.
        assertEquals(newest.getIntValue("id"), JSONObject.parseObject(top(activity).getArguments().getString("post")).getIntValue("id"));
        waitFor(() -> top(activity).getView().findViewById(R.id.post_content).isShown());
    }

    /** Posts a search for key, as the search page does. */
    private static void search(String key) {
        // Posts the same EventBus event that the search page sends, with event_type "search" and
        // the key.
        EventBus.getDefault().post(new MessageEvent(new JSONObject().fluentPut("event_type", "search").fluentPut("key", key)));
    }

    /** Taps the view that listens for taps on the shown text under root. */
    private static void tap(View root, String text) {
        View view = TestSupport.findText(root, text);
        // The text view may sit inside a clickable row, so the loop walks up the parents until it
        // finds a view with a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
