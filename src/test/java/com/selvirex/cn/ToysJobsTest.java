/*
 * End-to-end tests of the 玩具 tab. Each test starts the stub backend, builds MainActivity through
 * startMain, drives the views by tapping shown text, and checks the outcome against what the
 * server itself returns through call. The helpers find nested fragments, read and open drop-down
 * tabs, pick list rows and step the main looper. assertShows and assertPosts first ask the server
 * for the expected titles, then wait until the app's list shows the same ones. Tests that need a
 * user log in before startMain, so the stored user is in place when the pages load.
 */
package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.call;
import static com.selvirex.cn.TestSupport.findText;
import static com.selvirex.cn.TestSupport.openTab;
import static com.selvirex.cn.TestSupport.page;
import static com.selvirex.cn.TestSupport.quiet;
import static com.selvirex.cn.TestSupport.settle;
import static com.selvirex.cn.TestSupport.startMain;
import static com.selvirex.cn.TestSupport.title;
import static com.selvirex.cn.TestSupport.top;
import static com.selvirex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.selvirex.cn.fragment.BrandsFragment;
import com.selvirex.cn.fragment.FilterFragment;
import com.selvirex.cn.fragment.MetaFragment;
import com.selvirex.cn.fragment.PostDetialFragment;
import com.selvirex.cn.fragment.PostListFragment;
import com.selvirex.cn.fragment.ProductDetialFragment;
import com.selvirex.cn.fragment.ProductFilterFragment;
import com.selvirex.cn.fragment.ProductListFragment;
import com.selvirex.cn.fragment.SearchFragment;
import com.selvirex.cn.fragment.VsFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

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
        // The brands page is position 0 of the pager inside the 玩具 tab.
        View brands = page(openTab(activity, 1), R.id.contentViewPager, 0).getView();
        RecyclerView rows = brands.findViewById(R.id.recyclerView);
        // Tapping an attribute option opens the filter screen with that attribute on tab 2 and in
        // the list's filter.
        tap(rows, "大娃");
        assertEquals("大娃", tabText(top(activity), 2));
        assertShows(top(activity), "{filter:{meta:{attribute:['大娃']}}}");

        back(activity);
        // Tapping a brand puts 品牌 on tab 0 and filters by the brand's term id, 102 here.
        tap(rows, "泡泡实验室 Bubble Lab");
        assertEquals("品牌", tabText(top(activity), 0));
        assertShows(top(activity), "{filter:{tag:{term_id:102}}}");

        back(activity);
        // Before the side bar is touched, no T section is shown.
        assertNull(findText(rows, "T"));
        // the last letter of the side bar (#, A, B, M, T)
        WaveSideBar bar = brands.findViewById(R.id.side_bar);
        // A down event at x 5, two pixels above the bar's bottom edge, lands on its last letter;
        // the list then scrolls until the T rows appear.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 2, 0));
        waitFor(() -> findText(rows, "T") != null);
        // This brand opens in series mode: its name becomes the page title, tab 0 shows 系列, and
        // the list is filtered by category 104.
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
        // The top page hosts FilterFragment as a nested child, so it is looked up by type.
        View filters = find(top(activity), FilterFragment.class).getView();
        assertEquals("更多筛选", title(top(activity)));
        // PVC is chosen and then 清空 drops it, so only 毛绒 and 美食 reach the list after 查看.
        tap(filters, "PVC");
        tap(filters, "清空");
        tap(filters, "毛绒");
        tap(filters, "美食");
        tap(filters, "查看");
        assertTrue(top(activity) instanceof ProductFilterFragment);
        assertShows(top(activity), "{filter:{meta:{material:['毛绒'],theme:['美食']}}}");
    }

    @Test
    public void seriesPanelReloadsTheListAndClears() {
        MainActivity activity = startMain();
        openTab(activity, 1);
        // the brand row of letter A
        tap(((RecyclerView) findRows(activity)).getChildAt(1), "极光玩具 Aurora");
        // The brand (cat 101) opens in series mode, with its own category as the only filter.
        Fragment filter = top(activity);
        assertShows(filter, "{filter:{cat:[101]}}");
        openPanel(filter, 0);
        // Two chosen series are joined with a comma on tab 0 and replace the brand's cat with
        // their category ids, 112 and 1112.
        tap(filter.getView(), "星愿 第二弹");
        tap(filter.getView(), "森林派对 Forest");
        tap(filter.getView(), "确定");
        assertEquals("星愿 第二弹,森林派对 Forest", tabText(filter, 0));
        assertShows(filter, "{filter:{cat:[112,1112]}}");
        openPanel(filter, 0);
        // 清空 restores the 系列 placeholder and the brand's own category 101.
        tap(filter.getView(), "清空");
        assertEquals("系列", tabText(filter, 0));
        assertShows(filter, "{filter:{cat:[101]}}");
    }

    @Test
    public void filterPanelsKeepTheIncomingFilterAndReload() {
        MainActivity activity = startMain();
        openTab(activity, 1);
        // Tapping a theme on the brands page opens the filter screen with 太空 on tab 4.
        tap(findRows(activity), "太空");
        Fragment filter = top(activity);
        assertEquals("太空", tabText(filter, 4));
        assertShows(filter, "{filter:{meta:{theme:['太空']}}}");

        openPanel(filter, 6);
        // 属性 and 主题 have their own panels
        assertNull(findText(filter.getView(), "主题"));
        // Choosing PVC in the 筛选 panel adds a material while the incoming theme stays.
        tap(filter.getView(), "PVC");
        tap(filter.getView(), "确定");
        assertShows(filter, "{filter:{meta:{theme:['太空'],material:['PVC']}}}");
        openPanel(filter, 2);
        // The 属性 panel is a ListView, so its row is chosen through pick, not by a text tap.
        pick(filter, "盲盒");
        tap(filter.getView(), "确定");
        assertEquals("盲盒", tabText(filter, 2));
        assertShows(filter, "{filter:{meta:{theme:['太空'],material:['PVC'],attribute:['盲盒']}}}");
        openPanel(filter, 2);
        // Clearing 属性 removes only the attribute; the theme and material stay in the filter.
        tap(filter.getView(), "清空");
        assertShows(filter, "{filter:{meta:{theme:['太空'],material:['PVC']}}}");
    }

    @Test
    public void newProductsPanelsReloadTheListAndClear() {
        MainActivity activity = startMain();
        // The 新品 page asks the server for products ordered by pub_date.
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
        // After 清空 the panel closes, so no 确定 button is shown any more.
        assertNull(findText(index.getView(), "确定"));
        assertShows(index, "{orderby:'pub_date',filter:{cat:[103]}}");
    }

    @Test
    public void productListPagesReloadsAndOpensAProduct() {
        // The login comes before startMain so that the list's requests carry this token, which the
        // log checks below look for.
        String token = TestSupport.login("13800000001").getString("Token");
        MainActivity activity = startMain();
        Fragment index = toysPage(activity, 1);
        assertShows(index, "{orderby:'pub_date'}");
        View list = find(index, ProductListFragment.class).getView();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        RefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        // The first page holds 20 products; the second holds 6 more, for 26 in all.
        assertEquals(20, grid.getAdapter().getItemCount());
        // the list's requests leave the user's token out of the log
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        ShadowLog.clear();
        try {
            // The layout must be idle again after the first load before the next page is asked
            // for.
            waitFor(() -> refresh.getState() == RefreshState.None);
            refresh.autoLoadMore();
            waitFor(() -> grid.getAdapter().getItemCount() == 26);
            // the short second page was the last
            refresh.autoLoadMore();
            settle();
            // A load after the last page adds nothing.
            assertEquals(26, grid.getAdapter().getItemCount());
            // A refresh replaces the list with the first page again: 20 items.
            refresh.autoRefresh();
            waitFor(() -> grid.getAdapter().getItemCount() == 20);
        } finally {
            System.setOut(out);
        }
        // pub_date in the printed output shows that the requests were logged; neither System.out
        // nor the Log output may contain the token.
        assertTrue(printed.toString().contains("pub_date"));
        assertFalse(printed.toString().contains(token));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(token));
        }

        // a filter sent while the next page is on its way: its first page shows, and the footer closes
        waitFor(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // Stepping one task at a time stops while the next page is still Loading, so the filter
        // event arrives before its reply.
        step(() -> refresh.getState() == RefreshState.Loading);
        EventBus.getDefault().post(new MessageEvent(JSON.parseObject("{event_type:'filter_update',filter:{cat:[],meta:{}}}")));
        waitFor(() -> refresh.getState() == RefreshState.None);
        // The reply for the old filter's page must not be appended: only the new first page of 20
        // shows.
        assertEquals(20, grid.getAdapter().getItemCount());

        // back before the product's reply: the page is gone when it comes
        TestSupport.backBeforeTheReply(activity, grid.getChildAt(1));
        // The held product reply comes after back and must not push the product page.
        assertFalse(top(activity) instanceof ProductDetialFragment);
        // Without the held reply, the same row opens the product page and its content loads.
        grid.getChildAt(1).performClick();
        settle();
        assertTrue(top(activity) instanceof ProductDetialFragment);
        waitFor(() -> findText(top(activity).getView(), "甜品店 草莓蛋糕") != null);
    }

    @Test
    public void productDetailCollectsLikesOnceAndCompares() {
        String token = TestSupport.login("13800000001").getString("Token");
        MainActivity activity = startMain();
        // Product 2026 opens with its price and material shown.
        Fragment detail = openNewest(activity);
        View view = detail.getView();
        assertNotNull(findText(view, "¥1099"));
        assertNotNull(findText(view, "搪胶"));

        view.findViewById(R.id.collectionicon).performClick();
        // quiet waits until the page's ajaxing count falls back to 0, so the server has answered
        // before the checks.
        quiet(detail);
        assertEquals(activity.getString(R.string.collectionon), ((TextView) view.findViewById(R.id.collectionicon)).getText().toString());
        // The server now reports the product as collected for this user.
        assertEquals(1, product(2026, token).getIntValue("is_collection"));

        view.findViewById(R.id.btn_like).performClick();
        quiet(detail);
        // A like changes the shown rating to 91% and raises the server's faved count to 21.
        assertEquals("91%", ((TextView) view.findViewById(R.id.like_zishu)).getText().toString());
        assertEquals(21, product(2026, token).getIntValue("faved"));
        // Once the user has liked, the unlike is refused with a toast, and the server's
        // product_unlike stays 0.
        view.findViewById(R.id.btn_unlike).performClick();
        quiet(detail);
        assertEquals("您已点评！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, product(2026, token).getIntValue("product_unlike"));

        // +对比 adds the product to the compare list, whose size shows as a badge in commenticons;
        // 取消对比 removes it again on both sides.
        tap(view, "+对比");
        quiet(detail);
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
        assertNotNull(findText(view.findViewById(R.id.commenticons), "1"));
        assertEquals(1, call("product.vs.list", null, token).getJSONArray("data").size());
        tap(view, "取消对比");
        quiet(detail);
        assertNull(findText(view.findViewById(R.id.commenticons), "1"));
        assertEquals(0, call("product.vs.list", null, token).getJSONArray("data").size());

        // The more-meta button opens MetaFragment with the basic information of this product.
        view.findViewById(R.id.btn_more_meta).performClick();
        settle();
        assertTrue(top(activity) instanceof MetaFragment);
        assertNotNull(findText(top(activity).getView(), "基本信息"));
        assertNotNull(findText(top(activity).getView(), "甜品店 冰淇淋"));
    }

    @Test
    public void productDetailCommentsRepliesLikesAndPages() {
        String token = TestSupport.login("13800000001").getString("Token");
        // 21 comments are posted before the page opens, so the first page shows 20 and a load-more
        // brings the 21st.
        for (int i = 1; i <= 21; i++) {
            call("post.comment", JSON.parseObject("{postid:2026,parent_id:0,comment:'评论" + i + "'}"), token);
        }
        MainActivity activity = startMain();
        Fragment detail = openNewest(activity);
        View view = detail.getView();
        RecyclerView comments = view.findViewById(R.id.recyclerView);
        assertEquals(20, comments.getAdapter().getItemCount());
        ((RefreshLayout) view.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> comments.getAdapter().getItemCount() == 21);
        assertNotNull(findText(comments, "评论21"));
        assertNotNull(findText(comments, "评论1"));

        // Tapping the reply field opens the reply box in its own window; send fills and submits
        // it.
        view.findViewById(R.id.reply_filed).performClick();
        send(detail, "第一次见到实物");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The server lists the new comment first, and the list shows it in row 0.
        JSONObject mine = comments(token).getJSONObject(0);
        assertEquals("第一次见到实物", mine.getString("comment_content"));
        View row = comments.getChildAt(0);
        assertNotNull(findText(row, "第一次见到实物"));

        row.findViewById(R.id.reply).performClick();
        send(detail, "同意");
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // Tapping a reply line answers that reply: the first reply's parent is the comment, the
        // second reply's parent is the first reply.
        tap(row, "玩具收藏家 回复 玩具收藏家：同意");
        send(detail, "再补一句");
        assertNotNull(findText(row, "玩具收藏家 回复 玩具收藏家：再补一句"));
        JSONArray replies = comments(token).getJSONObject(0).getJSONArray("children");
        assertEquals(mine.getIntValue("comment_ID"), replies.getJSONObject(0).getIntValue("comment_parent"));
        assertEquals(replies.getJSONObject(0).getIntValue("comment_ID"), replies.getJSONObject(1).getIntValue("comment_parent"));

        // A laud on the comment shows a vote count of 1 and sets is_faved for this user on the
        // server.
        row.findViewById(R.id.laud).performClick();
        quiet(detail);
        assertEquals("1", ((TextView) row.findViewById(R.id.voter_count)).getText().toString());
        assertEquals(1, comments(token).getJSONObject(0).getIntValue("is_faved"));
    }

    @Test
    public void productDetailSharesCopiesShowsPhotosAndRelatedPosts() {
        MainActivity activity = startMain();
        Fragment detail = openNewest(activity);
        View view = detail.getView();
        // The share link of product 2026, expected both in the WeChat share and on the clipboard.
        String url = "https://www.app.example/mpage/?id=2026";
        view.findViewById(R.id.shareicon).performClick();
        // The share choice is made in a dialog; the ShareSDK log tag records the target and the
        // url, which is quoted because it contains regex characters.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友");
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.matches("share to Wechat: .*url=" + Pattern.quote(url) + ".*"));
        view.findViewById(R.id.shareicon).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // More photos opens a viewer of 4 pages; tapping the third main photo opens it at index 2.
        view.findViewById(R.id.btn_more_photos).performClick();
        assertEquals(4, viewer().getAdapter().getCount());
        ((ViewGroup) view.findViewById(R.id.main_photos)).getChildAt(2).performClick();
        assertEquals(2, viewer().getCurrentItem());
        // The product image alone opens a one-page viewer; tapping that page closes the dialog.
        view.findViewById(R.id.productimg).performClick();
        assertEquals(1, viewer().getAdapter().getCount());
        viewer().getChildAt(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // More related opens the 相关文章 list, filtered by the product's tag 305.
        view.findViewById(R.id.btn_more_relate).performClick();
        settle();
        assertEquals("相关文章", title(top(activity)));
        assertPosts(top(activity), "{tag_id:[305]}");
    }

    @Test
    public void relatedPostRowOpensThePostButNotForItsTag() {
        MainActivity activity = startMain();
        Fragment detail = openNewest(activity);
        RecyclerView related = detail.getView().findViewById(R.id.recyclerViewRelate);
        View row = related.getChildAt(0);
        // The row's tag text 展会现场 does not open the post; only the title does.
        assertNotNull(findText(row, "展会现场"));
        tap(row, "展会现场");
        assertSame(detail, top(activity));
        row.findViewById(R.id.post_title).performClick();
        settle();
        assertTrue(top(activity) instanceof PostDetialFragment);
    }

    @Test
    public void compareListSelectsDeletesComparesAndAdds() {
        String token = TestSupport.login("13800000001").getString("Token");
        // Three products are put on the compare list before the app starts, so the badge shows 3.
        for (int id : new int[]{2001, 2004, 2014}) {
            call("user", JSON.parseObject("{action:'add_faved',type:'product_vs',status:0,object_id:" + id + "}"), token);
        }
        MainActivity activity = startMain();
        Fragment detail = openNewest(activity);
        assertNotNull(findText(detail.getView().findViewById(R.id.commenticons), "3"));
        detail.getView().findViewById(R.id.commenticon).performClick();
        settle();
        View ratio = top(activity).getView();
        // The compare page lists its products in a ListView named item_radio; the wait lets all 3
        // rows load.
        ListView rows = ratio.findViewById(R.id.item_radio);
        waitFor(() -> rows.getChildCount() == 3);
        // 对比 with nothing chosen
        tap(ratio, "对比");
        assertEquals("请选择需要对比的产品！", ShadowToast.getTextOfLatestToast());

        // a ticked product that is deleted is not compared
        tap(rows, "海底城 深渊守望者");
        // The row holding a title is the title view's parent, which also holds the delete button.
        View deep = (View) findText(rows, "海底城 深渊守望者").getParent();
        deep.findViewById(R.id.btn_del).performClick();
        quiet(top(activity));
        assertNull(findText(rows, "海底城 深渊守望者"));
        // After the delete, the server keeps 2 of the 3 products.
        assertEquals(2, call("product.vs.list", null, token).getJSONArray("data").size());

        tap(rows, "星愿 小熊座");
        tap(rows, "星愿 银河大娃");
        // Ticking the other rows does not bring the deleted one back.
        assertNull(findText(rows, "海底城 深渊守望者"));
        tap(ratio, "对比");
        assertTrue(top(activity) instanceof VsFragment);
        RecyclerView table = top(activity).getView().findViewById(R.id.rv);
        // Row 0 of the table holds the product names and row 5 the materials, in the order the
        // products were ticked.
        assertEquals(List.of("产品", "星愿 小熊座", "星愿 银河大娃"), cells(table, 0));
        assertEquals(List.of("材质", "PVC", "搪胶"), cells(table, 5));

        back(activity);
        // a second delete while the first is on its way is refused: the row stays, as on the server
        ((View) findText(rows, "星愿 小熊座").getParent()).findViewById(R.id.btn_del).performClick();
        ((View) findText(rows, "星愿 银河大娃").getParent()).findViewById(R.id.btn_del).performClick();
        quiet(top(activity));
        assertNull(findText(rows, "星愿 小熊座"));
        assertNotNull(findText(rows, "星愿 银河大娃"));
        // The first delete went through and the second was refused, so the server keeps exactly
        // one product.
        assertEquals(1, call("product.vs.list", null, token).getJSONArray("data").size());

        // 添加 opens product selection, which shows the brands page.
        tap(top(activity).getView(), "添加");
        assertEquals("选择产品", title(top(activity)));
        assertNotNull(find(top(activity), BrandsFragment.class));
    }

    @Test
    public void newsPageListsThePostsOfTheToolCategories() {
        MainActivity activity = startMain();
        // The 资讯 page lists posts of categories 11, 12 and 13.
        assertPosts(toysPage(activity, 2), "{cat:[11,12,13]}");
    }

    @Test
    public void searchButtonOpensTheSearchOnItsProductTab() {
        MainActivity activity = startMain();
        // The top bar's right button opens the search; a search for 星愿 lands on pager item 3,
        // whose product list matches key 星愿.
        openTab(activity, 1).getView().findViewById(R.id.topbar_right_change_button).performClick();
        settle();
        ((TextView) top(activity).getView().findViewById(R.id.et_search)).setText("星愿");
        tap(top(activity).getView(), "搜索");
        Fragment search = top(activity);
        assertTrue(search instanceof SearchFragment);
        assertEquals(3, ((ViewPager) search.getView().findViewById(R.id.contentViewPager)).getCurrentItem());
        assertShows(page(search, R.id.contentViewPager, 3), "{key:'星愿'}");
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the newest product (甜品店 冰淇淋车 大娃, 2026) from the 新品 list and waits for it. */
    private static Fragment openNewest(MainActivity activity) {
        // The grid is empty until the first page arrives, so the first cell is tapped only after
        // it is laid out.
        RecyclerView grid = find(toysPage(activity, 1), ProductListFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        settle();
        Fragment detail = top(activity);
        // The detail page is ready once its post_content view is shown, after the product reply.
        waitFor(() -> detail.getView().findViewById(R.id.post_content).isShown());
        return detail;
    }

    /** Runs the main looper's tasks one at a time until the condition holds. */
    private static void step(BooleanSupplier condition) {
        // At most 10000 steps: when the looper is idle, the clock moves 1 ms so delayed tasks and
        // replies can run; otherwise exactly one task runs, so the loop stops at the first task
        // that makes the condition true.
        for (int i = 0; i < 10000 && !condition.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Fails if the condition never held within the step limit.
        assertTrue(condition.getAsBoolean());
    }

    /** Writes the text into the open reply box and sends it. */
    private static void send(Fragment page, String text) {
        ((TextView) inWindow(R.id.msg)).setText(text);
        // quiet waits for the request, and settle lets the reply box close and the list update.
        inWindow(R.id.btn_fabu).performClick();
        quiet(page);
        settle();
    }

    /** The pager of the photo viewer that shows now. */
    private static ViewPager viewer() {
        settle();
        // The viewer pager is the first child of the latest dialog's content view.
        ViewGroup content = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        return (ViewPager) content.getChildAt(0);
    }

    /** The view with this id in the newest window that has one (popups, sheets). */
    private static View inWindow(int id) {
        // Windows are searched from the newest back, so a popup over the activity wins over an
        // older view with the same id.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = windows.get(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no window with " + id);
    }

    /** The product as the server now holds it for this user. */
    private static JSONObject product(int id, String token) {
        // product.detial answers with the product under data.post, as seen by the user of this
        // token.
        return call("product.detial", new JSONObject().fluentPut("id", id), token).getJSONObject("data").getJSONObject("post");
    }

    /** The first page of comments that the server holds for product 2026. */
    private static JSONArray comments(String token) {
        // The comments come in the same reply, under data.comments.
        return call("product.detial", new JSONObject().fluentPut("id", 2026), token).getJSONObject("data").getJSONArray("comments");
    }

    /** The page of a pager inside host. */

    /** Opens a page of the 玩具 tab (0 推荐, 1 新品, 2 资讯) by its tab. */
    private static Fragment toysPage(MainActivity activity, int i) {
        Fragment toys = openTab(activity, 1);
        ((QMUITabSegment) toys.getView().findViewById(R.id.tabSegment)).selectTab(i);
        settle();
        return page(toys, R.id.contentViewPager, i);
    }

    /** Host itself or the first fragment of this type inside it, at any depth. */
    private static <T extends Fragment> T find(Fragment host, Class<T> type) {
        // Depth-first search through child fragment managers; null if nothing of this type is
        // found.
        if (type.isInstance(host)) {
            return type.cast(host);
        }
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            T found = find(f, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows of the brands page (推荐) of the 玩具 tab. */
    private static View findRows(MainActivity activity) {
        // Looks up the 玩具 tab's page by its pager tag, so the tab must already have been opened.
        Fragment toys = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_view_pager + ":1");
        return page(toys, R.id.contentViewPager, 0).getView().findViewById(R.id.recyclerView);
    }

    /** Taps the shown text, through the nearest view around it that listens. */
    private static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text, view);
        // Text views often have no listener of their own, so this walks up to the first parent
        // that has one.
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
                // The list items are JSONObjects with a label; performItemClick needs the row's
                // view, found at the row's offset from the first visible position, so the row must
                // be laid out.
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
        // A shown ListView is collected without looking inside it; other view groups are searched
        // for all shown lists.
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
        // A status other than 1 counts as an empty list, which assertShows rejects.
        JSONArray items = reply.getIntValue("status") == 1 ? reply.getJSONArray("data") : new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            titles.add(items.getJSONObject(i).getString("post_title"));
        }
        return titles;
    }

    /** Waits until the product list under page shows what the server lists for this request. */
    private static void assertShows(Fragment page, String data) {
        List<String> expected = serverTitles(JSON.parseObject(data));
        // An empty server list would make the wait meaningless, so it fails at once.
        assertTrue(data, expected.size() > 0);
        RecyclerView grid = find(page, ProductListFragment.class).getView().findViewById(R.id.recyclerView);
        // The item count must match the whole server list, but titles are compared only for the
        // cells laid out, as a prefix of the server's order.
        waitFor(() -> grid.isShown() && grid.getAdapter().getItemCount() == expected.size()
                && grid.getChildCount() > 0 && shown(grid).equals(expected.subList(0, shown(grid).size())));
    }

    /** Waits until the post list under page shows what the server lists for this request. */
    private static void assertPosts(Fragment page, String data) {
        JSONArray posts = call("post.list", JSON.parseObject(data), "").getJSONArray("data");
        RecyclerView list = find(page, PostListFragment.class).getView().findViewById(R.id.recyclerView);
        // Posts are checked by count and by the first row's title.
        waitFor(() -> list.getAdapter().getItemCount() == posts.size() && list.getChildCount() > 0
                && findText(list.getChildAt(0), posts.getJSONObject(0).getString("post_title")) != null);
    }

    /** The texts of a row of the compare table. */
    private static List<String> cells(RecyclerView table, int row) {
        // Each table row is a view group of TextView cells, read left to right.
        ViewGroup cells = (ViewGroup) table.getChildAt(row);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            texts.add(((TextView) cells.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** The titles of the product cells laid out in the grid. */
    private static List<String> shown(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid cell shows its product's title in post_title.
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.post_title)).getText().toString());
        }
        return titles;
    }
}
