/*
 * Stand-in for MobTech's ShareSDK (cn.sharesdk, a sign-in and share service that no registry serves):
 * a plain stand-in that lets the app's code run. It signs in nobody and shares nothing.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
