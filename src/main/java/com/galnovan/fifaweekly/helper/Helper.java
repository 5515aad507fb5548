/*
 * Static shortcuts for resources, preferences, screen size, package version and intents. All of
 * them go through the application context held by BaseHelper, so BaseHelper.initialize must have
 * run first. Methods that start a screen from an activity use that activity. openGooglePlayApp has
 * only the application context, so it needs a new task.
 */
package com.galnovan.fifaweekly.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.galnovan.fifaweekly.Config;
import com.galnovan.fifaweekly.utils.LanguageUtil;

/**
 * Resource, device and intent helpers that work on the application context.
 */
public class Helper extends BaseHelper {

    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Dimension in pixels for the current display, as Resources.getDimension gives it.
     */
    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    public static Drawable getDrawableResource(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public static String getStringResources(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Private to the app; asking for the same name returns the same preferences.
     */
    public static SharedPreferences getSharedPreferences(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Point getScreenSize() {
        Point size = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public static String getLocaleCode() {
        return LanguageUtil.getLocaleCode();
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Flags 0 are enough because only the basic fields, the version code and name, are
            // read.
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed while it runs, so the checked exception is
            // wrapped in an unchecked one and not passed on to callers.
            throw new IllegalStateException(e);
        }
    }

    public static String getAndroidArchitecture() {
        // The primary ABI the device reports.
        return Build.CPU_ABI;
    }

    public static void shareLink(Activity activity, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The chooser is titled with the subject.
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public static void sendMail(String to, String subject, String text, Activity activity) {
        // ACTION_SENDTO with a mailto URI goes only to mail apps, and the recipient comes from the
        // URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    public static void rateApp(Activity activity) {
        // Opens the app's own store page, taken from Config.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.GOOGLE_PLAY_URL)));
    }

    /**
     * Opens the store page of the given app; started from the application context, hence a new
     * task.
     */
    public static void openGooglePlayApp(String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
