/*
 * Uploads each file found in the app's log folder on external storage through AWSManager, as
 * background work queued from EventWriter's broadcast handling. enqueueWork routes intents to this
 * service under a fixed job id, and onHandleWork lists the folder and sends the files one at a
 * time.
 */
package com.wellalix.events;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.wellalix.AWSManager;

import java.io.File;

import timber.log.Timber;

public class EventSyncService extends JobIntentService {
    /**
     * All work for this service must be enqueued under this one id, because JobIntentService ties
     * queued work for a class to its job id.
     */
    static final int JOB_ID = 1000;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, EventSyncService.class, JOB_ID, work);
    }

    @Override
    public boolean onStopCurrentWork() {
        // Returning false tells JobIntentService not to reschedule the remaining work if the
        // system stops this job.
        return false;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            String path = Environment.getExternalStorageDirectory() + "/Android/data/com.wellalix/logs/";
            Timber.d("Path: " + path);
            File directory = new File(path);

            if (directory != null) {
                File[] files = directory.listFiles();

                // listFiles() returns null when the log directory does not exist
                if (files != null) {
                    Timber.d("Size: " + files.length);
                    for (int i = 0; i < files.length; i++) {
                        Timber.d("FileName:" + files[i].getName());
                        // The catch sits outside the loop, so an exception from one upload skips
                        // all files after it in the array.
                        AWSManager.getInstance(getApplicationContext()).sendLogFileToS3(files[i]);
                    }
                }
            }

        }catch (Exception e){
            Timber.e(e,"onHandleIntent Exce");
        }

    }
}
