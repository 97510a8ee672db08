package com.wellalix;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.UUID;

import timber.log.Timber;

/**
 * Follows the phone's call state (RINGING, OFFHOOK, IDLE) and stores each finished call as one
 * row of the mobile_cdr table.
 */
public class CallNotification extends BroadcastReceiver {

    private String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private String number;
    private boolean isOutgoing;
    private long callStart;
    private long offHookStart;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (incomingNumber != null)
            number = incomingNumber;
        // the same state can be broadcast twice, with and without the number
        if (state == null || state.equals(lastState))
            return;

        long now = System.currentTimeMillis();
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            isOutgoing = false;
            callStart = now;
            offHookStart = 0;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // off hook without ringing first: the user dialled out
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(lastState)) {
                isOutgoing = true;
                callStart = now;
            }
            offHookStart = now;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            storeCall(context, now);
            number = null;
        }
        lastState = state;
    }

    private void storeCall(Context context, long end) {
        UserManagement userManagement = new UserManagement(context);
        long answered = offHookStart == 0 ? end : offHookStart;

        ContentValues content = new ContentValues();
        content.put("callid", UUID.randomUUID().toString());
        content.put("user_id", UserManagement.getUserId());
        content.put("api_key", userManagement.getApiKey());
        content.put("callerph", number);
        content.put("start_time", Utility.formattedTimeStamp(callStart));
        content.put("duration", (end - answered) / 1000);
        content.put("is_outgoing", isOutgoing ? 1 : 0);
        content.put("ring_duration", (answered - callStart) / 1000);
        content.put("latitude", 0.0);
        content.put("longitude", 0.0);
        content.put("accuracy", 0.0);
        Timber.d("call ended: " + number);
        new DatabaseManager(context).insertCallLogData(content);
    }
}
