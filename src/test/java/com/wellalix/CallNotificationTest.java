package com.wellalix;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.wellalix.services.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallNotificationTest {

    private Application application;

    @Before
    public void setUp() throws Exception {
        Host.clearSingletons();
        application = RuntimeEnvironment.getApplication();
        // started as the plugin starts it
        Host.startPluginManager().exec("EventPlugin", "login", "EventPlugin1", "[\"Welcome\"]");
        Intent started = shadowOf(application).getNextStartedService();
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void anIncomingCallBecomesOneRow() {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+911234567890");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        try (Cursor rows = rows()) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("+911234567890", rows.getString(rows.getColumnIndex("callerph")));
            assertEquals(0, rows.getInt(rows.getColumnIndex("is_outgoing")));
        }
    }

    @Test
    public void outgoingAndMissedCalls() {
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "+915550001111");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+915550002222");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        try (Cursor rows = rows()) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals("+915550001111", rows.getString(rows.getColumnIndex("callerph")));
            assertEquals(1, rows.getInt(rows.getColumnIndex("is_outgoing")));
            rows.moveToNext();
            assertEquals("+915550002222", rows.getString(rows.getColumnIndex("callerph")));
            assertEquals(0, rows.getInt(rows.getColumnIndex("is_outgoing")));
            assertEquals(0, rows.getInt(rows.getColumnIndex("duration")));
            assertTrue(rows.getString(rows.getColumnIndex("start_time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
    }

    private void phone(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        application.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor rows() {
        return new DatabaseManager(application).helper.getReadableDatabase().rawQuery("SELECT * FROM mobile_cdr ORDER BY rowid", null);
    }
}
