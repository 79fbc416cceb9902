/*
 * Base view for the home pages: each subclass supplies a title and, in its constructor, any
 * content. Subclasses request fragment changes through startFragment, which forwards to the
 * listener the host registers.
 */
package com.selvirex.cn.fragment;

import android.content.Context;

import com.selvirex.cn.common.base.BaseFragment;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;

public abstract class HomeController extends QMUIWindowInsetLayout {

    private int mDiffRecyclerViewSaveStateId = QMUIViewHelper.generateViewId();

    private HomeControlListener mHomeControlListener;

    public HomeController(Context context) {
        super(context);
    }

    //每一个controller都需要重写
    protected abstract String getTitle();

    /**
     * 给controller设置一个切换fragment的监听器。
     */
    public void setHomeControlListener(HomeControlListener homeControlListener) {
        mHomeControlListener = homeControlListener;
    }

    /**
     * When no listener has been set, the request is dropped without notice.
     */
    protected void startFragment(BaseFragment fragment) {
        if (mHomeControlListener != null) {
            mHomeControlListener.startFragment(fragment);
        }
    }

    public interface HomeControlListener {
        void startFragment(BaseFragment fragment);
    }
}
