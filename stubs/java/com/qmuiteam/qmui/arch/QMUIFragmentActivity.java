/*
 * Stand-in for QMUI's com.qmuiteam.qmui.arch.QMUIFragmentActivity (the QMUI arch library is not served
 * by any registry). It hosts QMUIFragments in the container getContextViewId(): startFragment pushes
 * with a back-stack entry, and intentOf opens the activity with a given fragment first.
 */
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qmuiteam.qmui.skin.QMUISkinManager;

public abstract class QMUIFragmentActivity extends AppCompatActivity {
    private static final String EXTRA_FIRST_FRAGMENT = "qmui_intent_dst_fragment";
    private static final String EXTRA_FIRST_FRAGMENT_ARGS = "qmui_intent_fragment_arg";

    protected abstract int getContextViewId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plain host view; a subclass may set its own layout holding the same id.
        FrameLayout root = new FrameLayout(this);
        root.setId(getContextViewId());
        setContentView(root);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String first = getIntent().getStringExtra(EXTRA_FIRST_FRAGMENT);
        if (savedInstanceState == null && first != null) {
            try {
                QMUIFragment fragment = (QMUIFragment) Class.forName(first).newInstance();
                fragment.setArguments(getIntent().getBundleExtra(EXTRA_FIRST_FRAGMENT_ARGS));
                startFragment(fragment);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can not create " + first, e);
            }
        }
    }

    /** The skin manager tints QMUI's views (the top bar's icons among them) while the activity shows. */
    @Override
    protected void onStart() {
        super.onStart();
        QMUISkinManager.defaultInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        QMUISkinManager.defaultInstance(this).unRegister(this);
        super.onStop();
    }

    public void startFragment(QMUIFragment fragment) {
        QMUIFragment.TransitionConfig config = fragment.onFetchTransitionConfig();
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(config.enter, config.exit, config.popenter, config.popout)
                .replace(getContextViewId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** The back key pops the pushed page, if there is one. */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(getContextViewId()) != null) {
            popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** Pops the top fragment; the last one finishes the activity. */
    public void popBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
            return;
        }
        Fragment top = manager.findFragmentById(getContextViewId());
        Object next = top instanceof QMUIFragment ? ((QMUIFragment) top).onLastFragmentFinish() : null;
        if (next instanceof QMUIFragment) {
            manager.popBackStackImmediate();
            startFragment((QMUIFragment) next);
        } else {
            finish();
        }
    }

    public static Intent intentOf(Context context, Class<? extends QMUIFragmentActivity> activityClass,
                                  Class<? extends QMUIFragment> firstFragmentClass) {
        return intentOf(context, activityClass, firstFragmentClass, null);
    }

    public static Intent intentOf(Context context, Class<? extends QMUIFragmentActivity> activityClass,
                                  Class<? extends QMUIFragment> firstFragmentClass, @Nullable Bundle fragmentArgs) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_FIRST_FRAGMENT, firstFragmentClass.getName());
        if (fragmentArgs != null) {
            intent.putExtra(EXTRA_FIRST_FRAGMENT_ARGS, fragmentArgs);
        }
        return intent;
    }
}
