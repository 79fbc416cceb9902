/*
 * Robolectric tests of the login paths reached from the 我的 tab, run against the server that
 * TestSupport starts before and stops after each test. Helpers open the login page, pull the SMS
 * code the server prints to standard output, and confirm the result dialog. The first three tests
 * drive the page by clicks and typed text, then check toasts, the user info stored through
 * AppUtils, and data read back from the server with the stored token. loginAgain empties the
 * stored login so one activity can log in a second time, and the last test checks the
 * mobile-number rule that both login pages share.
 */
package com.selvirex.cn;

import static com.selvirex.cn.TestSupport.findText;
import static com.selvirex.cn.TestSupport.top;
import static com.selvirex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.selvirex.cn.common.utils.AppUtils;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.selvirex.cn.fragment.LoginBlindFragment;
import com.selvirex.cn.fragment.LoginFragment;
import com.selvirex.cn.fragment.QDWebExplorerFragment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login by phone code, by QQ or WeChat with the binding page, and the login page's agreements. */
@RunWith(RobolectricTestRunner.class)
public class MineLoginTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** The 我的 tab, then 点击登录: the login page. */
    private static View openLogin(MainActivity activity) {
        // Tab index 3 is 我的; while logged out it shows 点击登录, and tapping the member header must
        // put LoginFragment on top.
        Fragment mine = TestSupport.openTab(activity, 3);
        assertNotNull(findText(mine.getView(), "点击登录"));
        mine.getView().findViewById(R.id.memberinfo).performClick();
        TestSupport.settle();
        assertTrue(top(activity) instanceof LoginFragment);
        return top(activity).getView();
    }

    /** After a logout (the stored login dropped), 我的关注: the login page, agreement ticked. */
    private static View loginAgain(MainActivity activity) {
        // An empty userinfo string is the logged-out state here, so 我的关注, which needs a login,
        // opens the login page instead of the follows list.
        PreferenceUtils.setString("userinfo", "");
        View item = findText(TestSupport.openTab(activity, 3).getView(), "我的关注");
        // findText returns the text view inside the row, so climb parents until reaching the
        // QMUICommonListItemView that takes the click.
        while (!(item instanceof QMUICommonListItemView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        TestSupport.settle();
        View login = top(activity).getView();
        ((CheckBox) login.findViewById(R.id.cb_checkbox)).setChecked(true);
        return login;
    }

    /** Taps the page's 获取验证码 and returns the code the server printed for the number. */
    private static String tapForCode(View page, String mobile) {
        // Standard output goes to a buffer only around the tap and the wait, and the finally block
        // restores it so a timeout in waitFor does not leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            page.findViewById(R.id.get_smscode).performClick();
            waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setOut(out);
        }
        // The code is the run of digits after "SMS code for <mobile>: " in the captured text, e.g.
        // a printed "SMS code for 13800000001: 4821" yields "4821"; if nothing matches, the next
        // assert fails the test.
        Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(printed.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    static String title(View page) {
        // Reads the title from the QMUI top bar; the settings and tab tests use it as well.
        return ((QMUITopBarLayout) page.findViewById(R.id.topbar)).getTopBar().getTitle().toString();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static void tapAndExpectToast(View page, int id, String toast) {
        page.findViewById(id).performClick();
        // waitFor polls until the latest toast equals the expected text, so an identical toast
        // already showing would also satisfy it.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Confirms the dialog that tells of the login, showing message. */
    private static void confirm(String message) {
        // The dialog must be showing and hold the message before 确定 is tapped, so a dialog for
        // another outcome is never confirmed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), "确定").performClick();
        TestSupport.settle();
    }

    /** A token for the number, from a login outside the app. */
    private static String tokenOf(String mobile) {
        // Logs in through the user.login call with the code from TestSupport.smsCode, bypassing
        // the app's screens, and returns the Token field of the response data.
        JSONObject data = new JSONObject();
        data.put("username", mobile);
        data.put("verifycode", TestSupport.smsCode(mobile));
        return TestSupport.call("user.login", data, "").getJSONObject("data").getString("Token");
    }

    @Test
    public void phoneLoginChecksTheInputThenLogsInAndUpdatesTheTabs() {
        // this user already follows 太空迷 (topic 301)
        JSONObject follow = new JSONObject();
        // The follow is made on the server before the app starts, so the discovery tab can show
        // the topic as followed only once the app is logged in.
        follow.put("action", "add_faved");
        follow.put("type", "term");
        follow.put("object_id", 301);
        TestSupport.call("user", follow, tokenOf("13800000001"));

        MainActivity activity = TestSupport.startMain();
        // Tab 2 is opened while logged out, so its list loads without the follow: 太空迷 appears with
        // no 已关注.
        Fragment find = TestSupport.openTab(activity, 2);
        waitFor(() -> findText(find.getView(), "太空迷") != null);
        assertNull(findText(find.getView(), "已关注"));
        View login = openLogin(activity);

        // Ten digits are rejected before any code request is sent.
        type(login, R.id.mobile, "1380000000");
        tapAndExpectToast(login, R.id.get_smscode, "请填写正确的手机号码");
        type(login, R.id.mobile, "13800000001");
        String code = tapForCode(login, "13800000001");
        TextView button = login.findViewById(R.id.get_smscode);
        // After a code is sent, the button counts down with text ending in 秒后重发 and stays
        // disabled.
        assertTrue(button.getText().toString().endsWith("秒后重发"));
        assertFalse(button.isEnabled());

        // Submit checks the agreement box before the code, so the empty code is only reported once
        // the box is ticked.
        tapAndExpectToast(login, R.id.btn_submit, "请阅读并同意《服务协议》和《隐私条款》");
        ((CheckBox) login.findViewById(R.id.cb_checkbox)).setChecked(true);
        tapAndExpectToast(login, R.id.btn_submit, "验证码不能为空》");
        // Picks a code sure to differ from the real one: if the server sent 0000, the test types
        // 1111, otherwise 0000.
        type(login, R.id.edit_code, code.equals("0000") ? "1111" : "0000");
        tapAndExpectToast(login, R.id.btn_submit, "验证码错误");
        // A rejected code stores no login, so the stored user info still has an empty Token.
        assertEquals("", AppUtils.get_user_info().getString("Token"));

        type(login, R.id.edit_code, code);
        login.findViewById(R.id.btn_submit).performClick();
        confirm("登录成功");
        // Success closes the login page, leaving no fragment above the main tabs.
        assertNull(top(activity));
        JSONObject user = AppUtils.get_user_info();
        assertEquals("玩具收藏家", user.getString("name"));
        assertEquals(1, user.getIntValue("id"));
        Fragment mine = TestSupport.openTab(activity, 3);
        assertNotNull(findText(mine.getView(), "玩具收藏家"));
        // the discovery tab (the page beside) reloads with the login: the followed topic shows as followed
        waitFor(() -> findText(find.getView(), "已关注") != null);
        // the stored token is the server's
        JSONObject mineOnServer = new JSONObject();
        mineOnServer.put("is_collection", 1);
        // Listing the followed topics with the stored token returns topic 301, which shows the
        // server accepts that token for this user.
        assertEquals(301, TestSupport.call("tag.list", mineOnServer, user.getString("Token"))
                .getJSONArray("data").getJSONObject(0).getIntValue("term_id"));
    }

    @Test
    public void qqAndWechatLoginBindAPhoneOrSkipThenLogInDirectly() {
        MainActivity activity = TestSupport.startMain();
        View login = openLogin(activity);
        ((CheckBox) login.findViewById(R.id.cb_checkbox)).setChecked(true);

        // QQ answers while a code request is on its way: no login, and its loading dialog closes
        login.findViewById(R.id.login_qq).performClick();
        type(login, R.id.mobile, "13800000003");
        login.findViewById(R.id.get_smscode).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is QQ's loading dialog; it must be closed, and the login page must
        // still be on top.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(top(activity) instanceof LoginFragment);
        // Clearing the toasts keeps 验证码已发送 from answering later toast checks, such as the 登录成功
        // check at the end of this test.
        ShadowToast.reset();

        // QQ, not bound yet: 绑定手机 with a code binds it to the number's account
        login.findViewById(R.id.login_qq).performClick();
        // A QQ account with no phone bound opens LoginBlindFragment.
        waitFor(() -> top(activity) instanceof LoginBlindFragment);
        View blind = top(activity).getView();
        assertEquals("绑定手机", title(blind));
        type(blind, R.id.mobile, "13800000002");
        // The binding page has its own 获取验证码 button, so tapForCode works on it just as on the
        // login page.
        type(blind, R.id.edit_code, tapForCode(blind, "13800000002"));
        blind.findViewById(R.id.btn_submit).performClick();
        confirm("登录成功");
        waitFor(() -> top(activity) == null);
        // The name is the one the server holds for 13800000002, so the QQ login now belongs to
        // that number's account.
        assertEquals("盲盒小王", AppUtils.get_user_info().getString("name"));

        // WeChat, not bound: 跳过 registers a new account without a phone
        login = loginAgain(activity);
        login.findViewById(R.id.login_wechat).performClick();
        waitFor(() -> top(activity) instanceof LoginBlindFragment);
        top(activity).getView().findViewById(R.id.btn_skip).performClick();
        // Skipping shows 注册成功 rather than 登录成功, because a new account is made.
        confirm("注册成功");
        waitFor(() -> top(activity) == null);
        JSONObject user = AppUtils.get_user_info();
        assertEquals("Wechat user", user.getString("name"));
        assertEquals("", user.getString("mobile"));

        // QQ again, now bound: logged in straight away
        login = loginAgain(activity);
        login.findViewById(R.id.login_qq).performClick();
        // No binding page this time: the dialog follows the QQ tap directly, and the name shows
        // that QQ stayed bound to 13800000002's account.
        confirm("登录成功");
        assertNull(top(activity));
        assertEquals("盲盒小王", AppUtils.get_user_info().getString("name"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginPageAgreementsOpenTheirPages() {
        MainActivity activity = TestSupport.startMain();
        // Each row holds the link text on the login page, the expected page title and the expected
        // URL; the 《隐私政策》 link opens a page titled 隐私条款.
        String[][] pages = {{"《服务协议》", "服务协议", "https://www.app.example/mpage/?id=1723"},
                {"《隐私政策》", "隐私条款", "https://www.app.example/mpage/?id=3"}};
        for (String[] page : pages) {
            // openLogin runs on every round, so the main tabs must be on top again when each round
            // begins.
            findText(openLogin(activity), page[0]).performClick();
            TestSupport.settle();
            assertTrue(top(activity) instanceof QDWebExplorerFragment);
            View web = top(activity).getView();
            assertEquals(page[1], title(web));
            // The web view is the first child of webview_container, and Robolectric's shadow
            // records the last URL it loaded.
            WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.webview_container)).getChildAt(0);
            assertEquals(page[2], shadowOf(webView).getLastLoadedUrl());
            // Two pops, first the web page and then the login page, bring the main tabs back for
            // the next round.
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void theMobileNumberCheck() {
        for (String ok : new String[] {"13800000001", "14712345678", "15912345678", "17012345678", "18612345678"}) {
            // Both fragments must accept the same numbers: 11 digits beginning with 13, 147, 159,
            // 170 or 186 in these cases.
            assertTrue(ok, LoginFragment.isMobileNO(ok));
            assertTrue(ok, LoginBlindFragment.isMobileNO(ok));
        }
        // Rejected: the empty string, 10 and 12 digits, the prefixes 128 and 154, a leading 2, and
        // a letter in the last place.
        for (String bad : new String[] {"", "1380000000", "138000000012", "12812345678", "15412345678", "23800000001", "1380000000a"}) {
            assertFalse(bad, LoginFragment.isMobileNO(bad));
            assertFalse(bad, LoginBlindFragment.isMobileNO(bad));
        }
    }
}
