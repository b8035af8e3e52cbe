/*
 * Base FragmentActivity that ties each screen's lifecycle to shared services. It records the user
 * id and fetches remote configs on creation, starts the bookmark update on resume and cancels it
 * on pause. As AuthListener it sends the user to the login form on logout, and it opens
 * DrillActivity when the last activity is opened.
 */
package com.lansalio.fluenz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.SessionLoader;
import com.lansalio.fluenz.interfaces.AuthListener;
import com.lansalio.fluenz.protocol.FluenzSyncManager;
import com.lansalio.fluenz.util.Report;

import androidx.annotation.Nullable;

/**
 *
 * Base wrapper for fragment activities.
 *
 */
@SuppressLint("Registered")
public class DFragmentActivity extends FragmentActivity implements
        AuthListener, SessionLoader.SessionLoaderListener{

    protected String lahObserverId;
    protected Dialog lahDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Report.recordUserId();
        DApplication.getInstance().fetchRemoteConfigs(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the cancel in onPause, so bookmark updates run only while this screen is in
        // the foreground.
        FluenzSyncManager.getInstance().updateBookmark(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FluenzSyncManager.getInstance().cancelUpdateBookmark();
    }

    /** AuthListener **/
    @Override
    public void onLogOut() {
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity from the task before the login
        // screen starts, so Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Asks LoginActivity to show its login form.
        intent.putExtra("SHOW_LOGIN_FORM", true);
        startActivity(intent);
    }

    @Override
    public void onLastActivityOpened() {
        Intent intent = new Intent(this, DrillActivity.class);
        startActivity(intent);
    }
}
