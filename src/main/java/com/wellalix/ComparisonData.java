package com.wellalix;

import java.util.List;

/**
 * The phone's call log and the local table's rows for one sync window, sent to the data URL.
 */
public class ComparisonData {

    private String apiKey;
    private int userId;
    private List<AndroidCallData> androidCallLogs;
    private List<CallData> srDbCallLogs;

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAndroidCallLogs(List<AndroidCallData> androidCallLogs) {
        this.androidCallLogs = androidCallLogs;
    }

    public void setSrDbCallLogs(List<CallData> srDbCallLogs) {
        this.srDbCallLogs = srDbCallLogs;
    }
}
