package com.wellalix;

/**
 * Outcome of sending the comparison data; successfullySent gets back the pass's start time.
 */
public interface ComparisonSendDataInterface {
    void successfullySent(long currentTime);

    void failedToSent();
}
