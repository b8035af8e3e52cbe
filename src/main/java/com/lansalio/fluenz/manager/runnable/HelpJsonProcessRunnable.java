/*
 * Runs on a worker thread to turn the help JSON held by a task into in-memory help data and a
 * database row, and reports each stage back through the task's handleProcessState. The task
 * supplies the JSON, the level id, any stored Help and whether it has expired. It receives the
 * state codes, the error text and, while processing runs, the worker thread. A successful parse
 * always updates SessionDrillsData first. The row is then inserted when none is stored, rewritten
 * only when the stored one has expired, and left alone otherwise.
 */
package com.lansalio.fluenz.manager.runnable;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.domain.Help;
import com.lansalio.fluenz.parser.HelpParser;
import com.lansalio.fluenz.persistence.queries.HelpQueries;
import com.lansalio.fluenz.parser.HelpTopicParser;
import com.lansalio.fluenz.parser.HelpTopicParserAdapter;

/**
 * Parses a level's help reply into SessionDrillsData; a downloaded copy is stored, replacing an
 * expired one.
 */
public class HelpJsonProcessRunnable implements Runnable {

    private static final String LOG_TAG = "HelpJsonProcessRunnable";
    /**
     * Compared as a string with the reply's error code; a match reports PROCESS_STATE_INVALID_DATA
     * instead of PROCESS_STATE_FAILED.
     */
    private static final String JSON_LOGIN_INVALID_DATA = "-30";

    /**
     * Codes passed to handleProcessState: a run that gets past the cancel check sends STARTED, and
     * every run finishes with FAILED, INVALID_DATA or COMPLETED.
     */
    public static final int PROCESS_STATE_FAILED = -1;
    public static final int PROCESS_STATE_STARTED = 0;
    public static final int PROCESS_STATE_COMPLETED = 1;
    public static final int PROCESS_STATE_INVALID_DATA = -2;

    private final TaskJsonProcessMethods mMainDataTask;

    public HelpJsonProcessRunnable(TaskJsonProcessMethods methods) {
        mMainDataTask = methods;
    }

    @Override
    public void run() {
        String json = mMainDataTask.getJson();
        try {
            // A task that was cancelled before this runs reports FAILED without sending STARTED or
            // registering the thread.
            if (mMainDataTask.isCancelled()) {
                mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
                return;
            }
            // The thread stays registered only while processing; the finally block clears it on
            // every exit path.
            mMainDataTask.setProcessThread(Thread.currentThread());
            mMainDataTask.handleProcessState(PROCESS_STATE_STARTED);
            // Null, empty or whitespace-only JSON counts as a failure, so Gson never parses a
            // blank reply.
            if (json == null || json.trim().isEmpty()) {
                mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
                return;
            }
            // The adapter lets Gson build the HelpTopicParser subclass that each topic's type
            // calls for.
            Gson gson = new GsonBuilder().registerTypeAdapter(HelpTopicParser.class, new HelpTopicParserAdapter()).create();
            HelpParser parser = gson.fromJson(json, HelpParser.class);
            // An error in the reply stops the run before anything is kept. The message is handed
            // over first so that it is already set when the state callback runs.
            if (parser.getError() != null) {
                mMainDataTask.setErrorMessage(parser.getErrorMessage());
                mMainDataTask.handleProcessState(JSON_LOGIN_INVALID_DATA.equals(parser.getErrorCode())
                        ? PROCESS_STATE_INVALID_DATA : PROCESS_STATE_FAILED);
                return;
            }
            // The in-memory data is refreshed from every successful parse, whether or not the
            // database row changes below.
            SessionDrillsData.getInstance().updateHelpData(parser);
            Help stored = mMainDataTask.getStoredHelp();
            // With no stored row a new one is inserted; a stored row that has not expired is kept
            // as it is. Both branches store the raw JSON with the current time.
            if (stored == null) {
                HelpQueries.insertHelp(mMainDataTask.getContext(),
                        parser.getContentValues(mMainDataTask.getIdLevel(), json, System.currentTimeMillis()));
            } else if (mMainDataTask.isHelpExpired()) {
                HelpQueries.updateHelp(stored.getId().toString(),
                        parser.getContentValues(mMainDataTask.getIdLevel(), json, System.currentTimeMillis()));
            }
            mMainDataTask.handleProcessState(PROCESS_STATE_COMPLETED);
        } catch (Exception e) {
            mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
            DLog.e(LOG_TAG, "Fail to process the json", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            mMainDataTask.setProcessThread(null);
            // Clears the thread's interrupt flag so that an interrupt aimed at this task does not
            // stay set after run returns.
            Thread.interrupted();
        }
    }

    /**
     * Contract between the runnable and its owning task: run reads the getters, then reports only
     * through the setters and handleProcessState.
     */
    public interface TaskJsonProcessMethods {
        Context getContext();

        String getJson();

        String getIdLevel();

        Help getStoredHelp();

        boolean isHelpExpired();

        void handleProcessState(int state);

        void setProcessThread(Thread thread);

        boolean isCancelled();

        void setErrorMessage(String error);
    }
}
