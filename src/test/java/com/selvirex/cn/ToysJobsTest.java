package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.call;
import static com.selvirex.cn.TestSupport.findText;
import static com.selvirex.cn.TestSupport.openTab;
import static com.selvirex.cn.TestSupport.settle;
import static com.selvirex.cn.TestSupport.startMain;
import static com.selvirex.cn.TestSupport.top;
import static com.selvirex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.selvirex.cn.fragment.FilterFragment;
import com.selvirex.cn.fragment.ProductFilterFragment;
import com.selvirex.cn.fragment.ProductListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the 玩具 tab, each started from MainActivity with the backend server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ToysJobsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void brandsOpenTheListByOptionLogoAndSeries() {
        MainActivity activity = startMain();
        View brands = page(openTab(activity, 1), R.id.contentViewPager, 0).getView();
        RecyclerView rows = brands.findViewById(R.id.recyclerView);
        tap(rows, "大娃");
        assertEquals("大娃", tabText(top(activity), 2));
        assertShows(top(activity), "{filter:{meta:{attribute:['大娃']}}}");

        back(activity);
        tap(rows, "泡泡实验室 Bubble Lab");
        assertEquals("品牌", tabText(top(activity), 0));
        assertShows(top(activity), "{filter:{tag:{term_id:102}}}");

        back(activity);
        assertNull(findText(rows, "T"));
        // the last letter of the side bar (#, A, B, M, T)
        WaveSideBar bar = brands.findViewById(R.id.side_bar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 2, 0));
        waitFor(() -> findText(rows, "T") != null);
        tap(rows, "小镇工坊 Tinytown");
        assertEquals("小镇工坊 Tinytown", title(top(activity)));
        assertEquals("系列", tabText(top(activity), 0));
        assertShows(top(activity), "{filter:{cat:[104]}}");
    }

    @Test
    public void moreFiltersOpenTheListWithTheChosenChips() {
        MainActivity activity = startMain();
        openTab(activity, 1);
        tap(findRows(activity), "更多筛选");
        View filters = find(top(activity), FilterFragment.class).getView();
        assertEquals("更多筛选", title(top(activity)));
        tap(filters, "PVC");
        tap(filters, "清空");
        tap(filters, "毛绒");
        tap(filters, "美食");
        tap(filters, "确定");
        assertTrue(top(activity) instanceof ProductFilterFragment);
        assertShows(top(activity), "{filter:{meta:{material:['毛绒'],theme:['美食']}}}");
    }

    @Test
    public void seriesPanelReloadsTheListAndClears() {
        MainActivity activity = startMain();
        openTab(activity, 1);
        // the brand row of letter A
        tap(((RecyclerView) findRows(activity)).getChildAt(1), "极光玩具 Aurora");
        Fragment filter = top(activity);
        assertShows(filter, "{filter:{cat:[101]}}");
        openPanel(filter, 0);
        tap(filter.getView(), "星愿 第二弹");
        tap(filter.getView(), "森林派对 Forest");
        tap(filter.getView(), "确定");
        assertEquals("星愿 第二弹,森林派对 Forest", tabText(filter, 0));
        assertShows(filter, "{filter:{cat:[112,1112]}}");
        openPanel(filter, 0);
        tap(filter.getView(), "清空");
        assertEquals("系列", tabText(filter, 0));
        assertShows(filter, "{filter:{cat:[101]}}");
    }

    @Test
    public void filterPanelsKeepTheIncomingFilterAndReload() {
        MainActivity activity = startMain();
        openTab(activity, 1);
        tap(findRows(activity), "太空");
        Fragment filter = top(activity);
        assertEquals("太空", tabText(filter, 4));
        assertShows(filter, "{filter:{meta:{theme:['太空']}}}");

        openPanel(filter, 6);
        // 属性 and 主题 have their own panels
        assertNull(findText(filter.getView(), "主题"));
        tap(filter.getView(), "PVC");
        tap(filter.getView(), "确定");
        assertShows(filter, "{filter:{meta:{theme:['太空'],material:['PVC']}}}");
        openPanel(filter, 2);
        pick(filter, "盲盒");
        tap(filter.getView(), "确定");
        assertEquals("盲盒", tabText(filter, 2));
        assertShows(filter, "{filter:{meta:{theme:['太空'],material:['PVC'],attribute:['盲盒']}}}");
        openPanel(filter, 2);
        tap(filter.getView(), "清空");
        assertShows(filter, "{filter:{meta:{theme:['太空'],material:['PVC']}}}");
    }

    @Test
    public void newProductsPanelsReloadTheListAndClear() {
        MainActivity activity = startMain();
        Fragment index = toysPage(activity, 1);
        assertShows(index, "{orderby:'pub_date'}");
        openPanel(index, 0);
        pick(index, "月亮盒子 Moonbox");
        tap(index.getView(), "确定");
        assertEquals("月亮盒子 Moonbox", tabText(index, 0));
        assertShows(index, "{orderby:'pub_date',filter:{cat:[103]}}");
        openPanel(index, 2);
        pick(index, "大娃");
        tap(index.getView(), "确定");
        assertShows(index, "{orderby:'pub_date',filter:{cat:[103],meta:{attribute:['大娃']}}}");
        openPanel(index, 2);
        tap(index.getView(), "清空");
        assertEquals("属性", tabText(index, 2));
        assertNull(findText(index.getView(), "确定"));
        assertShows(index, "{orderby:'pub_date',filter:{cat:[103]}}");
    }

    // ------------------------------------------------------------------ helpers

    /** The page of a pager inside host. */
    private static Fragment page(Fragment host, int pagerId, int i) {
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + i);
    }

    /** Opens a page of the 玩具 tab (0 推荐, 1 新品, 2 资讯) by its tab. */
    private static Fragment toysPage(MainActivity activity, int i) {
        Fragment toys = openTab(activity, 1);
        ((QMUITabSegment) toys.getView().findViewById(R.id.tabSegment)).selectTab(i);
        settle();
        return page(toys, R.id.contentViewPager, i);
    }

    /** The first fragment of this type inside host, at any depth. */
    private static <T extends Fragment> T find(Fragment host, Class<T> type) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : find(f, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows of the brands page (推荐) of the 玩具 tab. */
    private static View findRows(MainActivity activity) {
        Fragment toys = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_view_pager + ":1");
        return page(toys, R.id.contentViewPager, 0).getView().findViewById(R.id.recyclerView);
    }

    /** Taps the shown text, through the nearest view around it that listens. */
    private static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static void back(MainActivity activity) {
        top(activity).getView().findViewById(R.id.qmui_topbar_item_left_back).performClick();
        settle();
    }

    private static String title(Fragment page) {
        QMUITopBarLayout bar = page.getView().findViewById(R.id.topbar);
        return String.valueOf(bar.getTopBar().getTitleView().getText());
    }

    /** The text of a drop-down tab (0 brand or series, 2 属性, 4 主题, 6 筛选). */
    private static String tabText(Fragment page, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.dropDownMenu)).getChildAt(0);
        return ((TextView) strip.getChildAt(index)).getText().toString();
    }

    private static void openPanel(Fragment page, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.dropDownMenu)).getChildAt(0);
        strip.getChildAt(index).performClick();
        settle();
    }

    /** Picks a row of the open drop-down list by its label. */
    private static void pick(Fragment page, String label) {
        for (ListView list : shownLists(page.getView(), new ArrayList<>())) {
            for (int i = 0; i < list.getCount(); i++) {
                if (label.equals(((JSONObject) list.getItemAtPosition(i)).getString("label"))) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static List<ListView> shownLists(View root, List<ListView> out) {
        if (root instanceof ListView && root.isShown()) {
            out.add((ListView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                shownLists(((ViewGroup) root).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The products that the server lists for this filter. */
    private static List<String> serverTitles(JSONObject data) {
        JSONObject reply = call("product.list", data, "");
        List<String> titles = new ArrayList<>();
        JSONArray items = reply.getIntValue("status") == 1 ? reply.getJSONArray("data") : new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            titles.add(items.getJSONObject(i).getString("post_title"));
        }
        return titles;
    }

    /** Waits until the product list under page shows what the server lists for this request. */
    private static void assertShows(Fragment page, String data) {
        List<String> expected = serverTitles(JSON.parseObject(data));
        assertTrue(data, expected.size() > 0);
        RecyclerView grid = find(page, ProductListFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> grid.isShown() && grid.getAdapter().getItemCount() == expected.size()
                && grid.getChildCount() > 0 && shown(grid).equals(expected.subList(0, shown(grid).size())));
    }

    /** The titles of the product cells laid out in the grid. */
    private static List<String> shown(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.post_title)).getText().toString());
        }
        return titles;
    }
}
