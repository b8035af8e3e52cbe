/*
 * Stand-in for Firebase Crashlytics (not served by any registry here): with the members that the
 * app calls, it writes what it is given to the Android log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Only logged here; Crashlytics stores it as a non-fatal and sends it with the next report.
     */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "exception recorded", throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public void setCustomKey(String key, int value) {
        Log.d(TAG, key + " = " + value);
    }

    public void setUserId(String userId) {
        Log.d(TAG, "user id = " + userId);
    }
}
