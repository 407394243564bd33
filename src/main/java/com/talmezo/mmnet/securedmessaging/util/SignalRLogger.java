/*
 * Sends every SignalR client log message to Android logcat under the SIGNALR tag at info priority,
 * whatever its level.
 */
package com.talmezo.mmnet.securedmessaging.util;

import android.util.Log;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

public class SignalRLogger implements Logger {
    @Override
    public void log(String message, LogLevel level) {
        Log.i("SIGNALR", message);
    }
}
