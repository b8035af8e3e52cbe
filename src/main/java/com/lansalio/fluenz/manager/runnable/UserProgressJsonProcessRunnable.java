package com.lansalio.fluenz.manager.runnable;

import android.content.Context;
import android.os.Process;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.parser.DrillParser;
import com.lansalio.fluenz.parser.DrillParserAdapter;
import com.lansalio.fluenz.parser.SessionDrillsParser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class UserProgressJsonProcessRunnable implements Runnable {
	private static final String LOG_TAG = UserProgressJsonProcessRunnable.class.getSimpleName();

	private static final String JSON_LOGIN_INVALID_DATA = "-30";

	// States
	public static final int PROCESS_STATE_FAILED = -1;
	public static final int PROCESS_STATE_STARTED = 0;
	public static final int PROCESS_STATE_INVALID_DATA = -2;

	public static final int PROCESS_STATE_COMPLETED = 1;

	// Interface that defines the callback methods this runnable uses
	public interface TaskJsonProcessMethods {
		Context getContext();

		String getJson();

		/**
		 * Sets the Thread that this instance of Runnable is running on.
		 * @param currentThread the current Thread
		 */
		void setProcessThread(Thread currentThread);

		/**
		 * Defines the actions for each state of the task.
		 *
		 * @param state The state being handled.
		 */
		void handleProcessState(int state);

		/**
		 * Check if process should be cancelled
		 *
		 * @return boolean cancel the process
		 */
		boolean isCancelled();

		void setErrorMessage(String message);

		void setErrorTitle(String title);
	}

	private final TaskJsonProcessMethods mMainDataTask;

	public UserProgressJsonProcessRunnable(TaskJsonProcessMethods mainDataTask) {
		mMainDataTask = mainDataTask;
	}

	@Override
	public void run() {
		// Logs the whole reply, including any user data it holds.
		String userJsonData = mMainDataTask.getJson();
		DLog.d("TRACK", "progress json result: " + userJsonData);
		try {
			if (mMainDataTask.isCancelled()) {
				mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
				return;
			}

			mMainDataTask.setProcessThread(Thread.currentThread());
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// Checks and clears an interrupt that came while the thread was being registered;
			// returning here sends no state.
			if (Thread.interrupted())
				return;

			mMainDataTask.handleProcessState(PROCESS_STATE_STARTED);

			if (userJsonData != null && userJsonData.trim().length() > 0) {

				// Drills need a custom adapter, so a plain Gson would not parse the reply
				// correctly.
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(DrillParser.class, new DrillParserAdapter());
				Gson gson = gsonBuilder.create();
				// The parsed drills are only checked for an error; nothing is stored here.
				SessionDrillsParser sessionDrills = gson.fromJson(userJsonData, SessionDrillsParser.class);

				// A null error code throws here and ends as failed; codes other than -30 also end
				// as failed.
				if (sessionDrills.getError() != null) {
					String errorCode = sessionDrills.getErrorCode();
					if (errorCode.compareToIgnoreCase(JSON_LOGIN_INVALID_DATA) == 0) {
						String errorMessage = sessionDrills.getErrorMessage();
						mMainDataTask.setErrorMessage(errorMessage);
						mMainDataTask.handleProcessState(PROCESS_STATE_INVALID_DATA);
					} else {
						mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
					}

				} else {
					mMainDataTask.handleProcessState(PROCESS_STATE_COMPLETED);
				}

			} else {
				mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
			}
		} catch (Exception e) {
			// In case of some error we log it but we let the process continues
			mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
			DLog.e(LOG_TAG, "Fail to process the json", e);
			FirebaseCrashlytics.getInstance().log("Error processing the User Progress Json");
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			/*
			 * Restores the thread identifier to its value at the start of run()
			 */
			mMainDataTask.setProcessThread(null);
			/* Clears the Thread's interrupt flag */
			Thread.interrupted();
		}
	}
}
