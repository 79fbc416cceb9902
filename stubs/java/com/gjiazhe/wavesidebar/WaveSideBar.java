/*
 * Stand-in for com.gjiazhe.wavesidebar.WaveSideBar (not served by any registry): a column of index
 * letters; touching a letter reports it to the listener (while moving, unless lazy, else on release).
 */
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaveSideBar extends View {
    private String[] indexItems = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private boolean lazyRespond;
    private OnSelectIndexItemListener listener;
    private int current = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Colour and text size are fixed here and layout attributes are ignored, unlike the library,
     * which reads its styling from them.
     */
    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexItems(String... items) {
        indexItems = items;
        invalidate();
    }

    public void setLazyRespond(boolean lazyRespond) {
        this.lazyRespond = lazyRespond;
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    /**
     * Letters sit in even rows with no wave around the touch, unlike the library, which bulges the
     * letters near the finger.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float step = (float) getHeight() / indexItems.length;
        for (int i = 0; i < indexItems.length; i++) {
            canvas.drawText(indexItems[i], getWidth() / 2f, step * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getY() / getHeight() * indexItems.length);
        index = Math.max(0, Math.min(indexItems.length - 1, index));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (index != current) {
                current = index;
                if (!lazyRespond && listener != null) {
                    listener.onSelectIndexItem(indexItems[index]);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (lazyRespond && listener != null && action == MotionEvent.ACTION_UP) {
                listener.onSelectIndexItem(indexItems[index]);
            }
            current = -1;
        }
        return true;
    }

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }
}
