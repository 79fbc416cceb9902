/*
 * Runs a resend countdown on a text view: every tick disables it and shows the seconds left, and
 * the finish restores the text captured in the constructor and enables it again.
 */
package com.selvirex.cn.common.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a button: disabled and showing the seconds left, then back to its text.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView mTextView;
    /**
     * Captured once, so a text set on the view during the countdown is overwritten at finish.
     */
    private final CharSequence mText;

    public CountDownTimerUtils(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        mText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Rounds up: 4001 ms left gives (4001 + 999) / 1000 = 5, and 1 ms left still shows 1.
        mTextView.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mText);
        mTextView.setEnabled(true);
    }
}
