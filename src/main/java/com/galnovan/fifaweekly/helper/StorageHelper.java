/*
 * Thin helpers for files under the app's external files directory: build a path, test whether it
 * exists, and delete it if it does.
 */
package com.galnovan.fifaweekly.helper;

import android.util.Log;

import com.galnovan.fifaweekly.App;

import java.io.File;

public class StorageHelper {

    private static final String TAG = "StorageHelper";

    /**
     * Only builds the File object; nothing is created on disk.
     */
    public static File getExternalStorageFile(String filePath) {
        return new File(App.getAppContext().getExternalFilesDir(null), filePath);
    }

    /**
     * Null or missing files are skipped, and a failed delete is only logged.
     */
    public static void deleteExternalStorageFile(File file) {
        if (file != null && hasExternalStorageFile(file)) {
            if (file.delete()) {
                Log.d(TAG, "File deleted: " + file.getName());
            } else {
                Log.d(TAG, "File was unable to delete: " + file.getName());
            }
        }
    }

    public static boolean hasExternalStorageFile(File file) {
        return file != null && file.exists();
    }
}
