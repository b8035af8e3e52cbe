/*
 * Turns the reply to a set-bookmark call into process states for its task. It checks cancellation,
 * records its thread, reports STARTED, and then reads an optional "error" array from the JSON
 * object. The array's first entry picks the state and its second becomes the error message. An
 * exception, an empty reply or an unknown code ends in FAILED, and the thread is always cleared at
 * the end.
 */
package com.lansalio.fluenz.manager.runnable;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lansalio.android.commons.log.DLog;

/**
 * Checks the server's reply to a set-bookmark call: an error entry [code, message] fails it, "-30"
 * (invalid login) and "-60" (too many sessions) apart.
 */
public class BookmarkJsonProcessRunnable implements Runnable {

    private static final String LOG_TAG = "BookmarkJsonProcessRunnable";
    private static final String JSON_LOGIN_INVALID_DATA = "-30";
    private static final String JSON_MAX_TOKEN = "-60";

    public static final int PROCESS_STATE_FAILED = -1;
    public static final int PROCESS_STATE_STARTED = 0;
    public static final int PROCESS_STATE_COMPLETED = 1;
    public static final int PROCESS_STATE_INVALID_DATA = -2;
    public static final int PROCESS_STATE_MAX_TOKEN = -3;

    private final TaskJsonProcessMethods mMainDataTask;

    public BookmarkJsonProcessRunnable(TaskJsonProcessMethods methods) {
        mMainDataTask = methods;
    }

    @Override
    public void run() {
        String json = mMainDataTask.getJson();
        try {
            // Cancellation reports FAILED without STARTED and without recording the thread; the
            // finally block still clears it.
            if (mMainDataTask.isCancelled()) {
                mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
                return;
            }
            // Recorded before any parsing, so the thread can be read through the task while the
            // reply is processed.
            mMainDataTask.setProcessThread(Thread.currentThread());
            mMainDataTask.handleProcessState(PROCESS_STATE_STARTED);
            if (json == null || json.trim().isEmpty()) {
                mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
                return;
            }
            JsonObject reply = new Gson().fromJson(json, JsonObject.class);
            // A missing "error", one that is not an array, and an empty array all count as
            // success.
            JsonArray error = reply.has("error") && reply.get("error").isJsonArray() ? reply.getAsJsonArray("error") : null;
            if (error == null || error.size() == 0) {
                mMainDataTask.handleProcessState(PROCESS_STATE_COMPLETED);
                return;
            }
            // For example, {"error":["-60","Too many sessions"]} sets the message to "Too many
            // sessions" and reports MAX_TOKEN (-3).
            String code = error.get(0).getAsString();
            if (error.size() > 1) {
                mMainDataTask.setErrorMessage(error.get(1).getAsString());
            }
            if (JSON_LOGIN_INVALID_DATA.equals(code)) {
                mMainDataTask.handleProcessState(PROCESS_STATE_INVALID_DATA);
            } else if (JSON_MAX_TOKEN.equals(code)) {
                mMainDataTask.handleProcessState(PROCESS_STATE_MAX_TOKEN);
            } else {
                mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
            }
        } catch (Exception e) {
            mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
            DLog.e(LOG_TAG, "Fail to process the json", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            mMainDataTask.setProcessThread(null);
            // Clears any interrupt left on this thread so it does not carry over to the next job
            // run on it.
            Thread.interrupted();
        }
    }

    public interface TaskJsonProcessMethods {
        Context getContext();

        String getJson();

        void handleProcessState(int state);

        void setProcessThread(Thread thread);

        boolean isCancelled();

        void setErrorMessage(String error);
    }
}
