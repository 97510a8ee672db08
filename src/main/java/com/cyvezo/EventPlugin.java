package com.cyvezo;

import android.app.AlarmManager;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.wellalix.AndroidCallLogService;
import com.wellalix.LoginLogoutManager;
import com.wellalix.services.NotificationService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova bridge: "login" starts NotificationService, opens a login session and sets the 15-minute
 * call-log sync alarm; "logout" stops the service, closes the session and cancels the alarm. Any
 * other action returns false, which Cordova reports as an unknown action.
 */
public class EventPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean handled = true;
        if ("login".equals(action)) {
            // getString(0) throws JSONException when args is empty, so the call fails before
            // anything starts.
            this.startService(args.getString(0), callbackContext);
        } else if ("logout".equals(action)) {
            this.stopService(args.getString(0), callbackContext);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * The first argument is shown as a toast and echoed back on success. A null or empty argument
     * only reports an error and starts nothing.
     */
    private void startService(String msg, CallbackContext callbackContext) {
        if (msg == null || msg.length() == 0) {
            callbackContext.error("Empty message!");
        } else {
            Toast.makeText(this.webView.getContext(), msg, Toast.LENGTH_LONG).show();
            Intent msgIntent = new Intent(this.webView.getContext(), NotificationService.class);
            // ContextCompat uses startForegroundService on API 26+ and plain startService below
            // that.
            ContextCompat.startForegroundService(webView.getContext(), msgIntent);
            new LoginLogoutManager(webView.getContext()).recordLogin(System.currentTimeMillis());
            AndroidCallLogService.setAlarm(webView.getContext(), AlarmManager.INTERVAL_FIFTEEN_MINUTES);
            callbackContext.success(msg);
        }
    }

    private void stopService(String msg, CallbackContext callbackContext) {
        if (msg == null || msg.length() == 0) {
            callbackContext.error("Empty message!");
        } else {
            Toast.makeText(this.webView.getContext(), msg, Toast.LENGTH_LONG).show();
            Intent msgIntent = new Intent(this.webView.getContext(), NotificationService.class);
            this.webView.getContext().stopService(msgIntent);
            new LoginLogoutManager(webView.getContext()).recordLogout(System.currentTimeMillis());
            AndroidCallLogService.cancelAlarm(webView.getContext());
            callbackContext.success(msg);
        }
    }
}
