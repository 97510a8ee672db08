package com.wellalix;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's id and API key, kept in the SharedPreferences file "user_details" under
 * "user_id" and "api_key".
 */
public class UserManagement {

    private static final String PREFERENCES = "user_details";
    private static Context mContext;

    public UserManagement(Context context) {
        mContext = context.getApplicationContext();
    }

    private static SharedPreferences preferences() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * 0 when nobody is signed in.
     */
    public static int getUserId() {
        return preferences().getInt("user_id", 0);
    }

    public String getApiKey() {
        return preferences().getString("api_key", "");
    }
}
