package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-reporting SDK's entry point, which no registry serves: it takes the kits
 * and reports nothing.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
