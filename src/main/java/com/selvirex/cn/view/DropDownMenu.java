package com.selvirex.cn.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirex.cn.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

/**
 * A tab strip over a content view. Each tab opens its own panel over the top of the content, with
 * a dim mask below it; tapping the open tab again or the mask closes it.
 * The tab TextViews sit at strip child indices 0, 2, 4, 6..., with a divider view between two
 * tabs, so setTabText and setTextColor take those even indices.
 */
public class DropDownMenu extends LinearLayout {

    private LinearLayout tabMenuView;
    private FrameLayout containerView;
    private FrameLayout popupMenuViews;
    private View maskView;

    // strip index of the open tab, -1 when every panel is closed
    private int current_tab_position = -1;

    private int textSelectedColor;
    private int textUnselectedColor;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        textSelectedColor = getResources().getColor(R.color.colorTheme);
        textUnselectedColor = getResources().getColor(R.color.colorTxt);

        tabMenuView = new LinearLayout(context);
        tabMenuView.setOrientation(HORIZONTAL);
        tabMenuView.setGravity(Gravity.CENTER_VERTICAL);
        tabMenuView.setBackgroundColor(getResources().getColor(R.color.white));
        addView(tabMenuView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(context, 44)));

        View underLine = new View(context);
        underLine.setBackgroundColor(getResources().getColor(R.color.colordis));
        addView(underLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs and puts the content under them. popupViews.get(i) is the panel of
     * tabTexts.get(i); both lists must have the same size.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts, i);
        }
        containerView.addView(contentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        maskView = new View(getContext());
        maskView.setBackgroundColor(0x88888888);
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        containerView.addView(maskView, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        popupMenuViews = new FrameLayout(getContext());
        popupMenuViews.setVisibility(GONE);
        for (int i = 0; i < popupViews.size(); i++) {
            View panel = popupViews.get(i);
            panel.setVisibility(GONE);
            popupMenuViews.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        containerView.addView(popupMenuViews, 2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addTab(List<String> tabTexts, int i) {
        final TextView tab = new TextView(getContext());
        tab.setSingleLine();
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(14);
        tab.setTextColor(textUnselectedColor);
        tab.setText(tabTexts.get(i));
        int padding = QMUIDisplayHelper.dp2px(getContext(), 5);
        tab.setPadding(padding, 0, padding, 0);
        // the "on" mark of setTextColor, kept so that closing the panel restores it
        tab.setTag(false);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMenu(tab);
            }
        });
        tabMenuView.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        if (i < tabTexts.size() - 1) {
            View divider = new View(getContext());
            divider.setBackgroundColor(getResources().getColor(R.color.colordis));
            tabMenuView.addView(divider, new LayoutParams(1, QMUIDisplayHelper.dp2px(getContext(), 15)));
        }
    }

    /**
     * Opens the panel of the tapped tab and hides the others; tapping the open tab closes it.
     */
    private void switchMenu(View target) {
        for (int i = 0; i < tabMenuView.getChildCount(); i = i + 2) {
            TextView tab = (TextView) tabMenuView.getChildAt(i);
            View panel = popupMenuViews.getChildAt(i / 2);
            if (target == tab) {
                if (current_tab_position == i) {
                    closeMenu();
                } else {
                    current_tab_position = i;
                    popupMenuViews.setVisibility(VISIBLE);
                    maskView.setVisibility(VISIBLE);
                    panel.setVisibility(VISIBLE);
                    tab.setTextColor(textSelectedColor);
                }
            } else {
                panel.setVisibility(GONE);
                tab.setTextColor(markedColor(tab));
            }
        }
    }

    /** Closes the open panel, if any. */
    public void closeMenu() {
        if (current_tab_position != -1) {
            TextView tab = (TextView) tabMenuView.getChildAt(current_tab_position);
            tab.setTextColor(markedColor(tab));
            popupMenuViews.getChildAt(current_tab_position / 2).setVisibility(GONE);
            popupMenuViews.setVisibility(GONE);
            maskView.setVisibility(GONE);
            current_tab_position = -1;
        }
    }

    /** Sets the text of the tab at strip index childIndex (0, 2, 4 or 6). */
    public void setTabText(String text, int childIndex) {
        ((TextView) tabMenuView.getChildAt(childIndex)).setText(text);
    }

    /**
     * Marks the tab at strip index childIndex: on == 1 shows it in the theme colour, any other
     * value in the normal colour. The mark outlasts opening and closing its panel.
     */
    public void setTextColor(int childIndex, int on) {
        TextView tab = (TextView) tabMenuView.getChildAt(childIndex);
        tab.setTag(on == 1);
        if (childIndex != current_tab_position) {
            tab.setTextColor(markedColor(tab));
        }
    }

    private int markedColor(TextView tab) {
        return (Boolean) tab.getTag() ? textSelectedColor : textUnselectedColor;
    }
}
