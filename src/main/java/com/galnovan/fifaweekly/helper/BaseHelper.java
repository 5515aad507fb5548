package com.galnovan.fifaweekly.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Keeps the application context for helpers that have none of their own; App.onCreate calls
 * initialize before anything else reads it.
 */
public class BaseHelper {
    private static Context context;

    public static void initialize(Context context) {
        BaseHelper.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebugMode() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
