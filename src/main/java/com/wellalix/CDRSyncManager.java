package com.wellalix;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Singleton holding three Retrofit services built on one shared OkHttpClient.
 */
public class CDRSyncManager {

    static CDRSyncManager instance;
    static Context mContext;
    private CDRSync service;
    private CDRSync updateService;
    private CDRSync dataService;

    /**
     * The context from the first call is stored statically; later contexts are ignored.
     */
    public static CDRSyncManager getInstance(Context context) {
        if (instance == null) {
            mContext = context;
            instance = new CDRSyncManager();
        }
        return instance;
    }

    private CDRSyncManager() {

        //create an instance of OkHttpClient
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // These are separate limits for connect, read and write, so a whole call can take longer
        // than 20 seconds.
        httpClient.connectTimeout(20, TimeUnit.SECONDS);
        httpClient.readTimeout(20, TimeUnit.SECONDS);
        httpClient.writeTimeout(20, TimeUnit.SECONDS);

        // add the JSON content type header to every request
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {

                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("Content-Type", "application/json");
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // add logging as last interceptor; bodies carry the api key, so only the request line is logged
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs only the request line and the response code and size, not headers.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        httpClient.addInterceptor(logging);
        OkHttpClient client = httpClient.build();

        // Retrofit requires each base URL to end with "/", and throws when building otherwise.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("cdr.sync.url", "https://cdr-sync.example/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Retrofit retrofitUpdate = new Retrofit.Builder()
                .baseUrl(System.getProperty("cdr.update.url", "https://cdr-update.example/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Retrofit retrofitData = new Retrofit.Builder()
                .baseUrl(System.getProperty("cdr.data.url", "https://cdr-data.example/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(CDRSync.class);
        updateService = retrofitUpdate.create(CDRSync.class);
        dataService = retrofitData.create(CDRSync.class);
    }

    /**
     * A 200 reports success, and 502, 503 or 504 ask for a retry. Any other status, including
     * other 2xx codes, and any network failure report delete.
     */
    public void syncCdrToServer(final CallData callData, final SyncCDRCallback callback) {

        final String callId = callData.getCallId();

        Call<CDRAPIResponse> responseCall = service.syncCDR(callData);
        responseCall.enqueue(new Callback<CDRAPIResponse>() {
            @Override
            public void onResponse(Call<CDRAPIResponse> call,
                                   retrofit2.Response<CDRAPIResponse> response) {
                Timber.d("response.body = " + response.body());
                Timber.d("response.code = " + response.code());

                if (response.code() == 200) {
                    Timber.d("synced :" + callId);
                    callback.cdrSuccessfullySynced(callId);
                } else if (response.code() == 502 || response.code() == 503
                        || response.code() == 504)
                    callback.cdrFailedToSyncRetry(callId);
                else
                    callback.cdrFailedToSyncDelete(callId);

            }

            @Override
            public void onFailure(Call<CDRAPIResponse> call, Throwable t) {
                Timber.d("failure");
                callback.cdrFailedToSyncDelete(callId);
            }
        });
    }

    public void updateCdrToServer(final CallData callData, final SyncCDRCallback callback) {

        final String callId = callData.getCallId();

        Call<CDRAPIResponse> responseCall = updateService.updateCDR(callData);
        responseCall.enqueue(new Callback<CDRAPIResponse>() {
            @Override
            public void onResponse(Call<CDRAPIResponse> call, retrofit2.Response<CDRAPIResponse> response) {
                Timber.d("response.body = " + response.body());
                Timber.d("response.code = " + response.code());

                if (response.code() == 200) {
                    Timber.d("synced :" + callId);
                    callback.cdrSuccessfullySynced(callId);
                } else if (response.code() == 502 || response.code() == 503
                        || response.code() == 504)
                    callback.cdrFailedToSyncRetry(callId);
                else
                    callback.cdrFailedToSyncDelete(callId);
            }

            @Override
            public void onFailure(Call<CDRAPIResponse> call, Throwable t) {
                Timber.d("failure");
                callback.cdrFailedToSyncDelete(callId);
            }
        });
    }

    /**
     * Only a 200 counts as sent. The timestamp is passed back unchanged so the caller records the
     * time its pass started.
     */
    public void sendComparisonData(ComparisonData comparisonData, final long timestamp, final ComparisonSendDataInterface callback) {

        Call<CDRAPIResponse> responseCall = dataService.sendData(comparisonData);
        responseCall.enqueue(new Callback<CDRAPIResponse>() {
            @Override
            public void onResponse(Call<CDRAPIResponse> call, retrofit2.Response<CDRAPIResponse> response) {
                Timber.d("call logs sent successfully");
                if (response.code() == 200)
                    callback.successfullySent(timestamp);
                else
                    callback.failedToSent();
            }

            @Override
            public void onFailure(Call<CDRAPIResponse> call, Throwable t) {
                callback.failedToSent();
            }
        });
    }
}
