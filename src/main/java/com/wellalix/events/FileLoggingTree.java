package com.wellalix.events;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import com.wellalix.UserManagement;
import com.wellalix.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import timber.log.Timber;

/**
 * Appends each log line to that day's file under external storage's
 * Android/data/com.wellalix/logs/, named "userId-day-month-year.log" from Calendar's DAY_OF_MONTH,
 * MONTH and YEAR, the fields that AWSManager.sendLogFileToS3 parses back.
 */
public class FileLoggingTree extends Timber.DebugTree {

    public FileLoggingTree(Context context) {
        // UserManagement keeps the context that it reads the user id, the files' prefix, through
        new UserManagement(context);
    }

    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        Calendar calendar = Calendar.getInstance();
        File directory = new File(Environment.getExternalStorageDirectory(), "Android/data/com.wellalix/logs");
        String name = UserManagement.getUserId() + "-" + calendar.get(Calendar.DAY_OF_MONTH)
                + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR) + ".log";
        directory.mkdirs();
        try (FileWriter writer = new FileWriter(new File(directory, name), true)) {
            writer.write(Utility.formattedTimeStamp(calendar.getTimeInMillis()) + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.e("FileLoggingTree", "could not write the log file", e);
        }
    }
}
