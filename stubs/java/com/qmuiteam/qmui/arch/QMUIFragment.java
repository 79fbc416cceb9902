/*
 * Stand-in for QMUI's com.qmuiteam.qmui.arch.QMUIFragment (the QMUI arch library is not served by any
 * registry). Only the members that the app calls: a fragment whose view comes from onCreateView(),
 * pushed and popped through its QMUIFragmentActivity.
 */
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

public abstract class QMUIFragment extends Fragment {
    public static final int RESULT_OK = Activity.RESULT_OK;

    protected static final TransitionConfig SLIDE_TRANSITION_CONFIG = new TransitionConfig(
            android.R.anim.slide_in_left, android.R.anim.slide_out_right,
            android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    protected static final TransitionConfig SCALE_TRANSITION_CONFIG = new TransitionConfig(
            android.R.anim.fade_in, android.R.anim.fade_out,
            android.R.anim.fade_in, android.R.anim.fade_out);

    private View mCacheRootView;

    protected abstract View onCreateView();

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // The root view is made once and kept: a page whose view is destroyed (a pager page out
        // of range, a page under another) comes back as it was.
        View view = mCacheRootView;
        if (view == null) {
            view = mCacheRootView = onCreateView();
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A pushed page covers the pages below it: give it a background and keep taps from
        // falling through.
        if (container != null && getActivity() instanceof QMUIFragmentActivity
                && container.getId() == ((QMUIFragmentActivity) getActivity()).getContextViewId()) {
            if (view.getBackground() == null) {
                view.setBackgroundColor(Color.WHITE);
            }
            view.setClickable(true);
        }
        return view;
    }

    /** Pushes the fragment onto the activity's stack, also from a fragment inside a pager. */
    protected void startFragment(QMUIFragment fragment) {
        QMUIFragmentActivity activity = (QMUIFragmentActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.startFragment(fragment);
        }
    }

    protected void popBackStack() {
        QMUIFragmentActivity activity = (QMUIFragmentActivity) getActivity();
        if (activity != null) {
            activity.popBackStack();
        }
    }

    /** Nothing starts a page for its result, so there is no one to hand the result to. */
    public void setFragmentResult(int resultCode, Intent data) {
    }

    public LifecycleOwner getLazyViewLifecycleOwner() {
        return getViewLifecycleOwner();
    }

    public TransitionConfig onFetchTransitionConfig() {
        return SLIDE_TRANSITION_CONFIG;
    }

    /** What to open when the last fragment of the activity finishes; null ends the activity. */
    public Object onLastFragmentFinish() {
        return null;
    }

    public static final class TransitionConfig {
        public final int enter;
        public final int exit;
        public final int popenter;
        public final int popout;

        public TransitionConfig(int enter, int exit, int popenter, int popout) {
            this.enter = enter;
            this.exit = exit;
            this.popenter = popenter;
            this.popout = popout;
        }
    }
}
