/*
 * Measures and empties the app's internal and external cache folders by walking them recursively.
 * getTotalCacheSize adds up the lengths of the files under both folders. clearAllCache deletes
 * everything inside them but keeps the folders themselves. A null external folder counts as zero
 * and is skipped.
 */
package com.elbetor.ra.uikit;

import android.content.Context;

import java.io.File;

/** The app's cache: its internal and external cache folders. */
public class CacheUtils {
    /** Bytes held in the cache folders; 0 without a context. */
    public static long getTotalCacheSize(Context context) {
        if (context == null) {
            return 0;
        }
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    public static void clearAllCache(Context context) {
        if (context == null) {
            return;
        }
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be read, and that subtree then adds
        // nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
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
            // Children are deleted first because File.delete removes a directory only when it is
            // empty; for a plain file listFiles is null, so the recursion returns at once.
            deleteContents(child);
            // A failed delete is logged, and the walk goes on with the next entry.
            if (!child.delete()) {
                LogUtil.warning("rentapp.CacheUtils", "cannot delete " + child);
            }
        }
    }
}
