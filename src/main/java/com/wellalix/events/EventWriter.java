/*
 * Receives the log sync alarm broadcast and passes its intent to EventSyncService as queued
 * background work, so the uploads run outside the short receiver callback.
 */
package com.wellalix.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class EventWriter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Timber.d("log sync alarm received");
            EventSyncService.enqueueWork(context, intent);
        }catch (Exception e){
            Timber.e(e,"EventWriter Exce :");
        }

    }
}
