/*
 * Robolectric test of the 系统设置 page, opened from the 我的 tab while logged in. It opens each link
 * row and checks the web page's title and loaded URL. It then fills the image cache with a file of
 * known size, checks the size the cache row shows, clears the cache, and checks that the stored
 * preferences survive. Finally it opens the version dialog. row climbs from a text view to its
 * list item, and shows searches a dialog's view tree for a TextView that contains the text.
 */
package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.findText;
import static com.selvirex.cn.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.selvirex.cn.fragment.QDWebExplorerFragment;
import com.selvirex.cn.fragment.SettingFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 系统设置: its pages, the cache and the version. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static QMUICommonListItemView row(Fragment settings, String text) {
        View item = findText(settings.getView(), text);
        while (!(item instanceof QMUICommonListItemView)) {
            item = (View) item.getParent();
        }
        return (QMUICommonListItemView) item;
    }

    @Test
    public void pagesCacheAndVersion() throws IOException {
        TestSupport.login("13800000001");
        MainActivity activity = TestSupport.startMain();
        // Writes a 3 MiB file of zeros in picasso-cache under the cache dir: 3 × 1024 × 1024
        // bytes, which the row must show as 3.0MB.
        File cached = new File(activity.getCacheDir(), "picasso-cache/img");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        // The login and setting preferences are read before the clear so the test can check that
        // clearing the cache leaves them alone.
        String userinfo = PreferenceUtils.getString("userinfo", "");
        String setting = PreferenceUtils.getString("setting", "");
        Fragment settings = MineTabTest.tapItem(activity, "系统设置");
        assertTrue(settings instanceof SettingFragment);

        String[][] pages = {{"关于我们", "https://www.app.example/mpage/?id=1725"},
                {"服务协议", "https://www.app.example/mpage/?id=1723"}, {"隐私条款", "https://www.app.example/mpage/?id=3"}};
        for (String[] page : pages) {
            row(settings, page[0]).performClick();
            TestSupport.settle();
            assertTrue(top(activity) instanceof QDWebExplorerFragment);
            View web = top(activity).getView();
            assertEquals(page[0], MineLoginTest.title(web));
            WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.webview_container)).getChildAt(0);
            assertEquals(page[1], shadowOf(webView).getLastLoadedUrl());
            // Back from the web page; the top fragment is read again so the next rows are looked
            // up on the page now shown.
            activity.getSupportFragmentManager().popBackStackImmediate();
            TestSupport.settle();
            settings = top(activity);
        }

        QMUICommonListItemView cache = row(settings, "清除缓存");
        assertEquals("3.0MB", cache.getDetailText().toString());
        cache.performClick();
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        assertEquals("0MB", cache.getDetailText().toString());
        // Afterwards the cache dir is empty and the row reads 0MB.
        assertEquals(0, activity.getCacheDir().listFiles().length);
        assertEquals(userinfo, PreferenceUtils.getString("userinfo", ""));
        assertEquals(setting, PreferenceUtils.getString("setting", ""));

        row(settings, "应用版本").performClick();
        TestSupport.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "当前版本"));
        // The version must appear as the version code, a dot, then the version name.
        assertTrue(shows(dialog.getWindow().getDecorView(), AppUtils.getVersionCode(activity) + "." + AppUtils.getVersionName(activity)));
    }

    /** Whether a view under root shows a text holding text. */
    private static boolean shows(View root, String text) {
        // Matching uses contains, so any longer text that holds the string counts; the search is
        // depth first and stops at the first hit.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
