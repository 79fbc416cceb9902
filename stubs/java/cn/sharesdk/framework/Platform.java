/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk, a sign-in and share service that no registry serves).
 * showUser answers on the main looper with a stand-in profile of this platform; share only logs.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Authorises with the stand-in profile and reports it to the listener. */
    public void showUser(String account) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>(db.values));
            }
        });
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", "share to " + name + ": " + params.values);
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<>();

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
