/*
 * Builds a product browsing screen: a four-tab drop-down menu of brands, attributes, themes and a
 * filter panel above a single product list page. init_dropdown reads the options from the stored
 * setting preferences. It gives each tab a list or panel with OK and Clear buttons, then hands the
 * four popups and the pager to the menu. Every OK or Clear calls submit, which collects the picks
 * from all four adapters into the shared filter object and relabels the tabs. It then posts the
 * filter on the EventBus as a filter_update event, which ProductListFragment answers by reloading.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.FilterAdapter;
import com.selvirex.cn.adapter.TermDropDownAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.view.DropDownMenu;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProductIndexFragment extends BaseFragment {


    /**
     * Bound by ButterKnife in onCreateView before init_dropdown runs, so it is set by the time the
     * menu is built.
     */
    @BindView(R.id.dropDownMenu)
    DropDownMenu mDropDownMenu;

    /**
     * Default tab labels, in the same order as popupViews; submit falls back to them when nothing
     * is picked in a tab.
     */
    private String headers[] = {"品牌","属性","主题","筛选"};

    /**
     * Filled by init_dropdown with the brand, attribute, theme and filter popups in that order,
     * matching headers one to one.
     */
    private List<View> popupViews = new ArrayList<>();

    private QMUITipDialog tipDialog;
    private TermDropDownAdapter termAdapter;
    private TermDropDownAdapter attributeAdapter;
    private TermDropDownAdapter themeAdapter;
    private FilterAdapter filterAdapter;

    /**
     * Search filter sent to the list: submit sets its cat and meta keys. The same object is handed
     * to FilterAdapter when that adapter is built.
     */
    private JSONObject filter = new JSONObject();
    /**
     * Option arrays read from the setting preferences; they stay empty when those hold no drop
     * key. submit replaces the first three with their adapters' data.
     */
    private JSONArray terms = new JSONArray();
    private JSONArray attribute = new JSONArray();
    private JSONArray theme = new JSONArray();
    private JSONArray datafilter = new JSONArray();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.productindex_fragment, null);
        // Binding must come before init_dropdown, which uses mDropDownMenu.
        ButterKnife.bind(this, root);


        init_dropdown();

        return root;
    }




    private void init_dropdown() {

        JSONObject json = AppUtils.get_prefs_data("setting");
        if (json.containsKey("drop")) {
            terms = json.getJSONObject("drop").getJSONArray("brands");
            attribute = json.getJSONObject("drop").getJSONArray("attribute");
            theme = json.getJSONObject("drop").getJSONArray("theme");
            datafilter = json.getJSONArray("filter");

            // The first entry of the stored filter list is dropped, then any entry named attribute
            // or theme, which already have their own tabs. Each removal steps i back so the entry
            // that slid into slot i is checked too: for [a, {name:attribute}, {name:price}] the
            // loop ends with [{name:price}].
            datafilter.remove(0);
            for (int i = 0; i < datafilter.size(); i++) {
                JSONObject data = datafilter.getJSONObject(i);

                if (data.containsKey("name")) {
                    if (data.getString("name").equals("attribute")) {
                        datafilter.remove(i);
                        i--;
                    }
                }

                // data still holds the entry read before any removal, so an entry removed as
                // attribute cannot match theme here, and i is stepped back only once.
                if (data.containsKey("name")) {
                    if (data.getString("name").equals("theme")) {
                        datafilter.remove(i);
                        i--;
                    }
                }

            }

        }


        //cat
        Logger.d("terms success:" + terms.toString());



        // Each of the first three tabs follows this pattern: a select_layout list backed by a
        // TermDropDownAdapter, where a tap only marks a row through setCheckItem and nothing is
        // sent until OK or Clear calls submit.
        View termView = View.inflate(getContext(), R.layout.select_layout, null);
        final ListView termList = termView.findViewById(R.id.list_select);
        termAdapter = new TermDropDownAdapter(getContext(), terms);
        //去除分割线
        termList.setDividerHeight(0);
        termList.setAdapter(termAdapter);

        TextView termOk = termView.findViewById(R.id.ok);
        TextView termClear = termView.findViewById(R.id.clear);


        termOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK applies the current marks; submit runs before the menu closes, so the tab
                // labels are already updated.
                submit();
                mDropDownMenu.closeMenu();
            }
        });

        termClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear unmarks this list and submits at once, so the next filter carries an empty
                // cat array.
                mDropDownMenu.setTabText(headers[0],0);
                termAdapter.clear();
                submit();
                mDropDownMenu.closeMenu();
            }
        });


        termList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                termAdapter.setCheckItem(position);
            }
        });

        //attribute
        View attributeView = View.inflate(getContext(), R.layout.select_layout, null);
        final ListView attributeList = attributeView.findViewById(R.id.list_select);
        attributeAdapter = new TermDropDownAdapter(getContext(), attribute);
        //去除分割线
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
                mDropDownMenu.setTabText(headers[1],2);
                attributeAdapter.clear();
                submit();
                mDropDownMenu.closeMenu();
            }
        });





        //theme
        View themeView = View.inflate(getContext(), R.layout.select_layout, null);
        final ListView themeList = themeView.findViewById(R.id.list_select);
        themeAdapter = new TermDropDownAdapter(getContext(), theme);
        //去除分割线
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
                mDropDownMenu.setTabText(headers[0],0);
                themeAdapter.clear();
                submit();
                mDropDownMenu.closeMenu();
            }
        });




        //filter
        View filterView = View.inflate(getContext(), R.layout.select_layout2, null);
        final RecyclerView filterList = filterView.findViewById(R.id.filter_select);
        // Overridden so rows that carry no layout params fill the list's width rather than
        // wrapping it.
        filterList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });


        // FilterAdapter gets the option list and the shared filter; its picks are read back
        // through getFilter in submit.
        filterAdapter = new FilterAdapter(getContext(), datafilter, filter);
        filterList.setAdapter(filterAdapter);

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
                mDropDownMenu.setTabText(headers[2],4);
                // clear_filter resets the panel's picks before submit re-reads them.
                filterAdapter.clear_filter();
                submit();
                mDropDownMenu.closeMenu();
            }
        });


        // The order here fixes which popup opens under which header.
        popupViews.add(termView);
        popupViews.add(attributeView);
        popupViews.add(themeView);
        popupViews.add(filterView);


        attributeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                attributeAdapter.setCheckItem(position);
            }
        });

        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                themeAdapter.setCheckItem(position);
            }
        });

        filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject data) {
                // Only taps on a tag view change the panel's selection; taps on other views in a
                // row are ignored.
                if(view.getId() == R.id.tag){
                    filterAdapter.update_filter(view);
                }
            }
        });


        QMUIFragmentPagerAdapter pagerAdapter;
        View contentView = View.inflate(getContext(), R.layout.view_pager, null);
        final QMUIViewPager mViewPager = contentView.findViewById(R.id.my_view_pager);


        // The pager holds exactly one list page, built by createFragment with is_history 0 and
        // orderby pub_date. That page receives filters only through the EventBus posts of
        // send_event.
        pagerAdapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public QMUIFragment createFragment(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("is_history", 0);
                bundle.putString("orderby", "pub_date");
                ProductListFragment fragment =new ProductListFragment();
                fragment.setArguments(bundle);
                return fragment;

            }

            @Override
            public int getCount() {
                return 1;
            }
        };

        // Swiping is off and page 0 is shown without animation, as there is no other page to move
        // to.
        mViewPager.setSwipeable(false);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0, false);


        //init dropdownview
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView);

    }

    /**
     * Rebuilds the filter from the current marks; an item counts as picked when its selected field
     * is 1. Brand picks go to filter.cat as integer val, with their labels kept for the tab text;
     * attribute and theme picks go into meta as string val. Example: brands labelled A and B both
     * selected give the first tab the text A,B.
     */
    private void submit() {
        //搜索

        terms = termAdapter.getData();
        JSONArray cats = new JSONArray();
        JSONArray cats_label = new JSONArray();

        attribute = attributeAdapter.getData();
        JSONArray attributes = new JSONArray();
        theme = themeAdapter.getData();
        JSONArray themes = new JSONArray();


        for (int i = 0; i < terms.size(); i++) {
            if (terms.getJSONObject(i).getInteger("selected") == 1) {
                cats.add(terms.getJSONObject(i).getInteger("val"));
                cats_label.add(terms.getJSONObject(i).getString("label"));
            }
        }

        for (int i = 0; i < attribute.size(); i++) {
            if (attribute.getJSONObject(i).getInteger("selected") == 1) {
                attributes.add(attribute.getJSONObject(i).getString("val"));
            }
        }

        for (int i = 0; i < theme.size(); i++) {
            if (theme.getJSONObject(i).getInteger("selected") == 1) {
                themes.add(theme.getJSONObject(i).getString("val"));
            }
        }


        // cat is replaced on every submit, so clearing all brands sends an empty array.
        filter.put("cat", cats);


        JSONObject meta = new JSONObject();
        // meta starts from the panel's own meta when it has one, otherwise empty. attribute and
        // theme are then written over it, so these two tabs override any same-named keys from the
        // panel.
        JSONObject panelFilter = filterAdapter.getFilter();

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




        // Tab positions 0, 2 and 4 take the first three headers. A tab shows its picks joined by
        // commas, or its header when none are picked.
        mDropDownMenu.setTabText(cats.size() > 0 ? TextUtils.join(",", cats_label) : headers[0], 0);



        mDropDownMenu.setTabText(attributes.size() > 0 ? TextUtils.join(",", attributes) : headers[1], 2);
        mDropDownMenu.setTabText(themes.size() > 0 ? TextUtils.join(",", themes) : headers[2], 4);

        send_event();
    }



    /**
     * Wraps the filter with event_type filter_update; ProductListFragment.onMessageEvent matches
     * that type, takes the filter key and reloads from the first page.
     */
    private void send_event(){
        System.out.println(filter);
        JSONObject json = new JSONObject();
        json.put("filter", filter);
        json.put("event_type", "filter_update");
        EventBus.getDefault().post(new MessageEvent(json));
    }






}
