/*
 * Robolectric tests for the selection state that the filter and compare adapters keep in their
 * JSON data, read back the way the calling screens read it. Each test toggles picks through the
 * adapter's own methods (setCheckItem, update_parent, update_filter) and then inspects the
 * "selected" flags or the filter object it passed in. show, which AdapterRowsTest also uses,
 * attaches the adapter to a RecyclerView with a vertical LinearLayoutManager and makes that list
 * the activity's content. It then runs one measure and layout at 1080×1920, so that rows exist and
 * findViewById can reach them.
 */
package com.selvirex.cn.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picks that the filter and compare screens read back from their adapters. */
@RunWith(RobolectricTestRunner.class)
public class AdapterSelectionTest {

    /**
     * A new activity for each test; it goes to every adapter's constructor and hosts the list in
     * show().
     */
    AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The adapter in a laid-out list on screen, as in the panels. */
    static RecyclerView show(AppCompatActivity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring with EXACTLY specs and calling layout directly creates and binds the rows at
        // once, without waiting for a frame. Before a layout the RecyclerView has no child views
        // to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Read the way ProductFilterFragment.submit reads it (a missing flag would throw). */
    static int selected(JSONArray items, int i) {
        // getInteger gives a boxed value that is unboxed on return.
        return items.getJSONObject(i).getInteger("selected");
    }

    @Test
    public void termDropDownTogglesAndClears() {
        // Item 0 has no selected key and item 1 starts at 0. The first assertion therefore expects
        // the adapter to have added the missing flag as 0 when it was constructed.
        JSONArray items = JSON.parseArray("[{val:1,label:'A'},{val:2,label:'B',selected:0}]");
        TermDropDownAdapter adapter = new TermDropDownAdapter(activity, items);
        assertEquals(0, selected(adapter.getData(), 0));

        // Picking item 1 leaves item 0 at 1, so this adapter allows several picks; a second pick
        // of item 1 toggles it back to 0.
        adapter.setCheckItem(0);
        adapter.setCheckItem(1);
        assertEquals(1, selected(adapter.getData(), 0));
        assertEquals(1, selected(adapter.getData(), 1));
        adapter.setCheckItem(1);
        assertEquals(0, selected(adapter.getData(), 1));

        // clear() is expected to reset the flags, checked here on item 0, which was 1.
        adapter.clear();
        assertEquals(0, selected(adapter.getData(), 0));
    }

    @Test
    public void filterChipsToggleTheirValueUnderTheGroupName() {
        // One facet group named material with two values, PVC and 搪胶. The filter already holds 搪胶
        // under meta.material.
        JSONArray groups = JSON.parseArray("[{name:'material',title:'材质',data:[{val:'PVC',label:'PVC'},{val:'搪胶',label:'搪胶'}]}]");
        JSONObject filter = JSON.parseObject("{cat:[],meta:{material:['搪胶']}}");
        FilterAdapter adapter = new FilterAdapter(activity, groups, filter);
        ViewGroup chips = show(activity, adapter).findViewById(R.id.filter_tags);

        // Chip 0 is PVC, so toggling it appends to the existing list, giving ['搪胶','PVC'] in that
        // order.
        adapter.update_filter(chips.getChildAt(0));
        assertEquals(JSON.parseArray("['搪胶','PVC']"), filter.getJSONObject("meta").getJSONArray("material"));
        // Chip 0 again removes PVC, and chip 1 removes the preset 搪胶. This leaves an empty array
        // under material rather than removing the key.
        adapter.update_filter(chips.getChildAt(0));
        adapter.update_filter(chips.getChildAt(1));
        assertEquals(new JSONArray(), filter.getJSONObject("meta").getJSONArray("material"));

        adapter.update_filter(chips.getChildAt(0));
        // After one more pick, clear_filter is expected to leave meta empty, read back through
        // getFilter().
        adapter.clear_filter();
        assertTrue(adapter.getFilter().getJSONObject("meta").isEmpty());
    }

    @Test
    public void seriesTitlesAndChipsToggleTheirFlags() {
        // Series 111 holding one sub-series, 1111, with every flag at 0.
        JSONArray terms = JSON.parseArray("[{val:111,title:'S',selected:0,data:[{term_id:1111,name:'a',selected:0}]}]");
        SeriesAdapter adapter = new SeriesAdapter(activity, terms);
        RecyclerView list = show(activity, adapter);

        // update_parent sets the series' own flag and update_filter sets the chip's flag inside
        // its data array. Both changes are seen through the object taken from getData.
        adapter.update_parent(list.findViewById(R.id.section_title), 0);
        adapter.update_filter(list.findViewById(R.id.text));
        JSONObject series = adapter.getData().getJSONObject(0);
        assertEquals(1, (int) series.getInteger("selected"));
        assertEquals(1, selected(series.getJSONArray("data"), 0));
        // A second tap on the same chip toggles its flag back to 0.
        adapter.update_filter(list.findViewById(R.id.text));
        assertEquals(0, selected(series.getJSONArray("data"), 0));

        adapter.update_filter(list.findViewById(R.id.text));
        // clear_filter gets the term array. Afterwards both the series flag set by update_parent
        // and the chip flag read 0.
        adapter.clear_filter(terms);
        assertEquals(0, selected(adapter.getData(), 0));
        assertEquals(0, selected(series.getJSONArray("data"), 0));
    }

    @Test
    public void compareListReturnsThePickedProducts() {
        // Three products with ids 1, 2 and 3.
        JSONArray products = JSON.parseArray("[{ID:1,post_title:'a'},{ID:2,post_title:'b'},{ID:3,post_title:'c'}]");
        ProductRatioAdapter adapter = new ProductRatioAdapter(activity, products);

        adapter.setCheckItem(0);
        adapter.setCheckItem(2);
        // The second pick of position 0 undoes the first, so only position 2 (ID 3) remains
        // selected.
        adapter.setCheckItem(0);
        JSONArray picked = adapter.getSelected();
        assertEquals(1, picked.size());
        assertEquals(3, picked.getJSONObject(0).getIntValue("ID"));
    }
}
