/*
 * Builds a product comparison table from the JSON array passed in the "in" argument and shows it
 * in a FreeRecyclerView. onCreateView parses the argument once. rows turns the products into lists
 * of strings: a header row of titles, then one row for each field name gathered from the products'
 * "para" arrays. valueOf fills each cell by searching one product's "para", and TableAdapter draws
 * each list as a horizontal line of fixed-width cells.
 */
package com.selvirex.cn.fragment;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.selvirex.cn.view.FreeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares the products passed under "in" (a JSON array of compare-list items) side by side: one
 * column a product, one row a field (the name, then each "para" entry).
 */
public class VsFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.rv)
    FreeRecyclerView rv;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_vs, null);
        ButterKnife.bind(this, root);
        // The body is pushed down by the status bar height, so the top bar starts below the status
        // bar and not under it.
        root.findViewById(R.id.body).setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.setTitle("产品对比");
        // The "in" argument must be set. The whole table is built here, once, before the view is
        // returned, and it is never rebuilt afterwards.
        rv.setAdapter(new TableAdapter(rows(JSON.parseArray(getArguments().getString("in")))));
        return root;
    }

    /** The table rows: the field name first, then that field of each product. */
    private static List<List<String>> rows(JSONArray products) {
        List<List<String>> rows = new ArrayList<>();
        List<String> names = new ArrayList<>();
        names.add("产品");
        // Column i + 1 of every row belongs to product i, so the later loops walk the products in
        // this same order.
        for (int i = 0; i < products.size(); i++) {
            names.add(products.getJSONObject(i).getString("post_title"));
        }
        rows.add(names);
        // Fields in the order the first product lists them, then any the others add.
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            JSONArray para = products.getJSONObject(i).getJSONArray("para");
            // A product with no "para" array adds no fields but still gets a column, which valueOf
            // fills with "-".
            for (int k = 0; para != null && k < para.size(); k++) {
                String name = para.getJSONObject(k).getString("name");
                // Each field gets exactly one row, even when several products list it: fields [A,
                // B] and [B, C] give rows A, B, C.
                if (!fields.contains(name)) {
                    fields.add(name);
                }
            }
        }
        for (String field : fields) {
            List<String> row = new ArrayList<>();
            row.add(field);
            for (int i = 0; i < products.size(); i++) {
                // The field is looked up by name again for each product, so a product that lists a
                // name twice contributes only its first value.
                row.add(valueOf(products.getJSONObject(i).getJSONArray("para"), field));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Returns the "value" of the first entry in para whose "name" equals field. Returns "-" when
     * para is null or has no such entry.
     */
    private static String valueOf(JSONArray para, String field) {
        for (int k = 0; para != null && k < para.size(); k++) {
            JSONObject item = para.getJSONObject(k);
            if (field.equals(item.getString("name"))) {
                return item.getString("value");
            }
        }
        // The placeholder keeps every row as long as the header row, so the columns line up.
        return "-";
    }

    /**
     * Each adapter position is one table row, and position 0 is the header of product titles.
     */
    private static class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<List<String>> rows;

        TableAdapter(List<List<String>> rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are created empty; onBindViewHolder adds their cells each time it binds.
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LinearLayout row = (LinearLayout) holder.itemView;
            // A recycled row still holds the cells of its last position, and without this they
            // would pile up.
            row.removeAllViews();
            // Every cell is 110dp wide whatever its text, so cell i of every row sits at the same
            // x. Three products give four cells, 440dp, which is wider than a 360dp screen and
            // scrolls sideways.
            int width = QMUIDisplayHelper.dp2px(row.getContext(), 110);
            int padding = QMUIDisplayHelper.dp2px(row.getContext(), 8);
            List<String> cells = rows.get(position);
            for (int i = 0; i < cells.size(); i++) {
                TextView cell = new TextView(row.getContext());
                cell.setText(cells.get(i));
                cell.setPadding(padding, padding, padding, padding);
                cell.setTextColor(ContextCompat.getColor(row.getContext(), R.color.colorTxt));
                // The field names and the product names stand out.
                if (i == 0 || position == 0) {
                    // Row 0 is bold in every cell, and every other row is bold only in its first
                    // cell.
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                }
                row.addView(cell, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
