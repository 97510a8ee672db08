package com.wellalix;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * this class is used to sync the call logs in the mobile with the server.
 */

public class AndroidCallLogService extends Service {

    private static final String TAG = "Sync-cdr-network";
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // One worker thread per service instance. Messages run one at a time in arrival order, so
        // sync passes in this service never overlap.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /**
     * Runs on every start, including each alarm fire. The service is started with
     * startForegroundService, so startForeground must be called here each time; on API 26+ the
     * system stops the app if it is not called soon enough.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {

        // start the notification, foreground service
        startForeground(2, buildForegroundNotification("uploading records"));
        Message msg = mServiceHandler.obtainMessage();
        // The startId goes with the message so that stopSelf(startId) does not stop the service
        // while a newer start is still queued.
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);

        // START_STICKY makes the system recreate the service after it is killed, delivering a null
        // intent, hence @Nullable.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // onCreate starts a worker thread for each instance; end it with the instance.
        mServiceLooper.quit();
    }

    /**
     * creates forground service notification
     *
     * @param contentText
     * @return
     */
    private Notification buildForegroundNotification(String contentText) {

        // On API 26+ this channel must already exist; ApplicationExtension.onCreate creates it.
        return new NotificationCompat.Builder(getApplicationContext(), ApplicationExtension.CHANNEL_ID)
                .setPriority(Notification.PRIORITY_MIN).setOngoing(true)
                .setContentTitle("Syncing")
                .setContentText(contentText)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setTicker("rec")
                .build();
    }

    /**
     * this method is used to set the alarm which will trigger at the specified time interval.
     *
     * @param context
     * @param interval
     */
    public static void setAlarm(Context context, long interval) {
        // The first fire is immediate, then it repeats every interval ms, for example 900000 for
        // 15 minutes. On API 19+ setRepeating is inexact.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        // cancelAlarm must build a matching PendingIntent (same target and request code 0) to
        // cancel this one, so change both together.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pi);
    }

    /**
     * method to cancel the alarm
     *
     * @param context
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, Alarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Handler for running syncing of the call logs in the background thread
     */
    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            TelephonyManager telephonyManager;
            Context mContext;

            try {
                // check for the On-Call Status, if user is on a call right now then skip syncing.
                telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Only an active call (OFFHOOK) skips the pass; ringing or idle proceed. A skipped
                // pass is not rescheduled here, so the next alarm retries it.
                if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {

                    Timber.d("inside service");

                    mContext = getApplicationContext();
                    LoginLogoutManager loginLogoutManager = new LoginLogoutManager(mContext);
                    final DatabaseManager databaseManager = new DatabaseManager(mContext);
                    UserManagement userManagement = new UserManagement(mContext);

                    //initializing current time
                    long currentTime = System.currentTimeMillis();
                    // The sync window runs from lastSyncTime to now. lastSyncTime advances only on
                    // success, so a failed pass is covered again by the next, wider window.
                    long lastSyncTime = PreferenceUtility.getLastSyncTime(mContext);
                    Timber.d("currentTime = " + currentTime);
                    Timber.d("lastSyncTime = " + lastSyncTime);
                    // fetching session logs
                    Map<Long, Long> startStopTime = loginLogoutManager.fetchSessions(lastSyncTime, currentTime);
                    List<AndroidCallData> androidCallLogs = new ArrayList<>();
                    Iterator<Long> iterator = startStopTime.keySet().iterator();

                    while (iterator.hasNext()) {
                        Long start = iterator.next();
                        Long end = startStopTime.get(start);

                        // get call details from the phone's call log for the session, and add to androidCallLogs
                        List<AndroidCallData> callLogs = AndroidCallLogManager.getInstance(mContext).getCallLogs(start, end);
                        androidCallLogs.addAll(callLogs);
                    }

                    Timber.d("call logs : " + androidCallLogs.toString());

                    // get mobile db call logs based on the time range we got
                    List<CallData> mobileDBCallLogs = databaseManager.getRows(Utility.formattedTimeStamp(lastSyncTime), Utility.formattedTimeStamp(currentTime));
                    Timber.d("mobileDB Call logs : " + mobileDBCallLogs.toString());

                    // check for mismatch, if found then call the api to compare both call logs
                    if (mobileDBCallLogs.size() != androidCallLogs.size()) {
                        ComparisonData comparisonData = new ComparisonData();

                        try {

                            comparisonData.setApiKey(userManagement.getApiKey());
                            comparisonData.setUserId(userManagement.getUserId());
                            comparisonData.setAndroidCallLogs(androidCallLogs);
                            comparisonData.setSrDbCallLogs(mobileDBCallLogs);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Timber.e(e);
                        }

                        // currentTime goes through and comes back, so the stored sync time is this
                        // pass's start, not when the response arrives. The callback runs after
                        // handleMessage has returned and stopSelf has been called.
                        CDRSyncManager.getInstance(mContext).sendComparisonData(comparisonData, currentTime, new ComparisonSendDataInterface() {
                            @Override
                            public void successfullySent(long currentTime) {

                                Timber.d("call logs sent successfully");
                                PreferenceUtility.setLastSyncTime(mContext, currentTime);
                                // after successfully sending the data to server we delete the used records
                                databaseManager.deleteRowBasedOnTime(Utility.formattedTimeStamp(currentTime));
                            }

                            @Override
                            public void failedToSent() {

                                Timber.d("call logs failed");
                            }
                        });
                    } else { // no mismatches found then delete the records, because we already had them in the mobileDB

                        PreferenceUtility.setLastSyncTime(mContext, currentTime);
                        databaseManager.deleteRowBasedOnTime(Utility.formattedTimeStamp(currentTime));
                    }
                } else
                    Timber.d("on call that's why resetting the alarm");
            } catch (Exception e) {

                // Any failure ends the pass without advancing lastSyncTime, so the same window is
                // retried next time.
                Timber.d("Sync service interrupted");
                e.printStackTrace();
                Timber.e(e);
                // Restore interrupt status.
                Thread.currentThread().interrupt();
            }

            // Stop the service using the startId, so that we don't stop
            // the service in the middle of handling another job
            stopSelf(msg.arg1);
        }
    }

}
