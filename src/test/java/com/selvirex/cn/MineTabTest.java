/*
 * Robolectric tests of the 我的 tab: which entries need a login, and whether each list of the user's
 * data shows what the test first puts on the server. tapItem and tab are shared with the search
 * and settings tests: tapItem opens a row's page and returns the top fragment, and tab checks the
 * pager position and then waits for text on that tab's page. Server data is created with
 * TestSupport.call and the user's token before MainActivity starts.
 */
package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.findText;
import static com.selvirex.cn.TestSupport.top;
import static com.selvirex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.selvirex.cn.fragment.LoginFragment;
import com.selvirex.cn.fragment.PostDetialFragment;
import com.selvirex.cn.fragment.QDWebExplorerFragment;
import com.selvirex.cn.fragment.SettingFragment;
import com.selvirex.cn.fragment.UserCollectionFragment;
import com.selvirex.cn.fragment.UserFavedFragment;
import com.selvirex.cn.fragment.UserInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 我的 tab: its entries, and the lists of the user's follows, comments, likes, history and collection. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Taps the 我的 tab's row with this text and returns the page it opened. */
    static Fragment tapItem(MainActivity activity, String text) {
        // Rows are found by their text, then the climb reaches the list item that handles the
        // click.
        View item = findText(TestSupport.openTab(activity, 3).getView(), text);
        while (!(item instanceof QMUICommonListItemView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        TestSupport.settle();
        return top(activity);
    }

    private static void back(MainActivity activity) {
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.settle();
    }

    /** The tab shown on a tabbed page (it must be tab i), once it shows text. */
    static View tab(Fragment tabbed, int i, String text) {
        // Fails unless the pager already shows tab i, so callers select the tab first.
        assertEquals(i, ((ViewPager) tabbed.getView().findViewById(R.id.contentViewPager)).getCurrentItem());
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // tag finds the page fragment at position i.
        Fragment page = tabbed.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.contentViewPager + ":" + i);
        waitFor(() -> findText(page.getView(), text) != null);
        return page.getView();
    }

    private static void fave(String type, int id, String token) {
        JSONObject data = new JSONObject();
        data.put("action", "add_faved");
        data.put("type", type);
        data.put("object_id", id);
        // A status of 1 means the server accepted the follow.
        assertEquals(1, TestSupport.call("user", data, token).getIntValue("status"));
    }

    @Test
    public void entriesAskForALoginThenOpenTheirPages() {
        MainActivity activity = TestSupport.startMain();
        // While logged out, each of these entries opens the login page instead of its list.
        for (String entry : new String[] {"我的关注", "我的收藏", "我的评论", "我的点赞", "浏览历史"}) {
            assertTrue(entry, tapItem(activity, entry) instanceof LoginFragment);
            back(activity);
        }
        // 意见反馈 and 系统设置 open without a login.
        Fragment feedback = tapItem(activity, "意见反馈");
        assertTrue(feedback instanceof QDWebExplorerFragment);
        WebView web = (WebView) ((ViewGroup) feedback.getView().findViewById(R.id.webview_container)).getChildAt(0);
        assertEquals("http://www.site.example/feedback", shadowOf(web).getLastLoadedUrl());
        assertEquals("意见反馈", MineLoginTest.title(feedback.getView()));
        back(activity);
        assertTrue(tapItem(activity, "系统设置") instanceof SettingFragment);
        back(activity);

        TestSupport.login("13800000001");
        // The activity is started again after the login so the 我的 tab is built for the logged-in
        // user, with name and avatar.
        activity = TestSupport.startMain();
        View mine = TestSupport.openTab(activity, 3).getView();
        assertNotNull(findText(mine, "玩具收藏家"));
        assertNotNull(((android.widget.ImageView) mine.findViewById(R.id.avatar)).getDrawable());
        mine.findViewById(R.id.memberinfo).performClick();
        TestSupport.settle();
        assertTrue(top(activity) instanceof UserInfoFragment);
        assertNotNull(findText(top(activity).getView(), "玩具收藏家"));
    }

    @Test
    public void listsShowWhatTheServerHoldsForTheUser() {
        String token = TestSupport.login("13800000002").getString("Token");
        // follows, comments, likes and toy collections are made on the server as the app sends them
        fave("term", 302, token);
        fave("post", 1005, token);
        fave("product_collection", 2001, token);
        // The comment goes through post.comment with the post id and its text, and 我的评论 must show
        // it later.
        JSONObject comment = new JSONObject();
        comment.put("postid", 1003);
        comment.put("comment", "涂装真细");
        assertEquals(1, TestSupport.call("post.comment", comment, token).getIntValue("status"));
        MainActivity activity = TestSupport.startMain();

        // 我的点赞, then reading the liked post and collecting it there
        Fragment faved = tapItem(activity, "我的点赞");
        assertTrue(faved instanceof UserFavedFragment);
        // The liked post is on tab 2 of 我的点赞; tapping its title opens the detail page.
        findText(tab(faved, 2, "改娃入门：给盲盒换上新衣服"), "改娃入门：给盲盒换上新衣服").performClick();
        TestSupport.settle();
        Fragment post = top(activity);
        assertTrue(post instanceof PostDetialFragment);
        // Waits until the post content is visible before tapping the collect icon.
        waitFor(() -> post.getView().findViewById(R.id.post_content).getVisibility() == View.VISIBLE);
        post.getView().findViewById(R.id.collectionicon).performClick();
        JSONObject collected = new JSONObject();
        collected.put("is_collection", 1);
        // Polls the server until the collected-posts list answers with status 1, then checks that
        // it holds post 1005, the liked post.
        waitFor(() -> TestSupport.call("post.list", collected, token).getIntValue("status") == 1);
        JSONArray onServer = TestSupport.call("post.list", collected, token).getJSONArray("data");
        assertEquals(1005, onServer.getJSONObject(0).getIntValue("id"));
        // Two pops, first the detail page and then the likes page, return to the 我的 tab.
        back(activity);
        back(activity);

        // Reading the post put it on tab 3 of 浏览历史.
        tab(tapItem(activity, "浏览历史"), 3, "改娃入门：给盲盒换上新衣服");
        back(activity);
        tab(tapItem(activity, "我的关注"), 0, "开箱分享");
        back(activity);
        tab(tapItem(activity, "我的评论"), 1, "涂装真细");
        back(activity);
        Fragment collection = tapItem(activity, "我的收藏");
        assertTrue(collection instanceof UserCollectionFragment);
        // The collection's tab 0 holds the post collected above, and tab 1 holds the product
        // collection followed as 2001.
        tab(collection, 0, "改娃入门：给盲盒换上新衣服");
        ((QMUITabSegment) collection.getView().findViewById(R.id.tabSegment)).selectTab(1);
        TestSupport.settle();
        tab(collection, 1, "星愿 小熊座");
    }
}
