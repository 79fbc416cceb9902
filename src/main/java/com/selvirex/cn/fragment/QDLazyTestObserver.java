/*
 * Lifecycle observer that writes one info log line for each lifecycle event of its owner, prefixed
 * so several observed pages can be told apart.
 */
package com.selvirex.cn.fragment;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Logs the lifecycle of the page it observes.
 */
public class QDLazyTestObserver implements LifecycleObserver {
    private final String mPrefix;

    public QDLazyTestObserver(String prefix) {
        mPrefix = prefix;
    }

    /**
     * ON_ANY with an (owner, event) signature receives every event, logged for example as "pageA
     * ON_RESUME".
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    void onAny(LifecycleOwner owner, Lifecycle.Event event) {
        Log.i("QDLazyTestObserver", mPrefix + " " + event);
    }
}
