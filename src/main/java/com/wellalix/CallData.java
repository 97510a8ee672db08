package com.wellalix;

/**
 * One row of the mobile_cdr table, as Gson sends it to Kinesis and the CDR web API.
 */
public class CallData {

    private String callId;
    private String customerNumber;
    private String startTime;
    private int duration;
    private String isOutgoing;
    private int ringDuration;
    private Double latitude;
    private Double longitude;
    private Double accuracy;
    private String apiKey;
    private String ftype;
    private int userId;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIsOutgoing(String isOutgoing) {
        this.isOutgoing = isOutgoing;
    }

    public void setRingDuration(int ringDuration) {
        this.ringDuration = ringDuration;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
