package com.wellalix;

/**
 * Outcome of sending one call record to the CDR web API.
 */
public interface SyncCDRCallback {
    void cdrSuccessfullySynced(String callId);

    void cdrFailedToSyncRetry(String callId);

    void cdrFailedToSyncDelete(String callId);
}
