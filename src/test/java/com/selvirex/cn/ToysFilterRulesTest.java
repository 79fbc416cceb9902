/*
 * Checks the drop-down filter panels of ProductFilterFragment against the stub backend. Each test
 * starts the server and MainActivity, then registers a Sent subscriber on the default EventBus
 * that records every filter_update message. A test opens the filter screen with a cat and a filter
 * argument, reads tab texts from the strip of the dropDownMenu and taps panel buttons by their
 * text. It then compares the recorded filters with the expected JSON, or the group titles with the
 * expected list.
 */
package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.findText;
import static com.selvirex.cn.TestSupport.openTab;
import static com.selvirex.cn.TestSupport.settle;
import static com.selvirex.cn.TestSupport.startMain;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.fragment.ProductFilterFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of the drop-down filter panels: what they preselect, list and hand on to the product list. */
@RunWith(RobolectricTestRunner.class)
public class ToysFilterRulesTest {

    /** The filters that the panels hand on to the product lists. */
    public static class Sent {
        /**
         * Filters in the order they were posted; the tests read index 0 as the one sent when 确定
         * was tapped.
         */
        final List<JSONObject> filters = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(MessageEvent event) {
            // Any other message on the bus is ignored.
            if ("filter_update".equals(event.message.getString("event_type"))) {
                // Reparsed from its JSON text, so the stored entry is a new object that later
                // changes to the posted filter cannot reach.
                filters.add(JSON.parseObject(event.message.getJSONObject("filter").toJSONString()));
            }
        }
    }

    private final Sent sent = new Sent();
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        activity = startMain();
        EventBus.getDefault().register(sent);
    }

    @After
    public void tearDown() {
        // The default bus outlives the test, so without this an old Sent would keep receiving the
        // next test's events.
        EventBus.getDefault().unregister(sent);
        TestSupport.stopServer();
    }

    @Test
    public void panelsPreselectTheIncomingFilterAndOkKeepsIt() {
        // Cat and term_id 102 name one brand, shown on tab 0; 盲盒 is shown on tab 2 and 动物 on tab
        // 4, while PVC has no tab of its own.
        String filter = "{cat:[102],meta:{attribute:['盲盒'],theme:['动物'],material:['PVC']},tag:{term_id:102}}";
        Fragment page = open(0, filter);
        assertEquals("泡泡实验室 Bubble Lab", tab(page, 0));
        assertEquals("盲盒", tab(page, 2));
        assertEquals("动物", tab(page, 4));

        // Confirming the theme panel (4) without changes must send back the incoming filter
        // unchanged; the comparison is between parsed objects, so key order does not matter.
        open(page, 4);
        tap(page, "确定");
        assertEquals(JSON.parseObject(filter), sent.filters.get(0));
    }

    @Test
    public void seriesModeWithNothingChosenAsksForItsBrand() {
        // With cat 101 and empty meta, tab 0 keeps its 系列 placeholder, and the filter sent on 确定
        // adds empty attribute and theme arrays.
        Fragment page = open(101, "{cat:[101],meta:{}}");
        assertEquals("系列", tab(page, 0));
        open(page, 0);
        tap(page, "确定");
        assertEquals(JSON.parseObject("{cat:[101],meta:{attribute:[],theme:[]}}"), sent.filters.get(0));
    }

    @Test
    public void filterPanelsLeaveOutTheFirstGroupAndTheTwoWithTabs() {
        List<String> expected = List.of("材质", "尺寸", "评分");
        assertEquals(expected, groups(open(0, "{cat:[],meta:{}}")));
        // The panel of the 新品 page (position 1 of the 玩具 tab's pager) must list the same groups.
        Fragment toys = openTab(activity, 1);
        assertEquals(expected, groups(toys.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.contentViewPager + ":1")));
    }

    /** Opens the filter screen as the brands page does. */
    private Fragment open(int cat, String filter) {
        // The same arguments the brands page passes; settle lets startFragment push the page and
        // build its view.
        Bundle args = new Bundle();
        args.putInt("cat", cat);
        args.putString("filter", filter);
        ProductFilterFragment page = new ProductFilterFragment();
        page.setArguments(args);
        activity.startFragment(page);
        settle();
        return page;
    }

    private static ViewGroup strip(Fragment page) {
        // The first child of the drop-down menu holds the tab headers; the tests address tabs at
        // indexes 0, 2, 4 and 6.
        return (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.dropDownMenu)).getChildAt(0);
    }

    private static String tab(Fragment page, int index) {
        return ((TextView) strip(page).getChildAt(index)).getText().toString();
    }

    private static void open(Fragment page, int index) {
        strip(page).getChildAt(index).performClick();
        settle();
    }

    private static void tap(Fragment page, String text) {
        findText(page.getView(), text).performClick();
        settle();
    }

    /** The group titles of the 筛选 panel. */
    private static List<String> groups(Fragment page) {
        // Index 6 is the 筛选 tab, whose panel holds the filter_select list.
        open(page, 6);
        RecyclerView list = findShown(page.getView());
        // Reading children covers every group only if each adapter item is laid out; otherwise the
        // titles could be cut short.
        assertEquals("groups laid out", list.getAdapter().getItemCount(), list.getChildCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.section_title)).getText().toString());
        }
        return titles;
    }

    private static RecyclerView findShown(View root) {
        // Only a shown filter_select list matches, so a hidden list with the same id in another
        // panel is skipped.
        if (root instanceof RecyclerView && root.getId() == R.id.filter_select && root.isShown()) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findShown(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
