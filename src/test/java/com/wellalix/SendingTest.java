package com.wellalix;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendingTest {

    private Application application;
    private DatabaseManager databaseManager;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        application = RuntimeEnvironment.getApplication();
        databaseManager = new DatabaseManager(application);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aCallStoredOfflineGoesToKinesisAndARecordedOneToTheUpdateUrl() throws Exception {
        NetworkInfo network = application.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        databaseManager.insertCallLogData(Host.call("call-1", 0, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, state("call-1"));

        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        String stream = new String(Files.readAllBytes(new File(application.getDir("CDR", 0), "sr_app_call_log").toPath()));
        assertTrue(stream, stream.contains("\"callId\":\"call-1\"") && stream.contains("\"customerNumber\":\"+911234567890\""));
        assertEquals(1, state("call-1"));

        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}");
            }
        });
        databaseManager.insertCallLogData(Host.call("call-2", 1, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();

        RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("/stage", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("\"callId\":\"call-2\""));
        Host.await(() -> state("call-2") == 3);
    }

    @Test
    public void statusRules() throws Exception {
        CDRSyncManager cdrSyncManager = CDRSyncManager.getInstance(application);
        CallData callData = new CallData();
        callData.setCallId("call-1");
        for (boolean update : new boolean[]{false, true}) {
            assertEquals("synced", outcome(cdrSyncManager, update, callData, new MockResponse().setBody("{}")));
            assertEquals("retry", outcome(cdrSyncManager, update, callData, new MockResponse().setResponseCode(503)));
            assertEquals("delete", outcome(cdrSyncManager, update, callData, new MockResponse().setResponseCode(404)));
            assertEquals("delete", outcome(cdrSyncManager, update, callData, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)));
        }

        for (int code : new int[]{200, 500}) {
            server.enqueue(new MockResponse().setResponseCode(code).setBody("{}"));
            CountDownLatch latch = new CountDownLatch(1);
            long[] sent = {0};
            cdrSyncManager.sendComparisonData(new ComparisonData(), 42, new ComparisonSendDataInterface() {
                @Override
                public void successfullySent(long currentTime) {
                    sent[0] = currentTime;
                    latch.countDown();
                }

                @Override
                public void failedToSent() {
                    sent[0] = -1;
                    latch.countDown();
                }
            });
            assertTrue(latch.await(20, TimeUnit.SECONDS));
            assertEquals(code == 200 ? 42 : -1, sent[0]);
        }
    }

    @Test
    public void aRowLeavesTheRetryQueueAfterFiveRetries() {
        databaseManager.helper.getWritableDatabase().insert("mobile_cdr", null, Host.call("call-1", 2, System.currentTimeMillis()));
        for (int retry = 1; retry <= 5; retry++) {
            assertEquals(1, databaseManager.rowCount());
            databaseManager.incRetryCount("call-1");
        }
        assertEquals(0, databaseManager.rowCount());
    }

    private String outcome(CDRSyncManager cdrSyncManager, boolean update, CallData callData, MockResponse response) throws Exception {
        server.enqueue(response);
        CountDownLatch latch = new CountDownLatch(1);
        String[] outcome = new String[1];
        SyncCDRCallback callback = new SyncCDRCallback() {
            @Override
            public void cdrSuccessfullySynced(String callId) {
                outcome[0] = "synced";
                latch.countDown();
            }

            @Override
            public void cdrFailedToSyncRetry(String callId) {
                outcome[0] = "retry";
                latch.countDown();
            }

            @Override
            public void cdrFailedToSyncDelete(String callId) {
                outcome[0] = "delete";
                latch.countDown();
            }
        };
        if (update)
            cdrSyncManager.updateCdrToServer(callData, callback);
        else
            cdrSyncManager.syncCdrToServer(callData, callback);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        return outcome[0];
    }

    private int state(String callId) {
        try (Cursor cursor = databaseManager.helper.getReadableDatabase()
                .rawQuery("SELECT is_cdr_synced FROM mobile_cdr WHERE callid = ?", new String[]{callId})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
