package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service, which can't be had here: logException writes the
 * exception to the log instead of sending it.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
