package com.selvirex.cn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.selvirex.cn.common.utils.PreferenceUtils;
import com.squareup.picasso.PicassoProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import org.robolectric.Robolectric;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What the job tests share: the backend server of stubs/ on a free loopback port with the app
 * pointed at it, waiting on the main looper for replies, a login, and finding views by text.
 */
public final class TestSupport {
    public static BackendServer server;

    private TestSupport() {
    }

    /**
     * What the host does at the start, then the server: Robolectric does not install the
     * manifest's content providers (Picasso takes its context from its provider).
     */
    public static void startServer() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = BackendServer.start(0);
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
    }

    public static void stopServer() {
        // no answer to a test's requests reaches the next test
        OkGo.getInstance().cancelAll();
        System.clearProperty("api.server");
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A later start (consent stored): MainActivity with its four tabs built. */
    public static MainActivity startMain() {
        PreferenceUtils.setInt("privacyStatus", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        QMUITabSegment tabs = activity.findViewById(R.id.my_tabs);
        waitFor(() -> tabs.getTabCount() == 4);
        return activity;
    }

    /** Taps a bottom tab (0 首页, 1 玩具, 2 发现, 3 我的) and returns its page. */
    public static Fragment openTab(MainActivity activity, int index) {
        ((QMUITabSegment) activity.findViewById(R.id.my_tabs)).selectTab(index);
        settle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_view_pager + ":" + index);
    }

    /** The page pushed on top of the tabs, or null. */
    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.selvirex);
    }

    /** Runs the main looper until the condition holds, letting replies from the server arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the page's request in flight, if any, has been answered. */
    public static void quiet(Fragment page) {
        waitFor(() -> {
            try {
                java.lang.reflect.Field ajaxing = page.getClass().getDeclaredField("ajaxing");
                ajaxing.setAccessible(true);
                return ajaxing.getInt(page) == 0;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Lets pending work and animations finish. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps opener, then goes back while the server holds the new page's replies; they come after. */
    public static void backBeforeTheReply(FragmentActivity activity, View opener) {
        synchronized (server) {
            opener.performClick();
            settle();
            activity.onBackPressed();
            settle();
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Calls the server as the app would, outside the app. */
    public static JSONObject call(String name, JSONObject data, String token) {
        JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("data", data);
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/api/" + name + ".php")
                .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), body.toJSONString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSONObject.parseObject(response.body().string());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code that the server printed for the last SMS it "sent" to this number. */
    public static String smsCode(String mobile) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            JSONObject data = new JSONObject();
            data.put("action", "get_smscode");
            data.put("mobile", mobile);
            call("ajax", data, "");
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(printed.toString());
        if (!m.find()) {
            fail("no code printed: " + printed);
        }
        return m.group(1);
    }

    /** Logs in by phone code on the server and stores the user as the app does after a login. */
    public static JSONObject login(String mobile) {
        JSONObject data = new JSONObject();
        data.put("username", mobile);
        data.put("verifycode", smsCode(mobile));
        JSONObject user = call("user.login", data, "").getJSONObject("data");
        PreferenceUtils.setString("userinfo", user.toJSONString());
        return user;
    }

    /** The page at position of a fragment pager inside host. */
    public static Fragment page(Fragment host, int pagerId, int position) {
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    /** The row view shown for position. */
    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The title in the page's top bar. */
    public static String title(Fragment page) {
        QMUITopBarLayout bar = page.getView().findViewById(R.id.topbar);
        return String.valueOf(bar.getTopBar().getTitleView().getText());
    }

    /** A shown view under root whose text is exactly text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
