/*
 * Parses a session-drills JSON response on a background thread and reports the outcome to the
 * owning task through TaskJsonProcessMethods. Gson reads the text into SessionDrillsParser, using
 * DrillParserAdapter for DrillParser values. A response without an error is handed to the shared
 * SessionDrillsData instance and reported as COMPLETED. Error codes -30 and -50 pass a message to
 * the task before their own states. Cancellation, blank input, other error codes and any exception
 * report PROCESS_STATE_FAILED.
 */
package com.lansalio.fluenz.manager.runnable;

import android.content.Context;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.parser.DrillParser;
import com.lansalio.fluenz.parser.DrillParserAdapter;
import com.lansalio.fluenz.parser.SessionDrillsParser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SessionDrillsJsonProcessRunnable implements Runnable{

    private static final String LOG_TAG = "SessionDrillsJsonProcessRunnable";

    /**
     * Compared case-insensitively with the parsed error code; -30 selects
     * PROCESS_STATE_INVALID_DATA and -50 selects PROCESS_STATE_MAINTENANCE.
     */
    private static final String JSON_LOGIN_INVALID_DATA  = "-30";
    private static final String MAINTENANCE_MODE = "-50";

    /**
     * Values passed to handleProcessState; the two error-specific states are always preceded by
     * setErrorMessage.
     */
    public static final int PROCESS_STATE_FAILED = -1;
    public static final int PROCESS_STATE_STARTED = 0;
    public static final int PROCESS_STATE_COMPLETED = 1;
    public static final int PROCESS_STATE_INVALID_DATA = -2;
    public static final int PROCESS_STATE_MAINTENANCE = -50;

    private final TaskJsonProcessMethods mMainDataTask;

    public SessionDrillsJsonProcessRunnable (TaskJsonProcessMethods methods) {
        mMainDataTask = methods;
    }

    @Override
    public void run() {

        String json = mMainDataTask.getJson();

        try {
            // A cancelled task gets FAILED without registering this thread; the finally block
            // still resets the thread reference to null.
            if (mMainDataTask.isCancelled()) {

                mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);

            } else {

                mMainDataTask.setProcessThread(Thread.currentThread());

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // If the thread was already interrupted, no state at all is sent, not even
                // STARTED; the call also clears the flag.
                if (!Thread.interrupted()) {

                    mMainDataTask.handleProcessState(PROCESS_STATE_STARTED);

                    // Null, empty or whitespace-only JSON reports FAILED without parsing.
                    if ((json != null) && (json.trim().length() > 0)) {
                        GsonBuilder gsonBuilder = new GsonBuilder();

                        gsonBuilder.registerTypeAdapter(DrillParser.class, new DrillParserAdapter());

                        Gson gson = gsonBuilder.create();

                        SessionDrillsParser sessionDrillsParser = gson.fromJson(json, SessionDrillsParser.class);

                        // A response carrying an error is never stored; the invalid-data and
                        // maintenance codes send their own state, and any other code is reported
                        // as a failure.
                        if(sessionDrillsParser.getError() != null) {

                            // If getError is set but getErrorCode returns null, the comparison
                            // throws and the catch block reports FAILED.
                            String errorCode = sessionDrillsParser.getErrorCode();

                            if (errorCode.compareToIgnoreCase(JSON_LOGIN_INVALID_DATA) == 0) {

                                String errorMessage = sessionDrillsParser.getErrorMessage();
                                mMainDataTask.setErrorMessage(errorMessage);

                                mMainDataTask.handleProcessState(PROCESS_STATE_INVALID_DATA);

                            }else if(errorCode.compareToIgnoreCase(MAINTENANCE_MODE) == 0) {

                                // The maintenance case takes its text from getMessage, while the
                                // invalid-data case uses getErrorMessage.
                                String errorMessage = sessionDrillsParser.getMessage();
                                mMainDataTask.setErrorMessage(errorMessage);

                                mMainDataTask.handleProcessState(PROCESS_STATE_MAINTENANCE);
                            } else {

                                mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
                            }

                        } else {

                            SessionDrillsData.getInstance().updateSessionDrillsData(sessionDrillsParser);

                            mMainDataTask.handleProcessState(PROCESS_STATE_COMPLETED);

                        }
                    } else {

                        mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);

                    }
                }
            }

        } catch (Exception e) {

            // Malformed JSON, for example, ends here: the task gets FAILED after having already
            // received STARTED.
            mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
            DLog.e(LOG_TAG, "Fail to process the json", e);

            FirebaseCrashlytics.getInstance().log("Error processing the json");
            FirebaseCrashlytics.getInstance().recordException(e);

        } finally {
            // Runs on every path, including cancellation, so the task's thread reference is reset
            // once run returns; the interrupt flag is cleared as well.
            mMainDataTask.setProcessThread(null);

            Thread.interrupted();
        }
    }


    /**
     * Callbacks the owning task implements to supply the JSON and cancellation flag and to receive
     * state and error text.
     */
    public interface TaskJsonProcessMethods {

        Context getContext();

        String getJson();

        void handleProcessState(int state);

        void setProcessThread(Thread thread);

        boolean isCancelled();

        void setErrorMessage(String error);

        void setErrorTitle(String title);
    }
}
