package com.wellalix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import timber.log.Timber;

/**
 * Sends stored calls on, one row each time the table changes or the network comes back: a new
 * row to Kinesis, then recorded rows that Kinesis has and rows to retry to the CDR web API.
 */
public class NetworkReceiver extends BroadcastReceiver implements SyncCDRCallback {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            Timber.d("no network, stored calls wait");
            return;
        }

        DatabaseManager databaseManager = new DatabaseManager(mContext);
        if (databaseManager.unSyncedRowCount() > 0)
            AWSManager.getInstance(mContext).sendDataToKinesis(databaseManager.getUnSyncedRow());
        else if (databaseManager.unUpdatedRowCount() > 0)
            CDRSyncManager.getInstance(mContext).updateCdrToServer(databaseManager.getUnUpdatedRow(), this);
        else if (databaseManager.rowCount() > 0)
            CDRSyncManager.getInstance(mContext).updateCdrToServer(databaseManager.getRow(), this);
    }

    @Override
    public void cdrSuccessfullySynced(String callId) {
        new DatabaseManager(mContext).markedSynced(callId, 3);
    }

    @Override
    public void cdrFailedToSyncRetry(String callId) {
        DatabaseManager databaseManager = new DatabaseManager(mContext);
        databaseManager.markedSynced(callId, 2);
        databaseManager.incRetryCount(callId);
    }

    @Override
    public void cdrFailedToSyncDelete(String callId) {
        new DatabaseManager(mContext).markedSynced(callId, 3);
    }
}
