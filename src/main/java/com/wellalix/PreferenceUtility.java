package com.wellalix;

import android.content.Context;

public class PreferenceUtility {

    private static final String PREFERENCES = "sync_preferences";
    private static final String LAST_SYNC_TIME = "last_sync_time";

    /**
     * 0 until the first sync.
     */
    public static long getLastSyncTime(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getLong(LAST_SYNC_TIME, 0);
    }

    public static void setLastSyncTime(Context context, long time) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong(LAST_SYNC_TIME, time).apply();
    }
}
