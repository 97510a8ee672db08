package com.wellalix;

/**
 * Functional interface for callback to be defined
 * to notify that the credentials are ready
 */
interface AWSCognitoCallback {

    /**
     * Callback to be called when the cognito
     * connection is completed. Any actions that
     * need the credentials should be done in this
     * callback
     */
    void connectionCompleted();

}
