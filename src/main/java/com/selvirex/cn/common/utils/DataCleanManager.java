/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize adds
 * the recursive size of both roots and formats it in megabytes; clearAllCache deletes everything
 * under both roots but leaves the roots themselves in place.
 */
package com.selvirex.cn.common.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The size of the app's cache folders, and their wiping.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        // Example: 1572864 bytes / 1024 / 1024 = 1.5, shown as "1.5MB"; Locale.US keeps the dot as
        // the decimal separator.
        return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        // getExternalCacheDir can return null when external storage is unavailable; such a root
        // counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Contents go first because File.delete fails on a directory that is not empty.
            deleteContents(child);
            child.delete();
        }
    }
}
