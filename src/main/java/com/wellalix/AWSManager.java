package com.wellalix;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Sends call records to Kinesis and log files to S3, both with Cognito credentials.
 */
public class AWSManager {

    private static AWSManager instance;
    private Context mContext;
    private String TAG = "aws-manager";
    private DatabaseManager databaseManager;

    public AWSManager(Context context) {
        this.mContext = context;
        databaseManager = new DatabaseManager(context);
    }

    /**
     * Lazily created shared instance. The context from the first call is kept, and contexts passed
     * later are ignored.
     */
    public static AWSManager getInstance(Context context) {
        if (instance == null) {
            instance = new AWSManager(context);
        }
        return instance;
    }

    /**
     * this method is used to send data to kinesis
     *
     * @param callData
     */
    public boolean sendDataToKinesis(CallData callData) {
        // The record is saved in the app-private "CDR" directory.
        // It is then submitted, and the local row is marked synced as soon as submitAllRecords
        // returns.
        boolean isSent = true;
        String kinesisDirectory = "CDR";
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                mContext,
                "YOUR_IDENTITY_POOL_ID", // Identity Pool ID
                Regions.AP_SOUTH_1 // Region
        );
        if (credentialsProvider != null) {
            Timber.d("Kinesis directory : " + kinesisDirectory);
            // Records are stored on disk first, so anything not submitted stays in this directory
            // for a later submit.
            KinesisRecorder kinesisRecorder = new KinesisRecorder(mContext.getDir(kinesisDirectory, Context.MODE_PRIVATE), Regions.AP_SOUTH_1, credentialsProvider);
            String jsonInString = new Gson().toJson(callData);
            Timber.d("callData before sending : " + jsonInString);
            kinesisRecorder.saveRecord(jsonInString.getBytes(), "sr_app_call_log");
            kinesisRecorder.submitAllRecords();
            databaseManager.markedSynced(callData.getCallId(), 1);
        } else
            isSent = false;

        return isSent;
    }

    /**
     * send log file to s3
     *
     * @param file
     */
    public void sendLogFileToS3(File file) {

        // The file name must be four dash-separated integers before the first dot: userid, day,
        // month, year. A name without a dot, with fewer parts or with a non-numeric part throws.
        // The catch below only logs that, and nothing is uploaded.
        try {

            if (file != null) {

                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        mContext,
                        "YOUR_IDENTITY_POOL_ID", // Identity Pool ID
                        Regions.AP_SOUTH_1 // Region
                );

                String identityId = credentialsProvider.getIdentityId();
                Log.d("LogTag", "my ID is " + identityId);

                // get the day month year from the file name
                final String date = file.getName().substring(0, file.getName().indexOf("."));
                StringTokenizer st = new StringTokenizer(date, "-");
                final int userid = Integer.parseInt(st.nextToken());
                final int day = Integer.parseInt(st.nextToken());
                final int month = Integer.parseInt(st.nextToken());
                final int year = Integer.parseInt(st.nextToken());

                TransferUtility transferUtility =
                        TransferUtility.builder()
                                .context(mContext)
                                .defaultBucket("sr-app-mobile-logs")
                                .s3Client(new AmazonS3Client(credentialsProvider))
                                .build();

                final TransferObserver uploadObserver =
                        transferUtility.upload(userid + "/" + Utility.getDeviceName() + "/" + file.getName(), file);

                uploadObserver.setTransferListener(new TransferListener() {

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        if (TransferState.COMPLETED == state) {
                            // Handle a completed upload.
                            Timber.d("deleting file = " + file.getName());
                            Timber.d("year = " + year + " mon = " + month + " day = " + day);
                            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                            // if the file date is not the present date, the delete it
                            if (year < calendar.get(Calendar.YEAR) || month < calendar.get(Calendar.MONTH) || day < calendar.get(Calendar.DAY_OF_MONTH)) {
                                boolean deleted = file.delete();
                                Timber.d("deleting =" + deleted);
                            }
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // For example, 512 of 2048 bytes gives 25%. A bytesTotal of 0 gives NaN
                        // for 0/0, which casts to 0.
                        int percentDone = (int) ((float) bytesCurrent / bytesTotal * 100);

                        Log.d("Files", "ID:" + id + " bytesCurrent: " + bytesCurrent
                                + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                    }

                });
            } else
                Timber.d("null log file");
        } catch (Exception e) {
            // Any failure here, parsing included, is only logged. The file is kept and no retry is
            // made.
            Timber.e(e, "could not able to upload the log file");
        }
    }
}
