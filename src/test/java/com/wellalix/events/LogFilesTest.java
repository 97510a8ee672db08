/*
 * Robolectric tests of the log files. The first checks that a Timber line lands in today's file
 * and that firing MainActivity's daily alarm leaves EventSyncService's job pending. The second
 * checks that EventSyncService keeps an otherwise-named file in the logs folder and logs its
 * failure to upload it. setUp stores user id 7, which todaysLog puts at the head of the file name.
 */
package com.wellalix.events;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.wellalix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogFilesTest {

    private Application application;
    private File logs;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        application.getSharedPreferences("user_details", 0).edit().putInt("user_id", 7).commit();
        logs = new File(Environment.getExternalStorageDirectory(), "Android/data/com.wellalix/logs");
    }

    @Test
    public void logLinesGoToTodaysFileAndTheDailyAlarmHandsTheFilesToEventSyncService() throws Exception {
        // This passes only if the application that Robolectric made for the test already writes
        // Timber lines into the logs folder.
        Timber.d("first log line");
        assertTrue(todaysLog().contains("first log line"));

        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarmManager = application.getSystemService(AlarmManager.class);
        // Takes the first alarm that repeats every day; get() throws if MainActivity set none, and
        // send() fires its PendingIntent as the alarm would.
        shadowOf(alarmManager).getScheduledAlarms().stream()
                .filter(alarm -> alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY)
                .findFirst().get().operation.send();
        // Runs what the fired intent posted to the main thread, so that the job is scheduled
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        JobInfo job = shadowOf(application.getSystemService(JobScheduler.class)).getPendingJob(EventSyncService.JOB_ID);
        assertEquals(EventSyncService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void aFileNamedOtherwiseIsOnlyLoggedAndKept() throws Exception {
        logs.mkdirs();
        File notes = new File(logs, "notes.log");
        Files.write(notes.toPath(), "notes".getBytes());

        // onHandleWork is called directly with an empty intent, not through the job scheduler.
        Robolectric.buildService(EventSyncService.class).create().get().onHandleWork(new Intent());

        assertTrue(notes.exists());
        assertTrue(todaysLog().contains("could not able to upload the log file"));
    }

    private String todaysLog() throws Exception {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March appears as 2 in the name, after user id 7 and the
        // day.
        String name = "7-" + today.get(Calendar.DAY_OF_MONTH) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.YEAR) + ".log";
        return new String(Files.readAllBytes(new File(logs, name).toPath()));
    }
}
