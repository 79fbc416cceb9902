/*
 * Robolectric tests of how the app starts and what its main screen does: the privacy consent
 * dialog on a first launch with its buttons and links, the four tabs built after consent or from
 * stored settings while the server is down, paging and tapping in the home feed, an intent that
 * opens a web page first, and the back-key handling of MainActivityold. A test server is started
 * before each test and stopped after it. findSpanned, findWeb and loadedUrl search a view tree
 * depth first to reach the dialog's linked text and the web view a page loaded.
 */
package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.findText;
import static com.selvirex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.selvirex.cn.fragment.FindFragment;
import com.selvirex.cn.fragment.HomeController;
import com.selvirex.cn.fragment.IndexFragment;
import com.selvirex.cn.fragment.PostDetialFragment;
import com.selvirex.cn.fragment.ProductFragment;
import com.selvirex.cn.fragment.QDWebExplorerFragment;
import com.selvirex.cn.fragment.SearchEmptyFragment;
import com.selvirex.cn.fragment.UserIndexFragment;
import com.selvirex.cn.view.QDWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** The launcher of the manifest, started as the host starts it. */
    private static MainActivity launch() {
        // Resolves the launch intent through the package manager, so the test fails if the
        // manifest's launcher is not MainActivity; setup then runs the activity up to resumed.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selvirex.cn");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static View consentButton(String text) {
        // The consent dialog must be the latest one shown and still showing; the title check makes
        // sure a different dialog is not being tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // QMUI ends the title with a zero-width space
        assertNotNull(findText(dialog.getWindow().getDecorView(), "服务协议和隐私政策\u200B"));
        return findText(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void firstStartAsksConsentThenLoadsSettingsAndBuildsTheTabs() {
        MainActivity activity = launch();
        consentButton("确定").performClick();

        QMUITabSegment tabs = activity.findViewById(R.id.my_tabs);
        // The tabs come after consent, so the test waits for all four before reading them.
        waitFor(() -> tabs.getTabCount() == 4);
        // Consent stores privacyStatus 1, and the settings fetched afterwards are saved under the
        // setting key, with postsearch among them.
        assertEquals(1, PreferenceUtils.getInt("privacyStatus", 0));
        assertTrue(AppUtils.get_prefs_data("setting").containsKey("postsearch"));
        String[] titles = {"首页", "玩具", "发现", "我的"};
        Class<?>[] pages = {IndexFragment.class, ProductFragment.class, FindFragment.class, UserIndexFragment.class};
        // Walks the tabs from 3 down to 0; after each openTab the pager's current item must equal
        // i and the shown fragment must be the expected class and resumed.
        for (int i = 3; i >= 0; i--) {
            assertEquals(titles[i], tabs.getTab(i).getText().toString());
            Fragment shown = TestSupport.openTab(activity, i);
            assertEquals(i, ((QMUIViewPager) activity.findViewById(R.id.my_view_pager)).getCurrentItem());
            assertTrue(pages[i].isInstance(shown) && shown.isResumed());
        }
    }

    @Test
    public void refusingConsentClosesTheApp() {
        MainActivity activity = launch();
        consentButton("取消").performClick();
        assertTrue(activity.isFinishing());
        // Refusing leaves privacyStatus at its default of 0, so the next start asks again.
        assertEquals(0, PreferenceUtils.getInt("privacyStatus", 0));
    }

    @Test
    public void consentLinksOpenTheirPages() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = findSpanned(dialog.getWindow().getDecorView());
        // The consent text holds two clickable spans; index 1 is the link that opens the privacy
        // page.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(text);

        // The click only records a started intent, so the test builds CommonHeaderActivity from
        // that intent itself to check the page it shows.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonHeaderActivity.class.getName(), opened.getComponent().getClassName());
        CommonHeaderActivity page = Robolectric.buildActivity(CommonHeaderActivity.class, opened).setup().get();
        TestSupport.settle();
        assertEquals("隐私条款", TestSupport.title(TestSupport.top(page)));
        assertEquals("https://www.app.example/mpage/?id=3", loadedUrl(page));
    }

    @Test
    public void laterStartBuildsTheTabsEvenWithTheServerDown() {
        // A stored setting stands in for the server's reply, and the server is stopped before the
        // start.
        PreferenceUtils.setString("setting", "{\"postsearch\":\"kept\"}");
        TestSupport.server.stop();
        MainActivity activity = TestSupport.startMain();
        // No dialog appears on this start, and the stored setting keeps its value instead of being
        // replaced.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, ((QMUITabSegment) activity.findViewById(R.id.my_tabs)).getTabCount());
        assertEquals("kept", AppUtils.get_prefs_data("setting").getString("postsearch"));
    }

    @Test
    public void homeFeedPagesAndOpensPostsAndSearch() {
        MainActivity activity = TestSupport.startMain();
        View home = TestSupport.openTab(activity, 0).getView();
        RecyclerView feed = home.findViewById(R.id.recyclerView);
        // The first page of the feed holds 20 posts; settle lets the rows lay out before they are
        // searched.
        waitFor(() -> feed.getAdapter().getItemCount() == 20);
        TestSupport.settle();
        // the newest post has no tags, and its row shows none
        View untagged = findText(feed, "新手入门：潮玩术语小词典");
        // Walks up from the matched text to the feed's direct child, which is the whole row that
        // holds post_tags.
        while (untagged.getParent() != feed) {
            untagged = (View) untagged.getParent();
        }
        assertEquals(0, ((ViewGroup) untagged.findViewById(R.id.post_tags)).getChildCount());
        ((RefreshLayout) home.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Loading more appends to the same adapter, so the count only has to pass 20.
        waitFor(() -> feed.getAdapter().getItemCount() > 20);

        // back before the post's reply: the page is gone when it comes
        TestSupport.backBeforeTheReply(activity, feed.getChildAt(0).findViewById(R.id.post_title));
        assertNull(TestSupport.top(activity));
        // Tapping the same title again and waiting for the reply opens the post; a back press then
        // closes it, leaving no page on top.
        feed.getChildAt(0).findViewById(R.id.post_title).performClick();
        TestSupport.settle();
        assertTrue(TestSupport.top(activity) instanceof PostDetialFragment);
        activity.onBackPressed();
        TestSupport.settle();
        assertNull(TestSupport.top(activity));

        // The right-hand button of the home top bar opens search.
        home.findViewById(R.id.topbar_right_change_button).performClick();
        TestSupport.settle();
        assertTrue(TestSupport.top(activity) instanceof SearchEmptyFragment);
    }

    @Test
    public void webExplorerIntentOpensMainWithThatPageFirst() {
        // privacyStatus 1 is the value consent stores in the first test, so no dialog stands
        // between the intent and the page.
        PreferenceUtils.setInt("privacyStatus", 1);
        Intent intent = MainActivity.createWebExplorerIntent(RuntimeEnvironment.getApplication(),
                "https://www.app.example/mpage/?id=1725", "关于我们");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.settle();
        assertTrue(TestSupport.top(activity) instanceof QDWebExplorerFragment);
        assertEquals("关于我们", TestSupport.title(TestSupport.top(activity)));
        assertEquals("https://www.app.example/mpage/?id=1725", loadedUrl(activity));
    }

    @Test
    public void oldMainShowsItsFourPagesAndClosesOnASecondBackPress() {
        // MainActivityold is built with no intent and shows four tabs over a four-page pager whose
        // first child is a HomeController.
        MainActivityold activity = Robolectric.buildActivity(MainActivityold.class).setup().get();
        TestSupport.settle();
        QMUIViewPager pager = activity.findViewById(R.id.my_view_pager);
        assertEquals(4, ((QMUITabSegment) activity.findViewById(R.id.my_tabs)).getTabCount());
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof HomeController);

        // Two back presses are sent with no delay between them: the first leaves the activity open
        // and only the second finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search in pre-order that returns the first TextView whose text is Spanned, or
     * null when none is found.
     */
    private static TextView findSpanned(View root) {
        if (root instanceof TextView && ((TextView) root).getText() instanceof Spanned) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findSpanned(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String loadedUrl(Activity activity) {
        // Reads the URL from Robolectric's shadow of the first QDWebView found under the window's
        // decor view; it needs a web view to be present.
        QDWebView web = findWeb(activity.getWindow().getDecorView());
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Same depth-first search as findSpanned, matching a QDWebView instead of spanned text.
     */
    private static QDWebView findWeb(View root) {
        if (root instanceof QDWebView) {
            return (QDWebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                QDWebView found = findWeb(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
