/*
 * Stand-in for Firebase Analytics (not served by any registry here): with the members that the
 * app calls, it writes each event, property and screen to the Android log.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "Analytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "property " + name + " = " + value);
    }

    public void setUserId(String userId) {
        Log.d(TAG, "user id = " + userId);
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "event " + name + (params == null ? "" : " " + params));
    }

    /**
     * Only the name is logged, and the activity and class override are ignored; Firebase Analytics
     * records the screen class too.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "screen " + screenName);
    }
}
