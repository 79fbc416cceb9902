/*
 * Robolectric tests that follow the find tab's activity and wallpaper sections through to their
 * detail, category and search pages. A server is started by TestSupport before each test and
 * stopped after it. Every test begins with openFind, which sets the activity field and waits for
 * the tag grid. The tests then tap views, call settle to let pending work run, and use waitFor for
 * conditions that depend on server replies. The assertions compare shown texts, opened arguments
 * and loaded URLs with the data the server serves.
 */
package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.page;
import static com.selvirex.cn.TestSupport.row;
import static com.selvirex.cn.TestSupport.settle;
import static com.selvirex.cn.TestSupport.text;
import static com.selvirex.cn.TestSupport.top;
import static com.selvirex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.selvirex.cn.fragment.ActivityDetialFragment;
import com.selvirex.cn.fragment.CommonHeaderFragment;
import com.selvirex.cn.fragment.PostDetialFragment;
import com.selvirex.cn.fragment.QDWebExplorerFragment;
import com.selvirex.cn.fragment.SearchEmptyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Activities and wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class FindActivityWallpaperTest {

    /**
     * Set by openFind, so each test calls openFind before it uses top(activity).
     */
    MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static RecyclerView list(Fragment page) {
        // Every list page here holds its rows in the view with id recyclerView.
        return page.getView().findViewById(R.id.recyclerView);
    }

    /** The page that a pager page of host shows at position. */

    private static WebView webView(View root) {
        // Depth-first search: returns root if it is a WebView. Otherwise returns the first WebView
        // among its descendants in child order, or null when there is none.
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The post that the page on top was opened with. */
    private JSONObject openedPost() {
        assertTrue(top(activity) instanceof PostDetialFragment);
        return JSONObject.parseObject(top(activity).getArguments().getString("post"));
    }

    private View openFind() {
        activity = TestSupport.startMain();
        View find = TestSupport.openTab(activity, 2).getView();
        RecyclerView grid = find.findViewById(R.id.recyclerViewTag);
        // Six children in the tag grid mark the find page as loaded, so later taps act on a filled
        // page.
        waitFor(() -> grid.getChildCount() == 6);
        return find;
    }

    @Test
    public void activityListOpensADetailWhoseSignUpOpensItsLink() {
        View find = openFind();
        find.findViewById(R.id.btn_more_activity).performClick();
        settle();
        Fragment activities = page(top(activity), R.id.contentViewPager, 0);
        RecyclerView rows = list(activities);
        RefreshLayout refresh = activities.getView().findViewById(R.id.refreshLayout);
        // Waiting for RefreshState.None as well means the first load has finished, so the
        // load-more below starts from an idle layout.
        waitFor(() -> rows.getAdapter().getItemCount() == 5 && refresh.getState() == RefreshState.None);
        // a short page is the last one
        refresh.autoLoadMore();
        settle();
        // The count still being 5 after the load-more shows that no rows were appended.
        assertEquals(5, rows.getAdapter().getItemCount());

        // RecyclerView only has views for laid-out positions, so the list scrolls to position 2
        // before its row is read.
        rows.scrollToPosition(2);
        settle();
        row(rows, 2).findViewById(R.id.post_title).performClick();
        settle();
        assertTrue(top(activity) instanceof ActivityDetialFragment);
        View detail = top(activity).getView();
        assertEquals("改娃工作坊", text(detail, R.id.post_title));
        assertEquals("2025-08-30 13:30", text(detail, R.id.title));
        assertEquals("广州 天河", text(detail, R.id.title1));
        assertEquals("老师带你一步步完成第一只改娃。", text(detail, R.id.title2));
        assertNotNull(((ImageView) detail.findViewById(R.id.img)).getDrawable());

        detail.findViewById(R.id.btn_baoming).performClick();
        settle();
        assertTrue(top(activity) instanceof QDWebExplorerFragment);
        // Sign-up opens the activity's link in the web explorer page, and the WebView shadow
        // reports the last URL it was asked to load.
        assertEquals("https://www.app.example/mpage/?id=5003", shadowOf(webView(top(activity).getView())).getLastLoadedUrl());
    }

    @Test
    public void hotWallpapersOpenAsPostsAndACategoryOpensItsGrid() {
        View find = openFind();
        find.findViewById(R.id.btn_more_cover).performClick();
        settle();
        RecyclerView rows = list(top(activity));
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        View pets = row(rows, 0);
        assertEquals("萌宠", text(pets, R.id.termname));
        ViewGroup covers = pets.findViewById(R.id.coverrow);
        // This first category row shows four cover views.
        assertEquals(4, covers.getChildCount());
        assertEquals("泡泡猫午后", text(covers.getChildAt(0), R.id.coment_title1));

        // Tapping the second cover opens that wallpaper as a post, which openedPost reads back by
        // its id.
        covers.getChildAt(1).performClick();
        settle();
        assertEquals(3002, openedPost().getIntValue("id"));
        waitFor(() -> top(activity).getView().findViewById(R.id.post_content).isShown());
        // The test pops back so that the wallpaper list is on top again for the category tap.
        activity.popBackStack();

        rows.scrollToPosition(1);
        settle();
        row(rows, 1).findViewById(R.id.termname).performClick();
        settle();
        assertTrue(top(activity) instanceof CommonHeaderFragment);
        // The category opens as a CommonHeaderFragment whose first pager page lists that
        // category's wallpapers.
        RecyclerView grid = list(page(top(activity), R.id.contentViewPager, 0));
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("星愿银河", text(row(grid, 0), R.id.coment_title1));
        row(grid, 3).performClick();
        settle();
        assertEquals("月球漫步", openedPost().getString("post_title"));
    }

    @Test
    public void hotWallpapersSearchOnWallpapersAndSearchListsWallpapersAndActivities() {
        View find = openFind();
        find.findViewById(R.id.btn_more_cover).performClick();
        settle();
        top(activity).getView().findViewById(R.id.layout_search).performClick();
        settle();
        assertTrue(top(activity) instanceof SearchEmptyFragment);
        // the hot words of wallpapers
        TestSupport.findText(top(activity).getView(), "月兔").performClick();
        settle();
        Fragment search = top(activity);
        ((QMUITabSegment) search.getView().findViewById(R.id.tabSegment)).selectTab(1);
        settle();
        RecyclerView walls = list(page(search, R.id.contentViewPager, 1));
        RecyclerView activities = list(page(search, R.id.contentViewPager, 2));
        // Both lists are awaited in one condition because each may fill at a different time.
        waitFor(() -> walls.getAdapter().getItemCount() == 1 && activities.getAdapter().getItemCount() == 1);
        assertEquals("月兔中秋", text(row(walls, 0), R.id.coment_title1));
        assertEquals("月兔中秋市集", text(row(activities, 0), R.id.post_title));
        row(walls, 0).performClick();
        settle();
        assertEquals("月兔中秋", openedPost().getString("post_title"));
    }
}
