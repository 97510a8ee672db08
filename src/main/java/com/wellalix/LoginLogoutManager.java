package com.wellalix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;

/**
 * The user's login sessions, kept in SharedPreferences as "start-end;start-end;start-", the last
 * one open until logout.
 */
public class LoginLogoutManager {

    private static final String PREFERENCES = "login_sessions";
    private static final String SESSIONS = "sessions";
    private final SharedPreferences preferences;

    public LoginLogoutManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Opens a session, unless one is open already.
     */
    public void recordLogin(long time) {
        String sessions = preferences.getString(SESSIONS, "");
        if (!sessions.endsWith("-"))
            preferences.edit().putString(SESSIONS, sessions + (sessions.isEmpty() ? "" : ";") + time + "-").apply();
    }

    /**
     * Closes the open session, if any.
     */
    public void recordLogout(long time) {
        String sessions = preferences.getString(SESSIONS, "");
        if (sessions.endsWith("-"))
            preferences.edit().putString(SESSIONS, sessions + time).apply();
    }

    /**
     * Each session that overlaps (from, to], clipped to it, as start to end; an open session ends
     * at to.
     */
    public Map<Long, Long> fetchSessions(long from, long to) {
        Map<Long, Long> sessions = new TreeMap<>();
        for (String session : preferences.getString(SESSIONS, "").split(";")) {
            if (session.isEmpty())
                continue;
            String[] times = session.split("-", -1);
            long start = Long.parseLong(times[0]);
            long end = times[1].isEmpty() ? to : Long.parseLong(times[1]);
            if (start < to && end > from)
                sessions.put(Math.max(start, from), Math.min(end, to));
        }
        return sessions;
    }
}
