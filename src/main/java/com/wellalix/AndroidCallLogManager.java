package com.wellalix;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * This class is used to get the call logs available in the mobile
 */

public class AndroidCallLogManager {

    /**
     * Static, and set only by the first getInstance call, so that context is held for the life of
     * the process.
     */
    private static Context mContext;
    private static AndroidCallLogManager instance;

    public static AndroidCallLogManager getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidCallLogManager(context);
        }
        return instance;
    }

    private AndroidCallLogManager(Context context) {
        mContext = context;
    }


    /**
     * returns call logs based on the time range
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public List<AndroidCallData> getCallLogs(long startTime, long endTime) {

        // The window is (startTime, endTime]: start is exclusive, end inclusive. With back-to-back
        // windows (100,200] and (200,300], a call at 200 is counted once. Rows come newest first.
        Timber.d("getCallLogs(" + startTime + "," + endTime + ")");
        List<AndroidCallData> logs = new ArrayList<>();

        AndroidCallData androidCallData;
        Cursor managedCursor;
        Uri callLogUri = CallLog.Calls.CONTENT_URI;

        try {
            String query = CallLog.Calls.DATE + ">" + startTime + " AND " + CallLog.Calls.DATE + "<=" + endTime;
            managedCursor = mContext.getContentResolver().query(callLogUri,
                    null, query, null, CallLog.Calls.DATE + " DESC;");

            Timber.d("count =" + managedCursor.getCount());
            int number = managedCursor.getColumnIndex(
                    CallLog.Calls.NUMBER);
            int duration = managedCursor.getColumnIndex(
                    CallLog.Calls.DURATION);
            int date = managedCursor.getColumnIndex(
                    CallLog.Calls.DATE);
            int type = managedCursor.getColumnIndex(
                    CallLog.Calls.TYPE);

            if (managedCursor.moveToFirst()) {
                while (!managedCursor.isAfterLast()) {
                    String callType = managedCursor.getString(type);
                    String phNumber = managedCursor.getString(number);
                    // Types other than outgoing, incoming or missed leave direction empty, but the
                    // call is still added.
                    int dircode = Integer.parseInt(callType);
                    String direction = "";
                    switch (dircode) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            direction = "outgoing";
                            break;

                        case CallLog.Calls.INCOMING_TYPE:
                            direction = "incoming";
                            break;

                        case CallLog.Calls.MISSED_TYPE:
                            direction = "missed";
                            break;
                    }

                    String callDate = managedCursor.getString(date);
                    // DATE holds epoch milliseconds, which are turned into the same timestamp
                    // format the local database uses.
                    String callDayTime = Utility.formattedTimeStamp(Long.valueOf(callDate));

                    String callDuration = managedCursor.getString(duration);

                    // now adding values to the android call data
                    try {
                        androidCallData = new AndroidCallData();
                        androidCallData.setCustomerNumber(phNumber);
                        androidCallData.setDuration(callDuration);
                        androidCallData.setType(direction);
                        androidCallData.setStartTime(callDayTime);

                        Timber.d("callDetails : " + androidCallData.toString());

                        logs.add(androidCallData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Timber.e(e);
                    }
                    managedCursor.moveToNext();
                }
            }
            managedCursor.close();
        } catch (SecurityException se) {
            Log.e("Security Exception", "User denied call log permission");
        }

        return logs;
    }

}
