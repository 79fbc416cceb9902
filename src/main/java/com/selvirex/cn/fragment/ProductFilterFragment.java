/*
 * Builds a product filter screen: a top bar, then a dropdown of four tabs (category or series
 * terms, attribute, theme and a filter panel) over a single product list page. onCreate reads the
 * cat, filter and title arguments before onCreateView runs. init_dropdown then loads the option
 * lists from the stored setting preferences, marks options already in the filter as selected and
 * titles the tabs from their labels. Each OK or clear button in a panel ends in submit, which
 * reads the picks back from the adapters, rewrites the cat and meta entries of the shared filter
 * object and retitles the tabs. submit then posts the filter as a filter_update event on the
 * default EventBus, where the fragment is registered from onCreate until onDestroy.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.FilterAdapter;
import com.selvirex.cn.adapter.SeriesAdapter;
import com.selvirex.cn.adapter.TermDropDownAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.view.DropDownMenu;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Selection state lives in fields. terms, attribute, theme and datafilter are option arrays whose
 * items carry a selected flag, and filter is the query object that submit rewrites. headers gives
 * the tab titles shown when a tab has no pick, and its first entry is replaced when cat is
 * positive.
 */
public class ProductFilterFragment extends BaseFragment {


    // dropdown
    private String headers[] = {"品牌", "属性", "主题", "筛选"};
    /**
     * Popup panels in tab order; each position here pairs with the same position in the title list
     * given to the dropdown.
     */
    private List<View> popupViews = new ArrayList<>();
    private FilterAdapter filterAdapter;
    private TermDropDownAdapter termAdapter, attributeAdapter, themeAdapter;
    private SeriesAdapter seriesAdapter;
    /**
     * Query object shared with the filter panel adapter and serialized into the list page's
     * arguments; after submit it holds cat, a list of ids, and meta, a map of value lists.
     */
    private JSONObject filter = new JSONObject();
    /**
     * Option lists taken from the stored settings; they stay empty when the settings lack a drop
     * entry, which leaves the first three panels without rows.
     */
    private JSONArray terms = new JSONArray(), attribute = new JSONArray(), theme = new JSONArray(), datafilter = new JSONArray();
    /**
     * Category id from the arguments. A positive value switches the first tab to a two-level
     * series list read under series plus this id, while zero keeps the flat brand list.
     */
    private int cat = 0;

    private View termView;
    private String title;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.dropDownMenu)
    DropDownMenu mDropDownMenu;

    private QMUITipDialog tipDialog;
    private Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so posts made by submit reach
        // onMessageEvent for the whole lifetime of the fragment, even while its view is rebuilt.
        EventBus.getDefault().register(this);

        arguments = getArguments();

        // Each key is optional; a missing one keeps the field default, zero for cat, an empty
        // filter and no title.
        if (arguments != null) {
            if (arguments.containsKey("cat")) {
                cat = arguments.getInt("cat");
            }
            if (arguments.containsKey("filter")) {
                // An empty or null string parses to null; the filter then starts empty, as without
                // the argument, since the page and submit() write into it.
                filter = JSON.parseObject(arguments.getString("filter"));
                if (filter == null) {
                    filter = new JSONObject();
                }
                console_debug(filter);
            }
            if (arguments.containsKey("title")) {
                title = arguments.getString("title");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and branches on event_type, the same key send_event writes, so this
     * fragment also receives its own filter_update posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        String event_type = event.message.getString("event_type");

        switch (event_type) {
            case "search":
                break;
            case "filter_update":
                break;
        }
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.productfilter_fragment, null);
        // ButterKnife fills mTopBar and mDropDownMenu through ProductFilterFragment_ViewBinding,
        // so it must run before initTopBar and init_dropdown, which both use those fields.
        ButterKnife.bind(this, root);

        // Pads the body by the status bar height so its content starts below the status bar.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);

        initTopBar();
        init_dropdown();
        return root;
    }

    private void initTopBar() {

        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        // title comes from the arguments read in onCreate and is null when none was passed.
        mTopBar.setTitle(title);

        mTopBar.addRightImageButton(R.mipmap.search2, R.id.topbar_right_change_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putInt("index", 3);
                bundle.putString("type", "post");

                SearchEmptyFragment fragment = new SearchEmptyFragment();
                fragment.setArguments(bundle);
                startFragment(fragment);
            }
        });
    }

    /**
     * Loads the option lists, preselects from filter, builds the four panels and the content page,
     * then hands titles, panels and content to the dropdown in one call.
     */
    private void init_dropdown() {

        if (cat > 0) {
            // This changes the headers field itself, so the series title is also what the clear
            // buttons and submit restore for the first tab.
            headers[0] = "系列";
        }

        // The setting preferences are read as JSON; drop holds the per-tab option lists, and
        // filter holds the groups for the last panel.
        JSONObject settings = AppUtils.get_prefs_data("setting");


        // Copy of headers used as the starting tab titles, so putting selected labels in below
        // leaves the defaults untouched.
        String tabtitle[] = new String[]{headers[0], headers[1], headers[2], headers[3]};

        if (settings.containsKey("drop")) {
            if (cat > 0) {
                // For cat 7 this reads the array under the key series7.
                terms = settings.getJSONObject("drop").getJSONArray("series" + cat);
            } else {
                terms = settings.getJSONObject("drop").getJSONArray("brands");
            }

            attribute = settings.getJSONObject("drop").getJSONArray("attribute");

            theme = settings.getJSONObject("drop").getJSONArray("theme");

            // The panel groups drop their first entry and every group named attribute or theme,
            // since those two have their own tabs.
            datafilter = settings.getJSONArray("filter");

            datafilter.remove(0);

            // Stepping i back after a removal re-checks the slot the next entry shifts into. For
            // [attribute, theme, x], i=0 removes attribute and drops i to -1. The loop raises i to
            // 0, where theme now sits and is removed, and x is then kept.
            for (int i = 0; i < datafilter.size(); i++) {

                JSONObject entry = datafilter.getJSONObject(i);

                if (entry.containsKey("name") && entry.getString("name").equals("attribute")) {
                    datafilter.remove(i);
                    i--;
                }

                // Both checks test the same entry, whose name can match at most one of them, so i
                // drops by at most one per pass.
                if (entry.containsKey("name") && entry.getString("name").equals("theme")) {
                    datafilter.remove(i);
                    i--;
                }
            }

        }

        JSONArray catLabels = new JSONArray();
        JSONArray attributeLabels = new JSONArray();
        JSONArray themeLabels = new JSONArray();

        if (filter != null) {

            // Marks each term whose integer val is listed in filter.cat and collects its label.
            // With cat [3, 5] and terms valued 3 and 4, only the first is marked. Only top-level
            // items are checked, so nested series entries are not preselected here.
            if (filter.containsKey("cat")) {
                JSONArray catIds = filter.getJSONArray("cat");

                for (int i = 0; i < terms.size(); i++) {
                    int val = terms.getJSONObject(i).getIntValue("val");

                    if (Arrays.asList(catIds.toArray()).contains(val)) {
                        terms.getJSONObject(i).put("selected", 1);
                        catLabels.add(terms.getJSONObject(i).getString("label"));
                    }
                }
            }

            // Attribute and theme values under filter.meta are matched the same way, but as
            // strings against each option's val.
            if (filter.containsKey("meta") && filter.getJSONObject("meta") != null) {
                JSONArray metaKeys = new JSONArray();
                metaKeys.add("attribute");
                metaKeys.add("theme");

                JSONObject meta = filter.getJSONObject("meta");

                for (int i = 0; i < metaKeys.size(); i++) {
                    String key = metaKeys.getString(i);

                    if (meta.containsKey(key)) {
                        JSONArray valArray = meta.getJSONArray(key);

                        if (key.equals("attribute")) {
                            for (int j = 0; j < attribute.size(); j++) {
                                String val = attribute.getJSONObject(j).getString("val");

                                if (Arrays.asList(valArray.toArray()).contains(val)) {
                                    attribute.getJSONObject(j).put("selected", 1);
                                    attributeLabels.add(attribute.getJSONObject(j).getString("label"));
                                }
                            }
                        }

                        if (key.equals("theme")) {
                            for (int j = 0; j < theme.size(); j++) {
                                String val = theme.getJSONObject(j).getString("val");

                                if (Arrays.asList(valArray.toArray()).contains(val)) {
                                    theme.getJSONObject(j).put("selected", 1);
                                    themeLabels.add(theme.getJSONObject(j).getString("label"));
                                }
                            }
                        }
                    }

                }
            }

            // A tab title becomes the comma-joined labels of its preselected options, so labels A
            // and B give A,B; with no match the default header stays.
            if (catLabels.size() > 0) {
                tabtitle[0] = TextUtils.join(",", catLabels);
            } else {
                tabtitle[0] = headers[0];
            }

            if (attributeLabels.size() > 0) {
                tabtitle[1] = TextUtils.join(",", attributeLabels);
            } else {
                tabtitle[1] = headers[1];
            }

            if (themeLabels.size() > 0) {
                tabtitle[2] = TextUtils.join(",", themeLabels);
            } else {
                tabtitle[2] = headers[2];
            }
        }


        Logger.d("terms success:" + terms.toString());


       /*品牌*/

        if (cat > 0) {
            // For a positive cat the first panel is a RecyclerView of series rows with a section
            // title and child entries.
            termView = View.inflate(getContext(), R.layout.select_layout2, null);


            RecyclerView select_cat = termView.findViewById(R.id.filter_select);

            // Rows without their own layout params span the full width and wrap their height.
            LinearLayoutManager seriesLayoutManager = new LinearLayoutManager(getContext()) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {

                    return new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                    );
                }
            };
            select_cat.setLayoutManager(seriesLayoutManager);

            seriesAdapter = new SeriesAdapter(getContext(), terms);
            select_cat.setAdapter(seriesAdapter);

            TextView ok = termView.findViewById(R.id.ok);
            TextView clear = termView.findViewById(R.id.clear);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                    mDropDownMenu.closeMenu();
                }
            });

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDropDownMenu.setTabText(headers[0], 0);

                    // Clearing and then submitting in series mode sends cats back to just [cat],
                    // because no series or child is selected any more.
                    seriesAdapter.clear_filter(terms);

                    submit();
                    mDropDownMenu.closeMenu();
                }
            });

            seriesAdapter.setOnItemClickListener(new SeriesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, JSONObject data) {
                    // Clicks are routed by the clicked view: a section title goes to update_parent
                    // with its position, a child text goes to update_filter, and any other view is
                    // ignored.
                    switch (view.getId()) {

                        case R.id.section_title:
                            seriesAdapter.update_parent(view, position);
                            break;
                        case R.id.text:
                            seriesAdapter.update_filter(view);
                            break;
                    }
                }
            });


        } else {
            termView = View.inflate(getContext(), R.layout.select_layout, null);

            ListView termList = termView.findViewById(R.id.list_select);
            // The flat brand list passes each tapped position to setCheckItem; submit later reads
            // the selected flags back through getData.
            termAdapter = new TermDropDownAdapter(getContext(), terms);
            termList.setDividerHeight(0);

            termList.setAdapter(termAdapter);

            TextView ok = termView.findViewById(R.id.ok);
            TextView clear = termView.findViewById(R.id.clear);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                    mDropDownMenu.closeMenu();
                }
            });

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDropDownMenu.setTabText(headers[0], 0);

                    termAdapter.clear();
                    submit();
                    mDropDownMenu.closeMenu();
                }
            });


            termList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    termAdapter.setCheckItem(position);
                }
            });

        }


        /*属性*/
        View attributeView = View.inflate(getContext(), R.layout.select_layout, null);
        ListView attributeList = attributeView.findViewById(R.id.list_select);
        // The attribute and theme panels use the same list adapter and button wiring as the brand
        // list, each over its own array.
        attributeAdapter = new TermDropDownAdapter(getContext(), attribute);

        attributeList.setDividerHeight(0);
        attributeList.setAdapter(attributeAdapter);

        TextView attributeOk = attributeView.findViewById(R.id.ok);
        TextView attributeClear = attributeView.findViewById(R.id.clear);

        attributeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
                mDropDownMenu.closeMenu();
            }
        });
        attributeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDropDownMenu.setTabText(headers[0], 0);

                attributeAdapter.clear();
                submit();
                mDropDownMenu.closeMenu();
            }
        });

        attributeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                attributeAdapter.setCheckItem(position);
            }
        });


        /*主题*/
        View themeView = View.inflate(getContext(), R.layout.select_layout, null);
        ListView themeList = themeView.findViewById(R.id.list_select);
        themeAdapter = new TermDropDownAdapter(getContext(), theme);

        themeList.setDividerHeight(0);
        themeList.setAdapter(themeAdapter);

        TextView themeOk = themeView.findViewById(R.id.ok);
        TextView themeClear = themeView.findViewById(R.id.clear);

        themeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
                mDropDownMenu.closeMenu();
            }
        });
        themeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDropDownMenu.setTabText(headers[0], 0);

                themeAdapter.clear();
                submit();
                mDropDownMenu.closeMenu();
            }
        });

        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                themeAdapter.setCheckItem(position);
            }
        });


        View filterView = View.inflate(getContext(), R.layout.select_layout2, null);

        RecyclerView select_filter = filterView.findViewById(R.id.filter_select);

        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {

                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                );
            }
        };
        select_filter.setLayoutManager(filterLayoutManager);

        // The filter panel gets both the remaining groups and the shared filter object; submit
        // reads its picks back with getFilter.
        filterAdapter = new FilterAdapter(getContext(), datafilter, filter);
        select_filter.setAdapter(filterAdapter);

        TextView filterOk = filterView.findViewById(R.id.ok);
        TextView filterClear = filterView.findViewById(R.id.clear);

        filterOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
                mDropDownMenu.closeMenu();
            }
        });

        filterClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDropDownMenu.setTabText(headers[2], 4);

                filterAdapter.clear_filter();
                submit();
                mDropDownMenu.closeMenu();
            }
        });

        // Only taps on a tag reach update_filter; other views in a row are ignored.
        filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject data) {
                switch (view.getId()) {
                    case R.id.tag:
                        filterAdapter.update_filter(view);
                        break;
                }
            }
        });


        // Added in the same order as tabtitle, so the first title opens the term panel and the
        // last opens the filter panel.
        popupViews.add(termView);
        popupViews.add(attributeView);
        popupViews.add(themeView);
        popupViews.add(filterView);


        // A single non-swipeable page holds the product list. It gets the filter only as JSON text
        // when it is created, so later changes are carried by the filter_update events that submit
        // posts.
        View contentView = View.inflate(getContext(), R.layout.view_pager, null);


        QMUIViewPager mViewPager = contentView.findViewById(R.id.my_view_pager);

        QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                Bundle bundle = new Bundle();
                // Each call serializes filter as it stands at that moment, including any
                // selections made before the page is created.
                bundle.putString("filter", filter.toJSONString());

                ProductListFragment fragment = new ProductListFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        mViewPager.setSwipeable(false);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0, false);


        // init dropdown view
        mDropDownMenu.setDropDownMenu(Arrays.asList(tabtitle), popupViews, contentView);

    }


    // 确定筛选
    private void submit() {

        // cats collects ids for the query; catLabels collects the display names joined into the
        // first tab title.
        JSONArray cats = new JSONArray(), catLabels = new JSONArray();

        // Each selectable item must carry an integer selected value, because the == 1 tests unbox
        // it. The arrays are re-read from the adapters so the fields follow the panels.
        attribute = attributeAdapter.getData();

        // attributes and themes hold the values for the query, attributeLabels and themeLabels the
        // names for the tabs, as init_dropdown shows them.
        JSONArray attributes = new JSONArray(), attributeLabels = new JSONArray();

        theme = themeAdapter.getData();
        JSONArray themes = new JSONArray(), themeLabels = new JSONArray();

        // In series mode both levels count: a selected series adds its val and title, and a
        // selected child adds its term_id and name. For a series with selected 0 and one child
        // with term_id 11, name C and selected 1, the result is cats [11] and tab text C.
        if (cat > 0) {
            terms = seriesAdapter.getData();
            for (int i = 0; i < terms.size(); i++) {
                JSONObject term = terms.getJSONObject(i);

                if (term.getInteger("selected") == 1) {
                    cats.add(term.getInteger("val"));
                    catLabels.add(term.getString("title"));
                }
                JSONArray data = term.getJSONArray("data");

                for (int j = 0; j < data.size(); j++) {
                    if (data.getJSONObject(j).getInteger("selected") == 1) {
                        cats.add(data.getJSONObject(j).getInteger("term_id"));
                        catLabels.add(data.getJSONObject(j).getString("name"));
                    }
                }
            }

            // With nothing picked, the query falls back to the category itself: for cat 7, cats
            // becomes [7]. The tab shows the default header, since catLabels stays empty.
            if (cats.size() == 0) {
                cats.add(cat);
            }


        } else {
            // In brand mode a selected brand adds its integer val and its label, and an empty
            // selection leaves cats empty.
            terms = termAdapter.getData();
            for (int i = 0; i < terms.size(); i++) {
                if (terms.getJSONObject(i).getInteger("selected") == 1) {
                    cats.add(terms.getJSONObject(i).getInteger("val"));
                    catLabels.add(terms.getJSONObject(i).getString("label"));
                }
            }
        }

        // Attributes and themes add their val as a string, the same form init_dropdown matches
        // against.
        for (int i = 0; i < attribute.size(); i++) {
            if (attribute.getJSONObject(i).getInteger("selected") == 1) {
                attributes.add(attribute.getJSONObject(i).getString("val"));
                attributeLabels.add(attribute.getJSONObject(i).getString("label"));
            }
        }

        for (int i = 0; i < theme.size(); i++) {
            if (theme.getJSONObject(i).getInteger("selected") == 1) {
                themes.add(theme.getJSONObject(i).getString("val"));
                themeLabels.add(theme.getJSONObject(i).getString("label"));
            }
        }
        // cat is overwritten on each submit, so a value passed in the arguments does not survive
        // once any panel is confirmed or cleared.
        filter.put("cat", cats);

        // meta starts empty unless the panel has one, in which case the panel's other meta keys
        // are kept and only attribute and theme are replaced below.
        JSONObject meta = new JSONObject();


        JSONObject panelFilter = filterAdapter.getFilter();

        // The filter tab color changes only inside this branch; without a panel meta entry it
        // keeps its earlier color.
        if (panelFilter.containsKey("meta") && panelFilter.getJSONObject("meta") != null) {
            meta = panelFilter.getJSONObject("meta");

            // The filter tab is marked while a chip of the panel is picked.
            if (filterAdapter.has_picks()) {
                mDropDownMenu.setTextColor(6, 1);
            } else {
                mDropDownMenu.setTextColor(6, 0);
            }
        }

        meta.put("attribute", attributes);
        meta.put("theme", themes);

        filter.put("meta", meta);

        // The first three tabs are addressed at positions 0, 2 and 4, matching the 6 used for the
        // filter tab above.
        if (catLabels.size() > 0) {
            mDropDownMenu.setTabText(TextUtils.join(",", catLabels), 0);
        } else {
            mDropDownMenu.setTabText(headers[0], 0);
        }

        // attributes and attributeLabels grow together, so testing either size gives the same
        // result.
        if (attributes.size() > 0) {
            mDropDownMenu.setTabText(TextUtils.join(",", attributeLabels), 2);
        } else {
            mDropDownMenu.setTabText(headers[1], 2);
        }

        if (themes.size() > 0) {
            mDropDownMenu.setTabText(TextUtils.join(",", themeLabels), 4);
        } else {
            mDropDownMenu.setTabText(headers[2], 4);
        }

        // Posted last, once filter holds the new cat and meta.
        send_event();

    }

    /**
     * Wraps the filter field itself with event_type filter_update and posts it on the default bus,
     * so every registered subscriber receives it, this fragment included.
     */
    private void send_event() {

        System.out.println(filter);

        JSONObject obj = new JSONObject();
        obj.put("filter", filter);
        obj.put("event_type", "filter_update");

        EventBus.getDefault().post(new MessageEvent(obj));
    }
}
