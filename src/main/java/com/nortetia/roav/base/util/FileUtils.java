/*
 * Static helpers for external storage state and for creating and deleting paths. makeDirs returns
 * true when the path already exists, otherwise the mkdirs result; deleteFile returns true when the
 * path is null or nothing exists there, otherwise the delete result.
 */
package com.nortetia.roav.base.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean makeDirs(String path) {
        boolean result = true;

        File file = new File(path);
        if (!file.exists()) {
            result = file.mkdirs();
        }

        return result;
    }

    public static boolean deleteFile(String path) {
        boolean result = true;
        if (path != null && path != "") {
            File file = new File(path);
            if (file != null && file.exists()) {
                result = file.delete();
            }
        }

        return result;
    }
}
