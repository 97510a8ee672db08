package com.wellalix;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.CallLogProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReconcileTest {

    private static final long HOUR = 3600000;
    private final long now = System.currentTimeMillis();
    private Application application;
    private DatabaseManager databaseManager;
    private MockWebServer server;
    private int passes;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        application = RuntimeEnvironment.getApplication();
        databaseManager = new DatabaseManager(application);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        PreferenceUtility.setLastSyncTime(application, now - HOUR);
        row("done-before", 3, now - 2 * HOUR);
        row("sent-before", 1, now - 2 * HOUR);
        row("done-tomorrow", 3, now + 24 * HOUR);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void theAlarmStartsAPassThatMovesTheSyncTimeAndDeletesDoneRows() throws Exception {
        application.sendBroadcast(new Intent(application, Alarm.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(AndroidCallLogService.class.getName(), started.getComponent().getClassName());

        long threads = workerThreads();
        ServiceController<AndroidCallLogService> service = Robolectric.buildService(AndroidCallLogService.class, started).create();
        runPass(service);

        assertTrue(PreferenceUtility.getLastSyncTime(application) >= now);
        assertEquals("done-tomorrow,sent-before", callIds());
        // the stopped service leaves no worker thread behind
        service.destroy();
        Host.await(() -> workerThreads() == threads);
    }

    @Test
    public void skippedDuringACallAndMismatchesPostedUntilA200() throws Exception {
        ServiceController<AndroidCallLogService> service = Robolectric.buildService(AndroidCallLogService.class).create();
        shadowOf(application.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        runPass(service);
        assertEquals(now - HOUR, PreferenceUtility.getLastSyncTime(application));
        assertEquals("done-before,done-tomorrow,sent-before", callIds());

        shadowOf(application.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        new LoginLogoutManager(application).recordLogin(now - 90 * 60000);
        phoneCall("+915550001111", now - 30 * 60000);
        phoneCall("+915550002222", now - 20 * 60000);
        row("in-window", 1, now - 10 * 60000);
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{}"));

        for (int pass = 1; pass <= 2; pass++) {
            runPass(service);
            String body = server.takeRequest(20, TimeUnit.SECONDS).getBody().readUtf8();
            assertTrue(body, body.contains("+915550001111") && body.contains("+915550002222") && body.contains("in-window"));
            if (pass == 1)
                assertEquals(now - HOUR, PreferenceUtility.getLastSyncTime(application));
        }
        Host.await(() -> callIds().equals("done-tomorrow,in-window,sent-before"));
        assertTrue(PreferenceUtility.getLastSyncTime(application) >= now);
    }

    @Test
    public void sessionsAreClippedToTheWindow() {
        LoginLogoutManager sessions = new LoginLogoutManager(application);
        sessions.recordLogin(100);
        sessions.recordLogout(200);
        sessions.recordLogin(300);
        sessions.recordLogout(400);
        sessions.recordLogin(500);

        Map<Long, Long> expected = new TreeMap<>();
        expected.put(350L, 400L);
        expected.put(500L, 600L);
        assertEquals(expected, sessions.fetchSessions(350, 600));
    }

    private void runPass(ServiceController<AndroidCallLogService> service) throws InterruptedException {
        int startId = ++passes;
        service.startCommand(0, startId);
        Host.await(() -> shadowOf(service.get()).getStopSelfId() == startId);
    }

    private static long workerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("ServiceStartArguments")).count();
    }

    private void row(String callId, int state, long startTime) {
        databaseManager.helper.getWritableDatabase().insert("mobile_cdr", null, Host.call(callId, state, startTime));
    }

    private void phoneCall(String number, long date) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DURATION, 60);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        application.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    private String callIds() {
        StringBuilder callIds = new StringBuilder();
        try (Cursor cursor = databaseManager.helper.getReadableDatabase().rawQuery("SELECT callid FROM mobile_cdr ORDER BY callid", null)) {
            while (cursor.moveToNext())
                callIds.append(callIds.length() == 0 ? "" : ",").append(cursor.getString(0));
        }
        return callIds.toString();
    }
}
