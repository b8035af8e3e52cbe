/*
 * Restarts the app at LoginActivity; NEW_TASK allows starting from a non-activity context, and
 * CLEAR_TOP drops activities above an existing LoginActivity instance.
 */
package com.lansalio.fluenz;

import android.content.Context;
import android.content.Intent;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.activity.LoginActivity;

/**
 * Helper class for navigation
 */
public class Navigation {

    public static void restart(Context context) {

        DLog.d("TRACK", "restarting");

        // Go to start screen
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
