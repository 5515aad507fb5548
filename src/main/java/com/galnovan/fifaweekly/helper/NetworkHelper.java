/*
 * Checks connectivity through the system ConnectivityManager. Also reads previously cached
 * responses from files in a "cache" folder under the app's external files directory, each named by
 * the MD5 hex of its url.
 */
package com.galnovan.fifaweekly.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galnovan.fifaweekly.App;
import com.squareup.okhttp.internal.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetworkHelper {

    public static final boolean ALLOW_ONLY_WIFI = false;

    public static boolean isConnected() {
        return isConnected(ALLOW_ONLY_WIFI);
    }

    /**
     * Unless wifiOnly is set, a connected mobile network is enough. Otherwise, or when mobile is
     * down or absent, the result depends only on Wi-Fi being connected.
     */
    public static boolean isConnected(boolean wifiOnly) {
        ConnectivityManager cm = (ConnectivityManager) BaseHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!wifiOnly) {
            NetworkInfo mobileNwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNwInfo != null && mobileNwInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        NetworkInfo wifiNwInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNwInfo != null && wifiNwInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Returns null when the file is missing or any read fails. Lines are joined with no separator,
     * so line breaks in the cached text are dropped.
     */
    public static String readCachedResponse(String urlString) {

        String cacheFileName = Util.md5Hex(urlString);
        String cachedResponse = null;
        File cacheFile = new File(cacheDir(), cacheFileName);
        BufferedReader myReader = null;
        try {
            FileInputStream fIn = new FileInputStream(cacheFile);
            myReader = new BufferedReader(new InputStreamReader(fIn));
            String aDataRow = "";
            String aBuffer = "";
            while ((aDataRow = myReader.readLine()) != null)
                aBuffer += aDataRow;
            cachedResponse = aBuffer;

        } catch (Exception e) {
            Log.d("NetworkHelper", "readCachedResponse error: " + e.getMessage());
        } finally {
            // Closing the reader closes the file too, also when reading failed.
            if (myReader != null) {
                try {
                    myReader.close();
                } catch (IOException e) {
                }
            }
        }
        return cachedResponse;

    }

    private static File cacheDir() {
        File extDir = App.getAppContext().getExternalFilesDir(null);
        File cacheDir = new File(extDir, "cache");
        // Runs on every call and its boolean result is ignored; an existing folder is left as it
        // is.
        cacheDir.mkdirs();
        return cacheDir;
    }
}
