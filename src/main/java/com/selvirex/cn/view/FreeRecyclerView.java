package com.selvirex.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list whose rows may be wider than the list, for a table such as the product
 * comparison: a sideways drag scrolls all rows together, so the columns stay lined up. It sets its
 * own layout manager; rows should be wrap_content wide (or a fixed width) so that they can
 * overflow.
 */
public class FreeRecyclerView extends RecyclerView {

    public FreeRecyclerView(Context context) {
        this(context, null);
    }

    public FreeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new FreeLayoutManager(context));
    }

    /**
     * Lays rows out top to bottom like LinearLayoutManager, shifted left by offsetX; rows are
     * measured at their own width because the manager says it can scroll sideways.
     */
    private static class FreeLayoutManager extends LinearLayoutManager {

        private int offsetX = 0;

        FreeLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollHorizontally() {
            return true;
        }

        @Override
        public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
            super.layoutDecoratedWithMargins(child, left - offsetX, top, right - offsetX, bottom);
        }

        @Override
        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            int widest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                widest = Math.max(widest, getDecoratedMeasuredWidth(getChildAt(i)));
            }
            int max = Math.max(0, widest - (getWidth() - getPaddingLeft() - getPaddingRight()));
            int target = Math.max(0, Math.min(max, offsetX + dx));
            int consumed = target - offsetX;
            offsetX = target;
            offsetChildrenHorizontal(-consumed);
            return consumed;
        }
    }
}
