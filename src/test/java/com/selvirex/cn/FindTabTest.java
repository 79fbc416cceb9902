/*
 * Robolectric tests of the 发现 tab. Each test logs in as the same user against a test server that
 * setUp starts and tearDown stops, then drives the topic grid, the activity list, the topic list,
 * a topic's page and the 我的关注 list by tapping views. After each tap that sends a request, the
 * tests use waitFor to wait on adapter or view state. They then compare the follow button's text
 * with what followed() reads back from the server, so the screen and the server's record are
 * checked together. Pages opened from the tab are reached through top(activity), and popBackStack
 * closes each one before the next tap.
 */
package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.page;
import static com.selvirex.cn.TestSupport.row;
import static com.selvirex.cn.TestSupport.settle;
import static com.selvirex.cn.TestSupport.text;
import static com.selvirex.cn.TestSupport.title;
import static com.selvirex.cn.TestSupport.top;
import static com.selvirex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.adapter.TagsGridAdapter;
import com.selvirex.cn.fragment.ActivityDetialFragment;
import com.selvirex.cn.fragment.ActivityListFragment;
import com.selvirex.cn.fragment.PostListFragment;
import com.selvirex.cn.fragment.SearchEmptyFragment;
import com.selvirex.cn.fragment.TagDetialFragment;
import com.selvirex.cn.fragment.TagListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 发现 tab, the topic list and a topic's page. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    /**
     * Set by openFind, or directly by a test that starts elsewhere; the grid field is used by
     * later lambdas passed to waitFor, so it must be filled before them.
     */
    MainActivity activity;
    View find;
    RecyclerView grid;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Starts the app on the 发现 tab and waits for hot.php to fill it. */
    private void openFind() {
        // openTab is given index 2, the position of the 发现 tab, and its fragment's view is the
        // root that every later lookup searches.
        activity = TestSupport.startMain();
        find = TestSupport.openTab(activity, 2).getView();
        grid = find.findViewById(R.id.recyclerViewTag);
        RecyclerView activities = find.findViewById(R.id.recyclerViewActivity);
        // Six topics and three activities are what the server's hot.php reply fills in; tests that
        // index row(grid, 3) or row(activities, 0) rely on these rows being laid out before
        // openFind returns.
        waitFor(() -> grid.getChildCount() == 6 && activities.getChildCount() == 3);
    }

    /** The page that a pager page of host shows at position. */

    /** The term ids the user follows, as the server holds them. */
    private static JSONArray followed(String token) {
        JSONObject data = new JSONObject();
        data.put("is_collection", 1);
        data.put("page", 0);
        data.put("pagesize", 20);
        JSONArray ids = new JSONArray();
        JSONArray rows = TestSupport.call("tag.list", data, token).getJSONArray("data");
        for (int i = 0; i < rows.size(); i++) {
            ids.add(rows.getJSONObject(i).getIntValue("term_id"));
        }
        return ids;
    }

    @Test
    public void findTabShowsTopicsAndActivitiesFollowsATopicAndOpensItsPages() {
        String token = TestSupport.login("13800000002").getString("Token");
        openFind();
        View space = row(grid, 0);
        assertEquals("太空迷", text(space, R.id.tag_title));
        assertEquals("4篇文章", text(space, R.id.postcount));
        RecyclerView activities = find.findViewById(R.id.recyclerViewActivity);
        assertEquals("星愿第二弹首发签售会", text(row(activities, 0), R.id.post_title));

        TextView follow = space.findViewById(R.id.btn_follow);
        TagsGridAdapter adapter = (TagsGridAdapter) grid.getAdapter();
        follow.performClick();
        // The wait is on the adapter's data for row 0 rather than on the view, so the button text
        // is only checked once the reply has updated the item.
        waitFor(() -> adapter.getItem(0).getIntValue("is_collection") == 1);
        assertEquals("已关注", follow.getText().toString());
        // Topic row 0 of the grid, 太空迷, has term id 301, so after one follow the server holds
        // exactly that id.
        assertEquals(JSONArray.parseArray("[301]"), followed(token));
        // A second tap on the same button toggles back, and both the item flag and the server list
        // return to their starting state.
        follow.performClick();
        waitFor(() -> adapter.getItem(0).getIntValue("is_collection") == 0);
        assertEquals("+关注", follow.getText().toString());
        assertTrue(followed(token).isEmpty());

        // Each tap below pushes a page, settle lets it show, and popBackStack returns to 发现 so the
        // next top(activity) is the newly opened page.
        find.findViewById(R.id.btn_more_tag).performClick();
        settle();
        assertEquals("热门话题", title(top(activity)));
        assertTrue(page(top(activity), R.id.contentViewPager, 0) instanceof TagListFragment);
        activity.popBackStack();
        find.findViewById(R.id.btn_more_activity).performClick();
        settle();
        assertEquals("热门活动", title(top(activity)));
        assertTrue(page(top(activity), R.id.contentViewPager, 0) instanceof ActivityListFragment);
        activity.popBackStack();
        // The logo opens the topic page, whose name field shows the same title as the grid row.
        space.findViewById(R.id.taglogo).performClick();
        settle();
        assertEquals("太空迷", text(top(activity).getView(), R.id.name));
        activity.popBackStack();
        row(activities, 0).findViewById(R.id.img).performClick();
        settle();
        assertTrue(top(activity) instanceof ActivityDetialFragment);
        assertEquals("星愿第二弹首发签售会", text(top(activity).getView(), R.id.post_title));
        activity.popBackStack();
        find.findViewById(R.id.layout_search).performClick();
        settle();
        assertTrue(top(activity) instanceof SearchEmptyFragment);
    }

    @Test
    public void topicListFollowChangesTheTappedRowAndARowOpensItsTopic() {
        String token = TestSupport.login("13800000002").getString("Token");
        openFind();
        find.findViewById(R.id.btn_more_tag).performClick();
        settle();
        // page 0 of the pushed page's content pager holds the topic list asserted to be a
        // TagListFragment in the first test.
        View list = page(top(activity), R.id.contentViewPager, 0).getView();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Counts adapter items, not laid-out children, so all six topics have arrived even if
        // fewer rows are on screen.
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals("收藏心得", text(row(rows, 3), R.id.name));

        row(rows, 3).findViewById(R.id.btn_follow).performClick();
        // the list tells the others: the 发现 grid under it follows too
        waitFor(() -> "已关注".equals(text(row(grid, 3), R.id.btn_follow)));
        // Only the tapped row changes; rows 0 and 1 keep +关注, and the server holds just 304, the
        // term id of row 3, 收藏心得.
        assertEquals("已关注", text(row(rows, 3), R.id.btn_follow));
        assertEquals("+关注", text(row(rows, 1), R.id.btn_follow));
        assertEquals("+关注", text(row(rows, 0), R.id.btn_follow));
        assertEquals(JSONArray.parseArray("[304]"), followed(token));

        row(rows, 3).findViewById(R.id.name).performClick();
        settle();
        assertTrue(top(activity) instanceof TagDetialFragment);
        assertEquals("收藏心得", text(top(activity).getView(), R.id.name));
        // A topic page opened after the follow starts in the followed state.
        assertEquals("已关注", text(top(activity).getView(), R.id.btn_follow));
    }

    @Test
    public void topicPageShowsTheTopicItsPostsAndFollowsTellingTheGrid() {
        String token = TestSupport.login("13800000002").getString("Token");
        openFind();
        // Unlike the first test, this opens the topic by its title text rather than its logo.
        row(grid, 0).findViewById(R.id.tag_title).performClick();
        settle();
        Fragment topic = top(activity);
        assertEquals("太空迷", text(topic.getView(), R.id.name));
        assertEquals("4篇文章", text(topic.getView(), R.id.desc));
        // A drawable on the image view shows that the topic's picture was set.
        assertNotNull(((ImageView) topic.getView().findViewById(R.id.image)).getDrawable());
        Fragment posts = page(topic, R.id.contentViewPager, 0);
        assertTrue(posts instanceof PostListFragment);
        RecyclerView list = posts.getView().findViewById(R.id.recyclerView);
        // Four posts match the 4篇文章 count shown in the header.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("星愿第二弹正式发售，隐藏款概率公布", text(row(list, 0), R.id.post_title));

        TextView follow = topic.getView().findViewById(R.id.btn_follow);
        follow.performClick();
        waitFor(() -> "已关注".equals(text(row(grid, 0), R.id.btn_follow)));
        assertEquals("已关注", follow.getText().toString());
        assertEquals(JSONArray.parseArray("[301]"), followed(token));

        // an unfollow that does not reach the server: the button shows the state it has there
        String server = System.getProperty("api.server");
        TestSupport.stopServer();
        System.setProperty("api.server", server);
        follow.performClick();
        // Checked right after the tap with no wait: the button flips at once, before any reply.
        assertEquals("+关注", follow.getText().toString());
        waitFor(() -> "已关注".equals(follow.getText().toString()));
    }

    @Test
    public void myFollowsListOnlyTheFollowedTopicsAndUnfollowThere() {
        String token = TestSupport.login("13800000002").getString("Token");
        // Follows term 305 straight through the user call with action add_faved, so the app starts
        // with that follow already on the server.
        JSONObject data = new JSONObject();
        data.put("action", "add_faved");
        data.put("type", "term");
        data.put("object_id", 305);
        data.put("status", 0);
        TestSupport.call("user", data, token);
        activity = TestSupport.startMain();
        // Tab index 3 is 我的, whose view holds the 我的关注 entry.
        View me = TestSupport.openTab(activity, 3).getView();
        tap(me, "我的关注");
        settle();
        RecyclerView rows = page(top(activity), R.id.contentViewPager, 0).getView().findViewById(R.id.recyclerView);
        // Exactly one row: only the topic followed above is listed, not all topics.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("展会现场", text(row(rows, 0), R.id.name));
        TextView follow = row(rows, 0).findViewById(R.id.btn_follow);
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        // Waits on the server's list rather than the button, then checks that the row shows +关注.
        waitFor(() -> followed(token).isEmpty());
        assertEquals("+关注", follow.getText().toString());
    }

    /** Taps the view that listens for taps on the shown text under root. */
    private static void tap(View root, String text) {
        View view = TestSupport.findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
