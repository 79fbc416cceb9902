/*
 * Robolectric tests of search: the landing page (SearchEmptyFragment) with its hot words and
 * history, and the results page (SearchFragment), where all four pager tabs search the same key.
 * Helpers open pages, type and submit keys, and pop back; the history is read by walking the view
 * tree for visible title views. Tab contents are checked with MineTabTest.tab. The history is kept
 * in preferences, under postsearch as a JSON array for posts, so it has to outlast leaving and
 * reopening the landing page, and each kind of search keeps its own list.
 */
package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.findText;
import static com.selvirex.cn.TestSupport.settle;
import static com.selvirex.cn.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.selvirex.cn.fragment.SearchEmptyFragment;
import com.selvirex.cn.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search: the landing page with hot words and history, and the results in four tabs. */
@RunWith(RobolectricTestRunner.class)
public class MineSearchTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The 玩具 tab's search button: the landing page, asking for the 产品 tab. */
    private static Fragment openSearch(MainActivity activity) {
        // Tab 1 is the 玩具 tab; the right-hand button on its top bar opens the landing page.
        TestSupport.openTab(activity, 1).getView().findViewById(R.id.topbar_right_change_button).performClick();
        settle();
        assertTrue(top(activity) instanceof SearchEmptyFragment);
        return top(activity);
    }

    private static Fragment tapHotWord(MainActivity activity, String word) {
        // Hot words are looked for only inside hot_keys, so a history row with the same text is
        // never tapped by mistake.
        findText(top(activity).getView().findViewById(R.id.hot_keys), word).performClick();
        settle();
        assertTrue(top(activity) instanceof SearchFragment);
        return top(activity);
    }

    /** Types key into the page's search box and taps 搜索. */
    private static void search(Fragment page, String key) {
        ((EditText) page.getView().findViewById(R.id.et_search)).setText(key);
        findText(page.getView().findViewById(R.id.topbar), "搜索").performClick();
        settle();
    }

    private static void back(MainActivity activity) {
        activity.getSupportFragmentManager().popBackStackImmediate();
        settle();
    }

    /** The keywords the landing page's history shows, in order. */
    private static List<String> history(MainActivity activity) {
        List<String> shown = new ArrayList<>();
        collect(top(activity).getView().findViewById(R.id.groupListView), shown);
        return shown;
    }

    private static void collect(View view, List<String> shown) {
        // A view counts only if it has the title id and is shown, so hidden rows are left out;
        // children are visited in child order, which gives the history in its displayed order.
        if (view.getId() == R.id.title && view.isShown()) {
            shown.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    private static void delete(MainActivity activity, String keyword) {
        // The delete button sits in the same row as the keyword's text, which is the text view's
        // parent.
        View row = (View) findText(top(activity).getView().findViewById(R.id.groupListView), keyword).getParent();
        row.findViewById(R.id.btn_del).performClick();
        settle();
    }

    @Test
    public void searchFromHotWordsAndKeysThenEditTheHistory() {
        MainActivity activity = TestSupport.startMain();
        Fragment landing = openSearch(activity);
        assertTrue(landing instanceof SearchEmptyFragment);
        for (String word : new String[] {"开箱", "测评", "星愿", "限定", "改娃"}) {
            assertNotNull(findText(landing.getView().findViewById(R.id.hot_keys), word));
        }
        // The history starts empty, and an empty key gives a toast instead of a results page.
        assertEquals(List.of(), history(activity));
        search(landing, "");
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());

        // a hot word: the 产品 tab that the 玩具 tab asked for, and the other tabs search too
        Fragment results = tapHotWord(activity, "星愿");
        // The hot word opens tab 3, 产品, because the 玩具 tab asked for it; the other tabs are
        // checked after that.
        MineTabTest.tab(results, 3, "星愿 小熊座");
        QMUITabSegment tabs = results.getView().findViewById(R.id.tabSegment);
        assertEquals(Arrays.asList("文章", "壁纸", "活动", "产品"), Arrays.asList(tabs.getTab(0).getText().toString(),
                tabs.getTab(1).getText().toString(), tabs.getTab(2).getText().toString(), tabs.getTab(3).getText().toString()));
        tabs.selectTab(2);
        settle();
        MineTabTest.tab(results, 2, "星愿第二弹首发签售会");
        tabs.selectTab(0);
        settle();
        // The 文章 page view is kept so the test can check later that a new search replaces its
        // list.
        View posts = MineTabTest.tab(results, 0, "星愿第二弹正式发售，隐藏款概率公布");
        tabs.selectTab(1);
        settle();
        MineTabTest.tab(results, 1, "星愿银河");
        // a new search from the results page, after the 壁纸 page has been out of range
        tabs.selectTab(3);
        settle();
        tabs.selectTab(1);
        settle();
        // A search typed on the results page refreshes the tabs: 壁纸 and then 文章 show the 月兔
        // results.
        search(results, "月兔");
        MineTabTest.tab(results, 1, "月兔中秋");
        tabs.selectTab(0);
        settle();
        MineTabTest.tab(results, 0, "月兔中秋限定预告");
        // The 文章 page kept from before no longer shows the 星愿 post.
        assertNull(findText(posts, "星愿第二弹正式发售，隐藏款概率公布"));
        back(activity);

        // a typed key
        search(top(activity), "泡泡猫");
        MineTabTest.tab(top(activity), 3, "泡泡猫 午睡");
        back(activity);
        // a page comes back as it was left: the history shows on the next opening
        back(activity);
        openSearch(activity);

        // The history keeps keys in the order they were first searched: the hot word 星愿, then 月兔
        // from the results page, then the typed 泡泡猫.
        assertEquals(List.of("星愿", "月兔", "泡泡猫"), history(activity));
        delete(activity, "月兔");
        assertEquals(List.of("星愿", "泡泡猫"), history(activity));
        delete(activity, "星愿");
        assertEquals(List.of("泡泡猫"), history(activity));
        // The remaining key is stored under postsearch as a JSON array.
        assertEquals("[\"泡泡猫\"]", PreferenceUtils.getString("postsearch", ""));
        back(activity);
        openSearch(activity);
        assertEquals(List.of("泡泡猫"), history(activity));
        // Clearing takes effect without a settle, and it stores an empty array.
        top(activity).getView().findViewById(R.id.btn_cear).performClick();
        assertEquals(List.of(), history(activity));
        assertEquals("[]", PreferenceUtils.getString("postsearch", ""));
    }

    @Test
    public void everyTabShowsTheLastSearchAfterOneWithoutHits() {
        MainActivity activity = TestSupport.startMain();
        openSearch(activity);
        Fragment results = tapHotWord(activity, "星愿");
        QMUITabSegment tabs = results.getView().findViewById(R.id.tabSegment);
        // Visits tabs 2, 1 and 0 after the 产品 tab the hot word opened, so every tab has shown the
        // 星愿 results before the search with no hits.
        for (int i = 2; i >= 0; i--) {
            tabs.selectTab(i);
            settle();
        }
        // no hits: each list shows its empty image
        search(results, "无此玩具");
        for (int i = 0; i < 4; i++) {
            tabs.selectTab(i);
            settle();
            View nodata = TestSupport.page(results, R.id.contentViewPager, i).getView().findViewById(R.id.nodata);
            TestSupport.waitFor(() -> nodata.getVisibility() == View.VISIBLE);
        }
        // a second search sent while the first is on its way is the one shown, without the empty image
        ((EditText) results.getView().findViewById(R.id.et_search)).setText("星愿");
        findText(results.getView().findViewById(R.id.topbar), "搜索").performClick();
        search(results, "月兔");
        // The first item expected on each tab for 月兔, in tab order 文章, 壁纸, 活动, 产品.
        String[] first = {"月兔中秋限定预告", "月兔中秋", "月兔中秋市集", "月兔 捣药"};
        for (int i = 0; i < 4; i++) {
            tabs.selectTab(i);
            settle();
            View list = MineTabTest.tab(results, i, first[i]);
            assertEquals(View.GONE, list.findViewById(R.id.nodata).getVisibility());
        }
    }

    /** Opens a new landing page for that kind of search. */
    private static void landing(MainActivity activity, String type) {
        // type selects the kind of search, and with it the hot words and history; this test uses
        // post and wallpaper.
        Bundle args = new Bundle();
        args.putString("type", type);
        SearchEmptyFragment page = new SearchEmptyFragment();
        page.setArguments(args);
        activity.startFragment(page);
        settle();
    }

    @Test
    public void theHistoryKeepsEachKeyOnceInOrderPerKind() {
        MainActivity activity = TestSupport.startMain();
        landing(activity, "post");
        tapHotWord(activity, "开箱");
        back(activity);
        // On the 测评 results page, 开箱 is searched a second time.
        search(tapHotWord(activity, "测评"), "开箱");
        back(activity);
        tapHotWord(activity, "开箱");
        back(activity);
        back(activity);
        landing(activity, "post");
        // Each key appears once, in order of first use: repeating 开箱 neither duplicates it nor
        // moves it ahead of 测评.
        assertEquals(List.of("开箱", "测评"), history(activity));

        // wallpapers keep their own history, under their own hot words
        landing(activity, "wallpaper");
        // The wallpaper page starts with an empty history even though the post history holds two
        // keys.
        assertEquals(List.of(), history(activity));
        tapHotWord(activity, "月兔");
        back(activity);
        back(activity);
        landing(activity, "wallpaper");
        assertEquals(List.of("月兔"), history(activity));
        // The wallpaper search leaves the post history as it was.
        assertEquals("[\"开箱\",\"测评\"]", PreferenceUtils.getString("postsearch", ""));
    }
}
