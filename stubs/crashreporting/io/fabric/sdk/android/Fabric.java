/*
 * Stand-in for the crash-reporting SDK's entry point, which no registry serves here. It starts
 * nothing and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static Fabric with(Context context, Crashlytics... kits) {
        return new Fabric();
    }
}
