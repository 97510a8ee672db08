/*
 * Stand-in for Fabric, which starts crash-report kits and which no registry here serves: it only
 * logs the kits that it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Returns void here, whereas Fabric's own with returns the Fabric instance.
     */
    public static void with(Context context, Crashlytics... kits) {
        Log.i("Fabric", kits.length + " kit(s) started for " + context.getPackageName());
    }
}
