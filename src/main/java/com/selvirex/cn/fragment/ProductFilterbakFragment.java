/*
 * Shows a product list under a four-tab drop-down filter and turns the user's picks into a JSON
 * filter that is posted on EventBus. onCreate reads an optional category id and a saved filter
 * from the arguments. onCreateView builds the top bar and then calls init_dropdown, which loads
 * the option lists from the "setting" preferences, marks the rows already in the saved filter, and
 * hands four popup lists plus a one-page product pager to DropDownMenu. The OK and clear buttons
 * of every popup call submit or clear. These rewrite the shared filter object from the adapters'
 * rows, update the tab texts and post a "filter_update" event. The adapters are only created in
 * init_dropdown, so submit and clear depend on it having run first.
 */
package com.selvirex.cn.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.MessageEvent;
import com.selvirex.cn.R;
import com.selvirex.cn.adapter.TermDropDownAdapter;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.view.DropDownMenu;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductFilterbakFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.dropDownMenu)
	DropDownMenu mDropDownMenu;
    private QMUITipDialog tipDialog;


    /**
     * Each adapter holds one option list: brands or series, attribute, theme and rate. submit
     * reads each row's "selected" value back out of these adapters through getData.
     */
    private TermDropDownAdapter termAdapter;
    private TermDropDownAdapter attributeAdapter;
    private TermDropDownAdapter themeAdapter;
    private TermDropDownAdapter rateAdapter;

	/**
	 * Default tab titles, in the same order as the popup views. init_dropdown overwrites slot 0
	 * with "系列" when a category is set, and submit and clear fall back to these titles when a tab
	 * has no picks.
	 */
	private String[] headers = { "品牌","属性","主题","比例" };


	private List<View> popupViews = new ArrayList<>();
    private Bundle arguments;
    /**
     * Current filter, shaped as {"cat": [ints], "meta": {"attribute": [...], "theme": [...],
     * "rate": [...]}}. It starts empty, may be replaced by the "filter" argument, and is changed
     * in place by submit and clear before being posted.
     */
    private JSONObject filter = new JSONObject();
    /**
     * Category id from the arguments. Any value above 0 switches to series mode, where the first
     * list comes from "series"+cat and cat is appended to every posted "cat" array.
     */
    private int cat = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the bus delivers to this fragment only
        // while it exists. The fragment is also a subscriber of its own "filter_update" posts.
        EventBus.getDefault().register(this);

        arguments = getArguments();
        if(arguments != null){
            if(arguments.containsKey("cat")){
                // The containsKey guards keep the defaults, cat 0 and an empty filter, when the
                // caller leaves a key out.
                this.cat = arguments.getInt("cat");
            }
            if(arguments.containsKey("filter")){
                // The argument arrives as a JSON string and is parsed once; later edits go to this
                // parsed object, not to the Bundle.
                this.filter = JSON.parseObject(arguments.getString("filter"));
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        JSONObject data = event.message;

        String type = data.getString("event_type");
        if(type.equals("search")){
        }
        if(type.equals("filter_update")){
        }
    }


    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.productfilter_fragment, null);
        ButterKnife.bind(this, root);
        
        View view = root.findViewById(R.id.body);
        // Pads the body down by the status bar height so its content starts below the status bar.
        int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(getContext());
        view.setPadding(0, statusBarHeight, 0, 0);

        

        initTopBar();
        init_dropdown();
        return root;

    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
        mTopBar.setTitle("");
        mTopBar.addRightTextButton("筛选", QMUIViewHelper.generateViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void init_dropdown(){

        // This writes the headers field itself, so the fallback titles in submit and clear also
        // read "系列" in series mode.
        if(cat>0) headers[0] = "系列";
        // All four lists default to empty arrays when the settings have no "drop" object, which
        // gives empty popups. For example, cat 5 reads the array drop.series5 for the first tab.
        JSONObject setting = AppUtils.get_prefs_data("setting");

        JSONArray fc = new JSONArray();
        JSONArray att = new JSONArray();
        JSONArray the = new JSONArray();
        JSONArray rat = new JSONArray();
        if(setting.containsKey("drop")  ){
            if(cat>0) fc = setting.getJSONObject("drop").getJSONArray("series"+cat);
            else fc = setting.getJSONObject("drop").getJSONArray("brands");
            att = setting.getJSONObject("drop").getJSONArray("attribute");
            the = setting.getJSONObject("drop").getJSONArray("theme");
            rat = setting.getJSONObject("drop").getJSONArray("rate");
        }

        // Works on a copy so the selected labels shown at start never overwrite headers, which
        // stay the fallback titles.
        String[] headers_new = { headers[0],headers[1],headers[2],headers[3]};

        JSONArray sel_fc = new JSONArray();
        JSONArray sel_att = new JSONArray();
        JSONArray sel_the = new JSONArray();
        JSONArray sel_rat = new JSONArray();
        if(filter!=null){
            if(filter.containsKey("cat")){
                // Matching uses equals(), so element types must match: integers for "cat",
                // strings for the meta keys. An integer 5 does not match the string "5".
                JSONArray catIds = filter.getJSONArray("cat");
                for(int i=0;i< fc.size() ;i++){
                    // Example: fc has rows with val 3 and 7, and the filter has "cat" [7]. Only
                    // the row with val 7 gets "selected" 1, and its label becomes the first tab
                    // title. With [3, 7], both labels are joined with a comma.
                    int val = fc.getJSONObject(i).getIntValue("val");
                    if ( Arrays.asList(catIds.toArray()).contains(val)) {
                        fc.getJSONObject(i).put("selected",1);
                        sel_fc.add(fc.getJSONObject(i).getString("label"));
                    }
                }
            }
            if(filter.containsKey("meta")){
                // The three meta keys are checked in a fixed order. Each key that is present marks
                // the matching rows of its own list by string val.
                JSONArray meta_keys = new JSONArray();
                meta_keys.add("attribute");
                meta_keys.add("theme");
                meta_keys.add("rate");

                JSONObject meta = filter.getJSONObject("meta");
                for(int i=0;i< meta_keys.size() ;i++){
                    String key = meta_keys.getString(i);
                    if(meta.containsKey(key)){
                        JSONArray meta_value = meta.getJSONArray(key);

                        if(key.equals("attribute")){
                            for(int j=0;j< att.size() ;j++){
                                String val = att.getJSONObject(j).getString("val");
                                if ( Arrays.asList(meta_value.toArray()).contains(val)) {
                                    att.getJSONObject(j).put("selected",1);
                                    sel_att.add(att.getJSONObject(j).getString("label"));
                                }
                            }
                        }
                        if(key.equals("theme")){
                            for(int j=0;j< the.size() ;j++){
                                String val = the.getJSONObject(j).getString("val");
                                if ( Arrays.asList(meta_value.toArray()).contains(val)) {
                                    the.getJSONObject(j).put("selected",1);
                                    sel_the.add(the.getJSONObject(j).getString("label"));
                                }
                            }
                        }
                        if(key.equals("rate")){
                            for(int j=0;j< rat.size() ;j++){
                                String val = rat.getJSONObject(j).getString("val");
                                if ( Arrays.asList(meta_value.toArray()).contains(val)) {
                                    rat.getJSONObject(j).put("selected",1);
                                    sel_rat.add(rat.getJSONObject(j).getString("label"));
                                }
                            }
                        }

                    }
                }
            }
            // Each tab title becomes its selected labels joined by commas, or the default header
            // when nothing matched. With a null filter, headers_new keeps the defaults copied
            // above.
            headers_new[0] = sel_fc.size()>0 ? TextUtils.join(",",sel_fc) : headers[0] ;
            headers_new[1] = sel_att.size()>0 ? TextUtils.join(",",sel_att) : headers[1] ;
            headers_new[2] = sel_the.size()>0 ? TextUtils.join(",",sel_the) : headers[2] ;
            headers_new[3] = sel_rat.size()>0 ? TextUtils.join(",",sel_rat) : headers[3] ;
        }

        // All four popups use the same select_layout layout, but each gets its own adapter. The ok
        // and clear buttons in any popup act on all four lists through submit and clear, not only
        // on their own list.
        View select_one = getLayoutInflater().inflate(R.layout.select_layout, null);
        ListView select_list = select_one.findViewById(R.id.list_select);

        termAdapter = new TermDropDownAdapter(this.getContext(),fc);
        select_list.setDividerHeight(0);
        select_list.setAdapter(termAdapter);


        TextView ok = select_one.findViewById(R.id.ok);
        TextView clear = select_one.findViewById(R.id.clear);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Applies the picks of all four lists, then closes the open popup.
                submit();
                mDropDownMenu.closeMenu();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                mDropDownMenu.closeMenu();
            }
        });
        
        View select_two = getLayoutInflater().inflate(R.layout.select_layout, null);

        ListView select_list_two = select_two.findViewById(R.id.list_select);
        attributeAdapter = new TermDropDownAdapter(this.getContext(),att);
        select_list_two.setDividerHeight(0);
        select_list_two.setAdapter(attributeAdapter);

        TextView ok_two = select_two.findViewById(R.id.ok);
        TextView clear_two = select_two.findViewById(R.id.clear);
        ok_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
                mDropDownMenu.closeMenu();
            }
        });
        clear_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                mDropDownMenu.closeMenu();
            }
        });

        View select_three = getLayoutInflater().inflate(R.layout.select_layout, null);
        ListView select_list_three = select_three.findViewById(R.id.list_select);
        themeAdapter = new TermDropDownAdapter(this.getContext(),the);
        select_list_three.setDividerHeight(0);
        select_list_three.setAdapter(themeAdapter);
        TextView ok_three = select_three.findViewById(R.id.ok);
        TextView clear_three = select_three.findViewById(R.id.clear);
        ok_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
                mDropDownMenu.closeMenu();
            }
        });
        clear_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                mDropDownMenu.closeMenu();
            }
        });

        View select_four = getLayoutInflater().inflate(R.layout.select_layout, null);
        ListView select_list_four = select_four.findViewById(R.id.list_select);
        rateAdapter = new TermDropDownAdapter(this.getContext(),rat);
        select_list_four.setDividerHeight(0);
        select_list_four.setAdapter(rateAdapter);
        TextView ok_four = select_four.findViewById(R.id.ok);
        TextView clear_four = select_four.findViewById(R.id.clear);
        ok_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
                mDropDownMenu.closeMenu();
            }
        });
        clear_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                mDropDownMenu.closeMenu();
            }
        });


        // The order of popupViews must match headers_new and the tab positions that submit and
        // clear pass to setTabText.
        popupViews.add(select_one);
		popupViews.add(select_two);
        popupViews.add(select_three);
        popupViews.add(select_four);

        select_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tap is passed to the adapter's setCheckItem with the row position. Nothing
                // is posted until an ok button is pressed.
                termAdapter.setCheckItem(i);
            }
        });
        select_list_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                attributeAdapter.setCheckItem(i);
            }
        });
        select_list_three.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                themeAdapter.setCheckItem(i);

            }
        });
        select_list_four.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                rateAdapter.setCheckItem(i);
            }
        });

        
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_pager, null);

        QMUIViewPager mContentViewPager = view.findViewById(R.id.my_view_pager);
        // The content area holds a single ProductListFragment page with is_history 0. Swiping is
        // turned off and page 0 is shown without animation.
        QMUIFragmentPagerAdapter mPagerAdapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
               return 1;
            }

            @Override
            public QMUIFragment createFragment(int position) {
                Bundle data = new Bundle();
                data.putInt("is_history", 0);

                ProductListFragment pl = new ProductListFragment();
                pl.setArguments(data);
                return pl;
            }

        };
        mContentViewPager.setSwipeable(false);
        mContentViewPager.setAdapter(mPagerAdapter);
        mContentViewPager.setCurrentItem(0,false);

        // Header i is paired with popupViews entry i, and view is shown as the content below the
        // menu.
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers_new), popupViews, view);


    }
    private void submit() {
        // A row counts as picked only when its "selected" value is 1.
        JSONArray sel_c = termAdapter.getData();
        JSONArray sel_a = attributeAdapter.getData();
        JSONArray sel_t = themeAdapter.getData();
        JSONArray sel_r = rateAdapter.getData();
        JSONArray  data_c= new JSONArray();
        JSONArray  data_a= new JSONArray();
        JSONArray  data_t = new JSONArray();
        JSONArray  data_r= new JSONArray();
        JSONArray  sel_fc= new JSONArray();
        for(int i=0;i<sel_c.size();i++){
            if(sel_c.getJSONObject(i).getInteger("selected")==1){
               // Category ids are stored as integers and the other three lists as strings. These
               // are the same types the matching in init_dropdown compares against.
               data_c.add(sel_c.getJSONObject(i).getInteger("val"));
               sel_fc.add(sel_c.getJSONObject(i).getString("label"));

            }
        }
        for(int i=0;i<sel_a.size();i++){
            if(sel_a.getJSONObject(i).getInteger("selected")==1){
                data_a.add(sel_a.getJSONObject(i).getString("val"));
            }
        }
        for(int i=0;i<sel_t.size();i++){
            if(sel_t.getJSONObject(i).getInteger("selected")==1){
                data_t.add(sel_t.getJSONObject(i).getString("val"));
            }
        }
        for(int i=0;i<sel_r.size();i++){
            if(sel_r.getJSONObject(i).getInteger("selected")==1){
                data_r.add(sel_r.getJSONObject(i).getString("val"));
            }
        }

        // An existing meta object is reused, so keys other than the three rewritten here survive.
        // A new one is made when the filter has none.
        JSONObject meta = filter.getJSONObject("meta");
        if(meta == null){
            meta = new JSONObject();
        }
        // Example: cat 5 with rows 3 and 7 picked gives "cat" [3, 7, 5]; with nothing picked it
        // gives [5].
        if(cat>0){
            data_c.add(cat);
        }
        filter.put("cat",data_c);
        meta.put("attribute",data_a);
        meta.put("theme",data_t);
        meta.put("rate",data_r);
        filter.put("meta",meta);

        System.out.println(TextUtils.join(",",data_r));
        System.out.println(data_r.toJSONString());
        // The four tabs are addressed at 0, 2, 4 and 6, both here and in clear(). Only the first
        // tab shows labels; the other three show the raw val strings.
        // The first tab follows the picked rows, not data_c, which also holds cat in series mode.
        mDropDownMenu.setTabText(sel_fc.size()>0 ? TextUtils.join(",",sel_fc) : headers[0] ,0);
        mDropDownMenu.setTabText(data_a.size()>0 ? TextUtils.join(",",data_a) : headers[1] ,2);
        mDropDownMenu.setTabText(data_t.size()>0 ? TextUtils.join(",",data_t) : headers[2] ,4);
        mDropDownMenu.setTabText(data_r.size()>0 ? TextUtils.join(",",data_r) : headers[3] ,6);

        JSONObject sendData = new JSONObject();
        // The posted message has the form {"filter": ..., "event_type": "filter_update"}.
        sendData.put("filter",filter);
        sendData.put("event_type","filter_update");
        EventBus.getDefault().post(new MessageEvent(sendData));
    }
    private void clear(){
        // Every tab returns to its default title at positions 0, 2, 4 and 6.
        mDropDownMenu.setTabText( headers[0] ,0);
        mDropDownMenu.setTabText( headers[1] ,2);
        mDropDownMenu.setTabText(headers[2] ,4);
        mDropDownMenu.setTabText( headers[3] ,6);

        termAdapter.clear();
        attributeAdapter.clear();
        themeAdapter.clear();
        rateAdapter.clear();


        // In series mode "cat" keeps cat; the three meta keys are emptied.
        JSONArray  data_c = new JSONArray();
        // Unlike submit, this replaces meta with a fresh object, so any other keys it held are
        // dropped.
        JSONObject meta = new JSONObject();
        if(cat>0) data_c.add(cat);
        filter.put("cat",data_c);
        meta.put("attribute",new JSONArray());
        meta.put("theme",new JSONArray());
        meta.put("rate",new JSONArray());
        filter.put("meta",meta);

        // The event has the same shape as in submit, so subscribers see a clear as an ordinary
        // filter update.
        JSONObject sendData = new JSONObject();
        sendData.put("filter",filter);
        sendData.put("event_type","filter_update");
        EventBus.getDefault().post(new MessageEvent(sendData));
    }

}
