package com.wellalix;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * this is the interface for the retrofit services, this helps in generating HTTP requests
 */

interface CDRSync {

    /**
     * Paths are relative to each client's base URL. One interface is used against three hosts, and
     * each client calls only its own method.
     */
    @POST("prod")
    Call<CDRAPIResponse> syncCDR(@Body CallData callData);

    @POST("stage")
    Call<CDRAPIResponse> updateCDR(@Body CallData callData);

    @POST("prod/kcdr_mobile_calculate_cdr_loss")
    Call<CDRAPIResponse> sendData(@Body ComparisonData data);


}
