/*
 * Stand-in for Crashlytics, a crash-report service that no registry here serves: it reports
 * nothing and only logs the user identifier that reports would carry.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
        Log.i("Crashlytics", "user identifier: " + identifier);
    }
}
