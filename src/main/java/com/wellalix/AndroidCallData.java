package com.wellalix;

/**
 * One call read from the phone's call log.
 */
public class AndroidCallData {

    private String customerNumber;
    private String duration;
    private String type;
    private String startTime;

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "AndroidCallData{customerNumber=" + customerNumber + ", duration=" + duration
                + ", type=" + type + ", startTime=" + startTime + "}";
    }
}
