package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.findText;
import static com.selvirex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.selvirex.cn.fragment.FindFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void consentLoadsSettingsAndBuildsTheTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        findText(dialog.getWindow().getDecorView(), "确定").performClick();

        QMUITabSegment tabs = activity.findViewById(R.id.my_tabs);
        waitFor(() -> tabs.getTabCount() == 4);
        assertEquals(1, PreferenceUtils.getInt("privacyStatus", 0));
        assertTrue(AppUtils.get_prefs_data("setting").containsKey("postsearch"));
        Fragment shown = TestSupport.openTab(activity, 2);
        assertEquals(2, ((QMUIViewPager) activity.findViewById(R.id.my_view_pager)).getCurrentItem());
        assertTrue(shown instanceof FindFragment);
        assertTrue(shown.isResumed());
    }
}
