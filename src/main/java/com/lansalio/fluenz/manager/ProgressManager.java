/*
 * Batches exercise progress that is saved locally and uploads it to the server in pages.
 * saveProgress stores each result and counts saves under a lock. It starts an upload on the fifth
 * save, or from a one-shot timer armed three minutes after the first pending save.
 * sendPendingProgress uses progressRunning so only one fetch-and-send cycle runs at a time, and
 * the empty-page, success and error paths clear it. After a successful send, the sent exercises
 * are deleted locally and the next page is requested at once.
 */
package com.lansalio.fluenz.manager;

import android.content.ContentValues;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.domain.PendingProgress;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.ProgressQueries;
import com.lansalio.fluenz.protocol.FluenzSyncManager;
import com.lansalio.fluenz.protocol.SendProgressResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Task progress manager. Supports batch delivery of the progress to the
 * remote server.
 */
public class ProgressManager {
	/**
	 * Set while a fetch or send is in flight. It blocks new cycles in sendPendingProgress and is
	 * cleared by the response and error handlers.
	 */
	private static boolean progressRunning;
	private static Timer timer = new Timer();
	private static TimerTask scheduledTask = null;
	/**
	 * Guards progressCount and scheduledTask, which callers of saveProgress and sendProgress share
	 * with the timer thread.
	 */
	private static Object lock = new Object();
	/**
	 * Counts saves since the last upload trigger. It goes back to zero whenever an upload is
	 * started from the count, the timer or sendProgress.
	 */
	private static int progressCount = 0;
	private static final long DELAY = 3 * 60 * 1000; // 3 minutes

	/**
	 * Once all the pending progress has been fetched from local storage, it
	 * sends it to the remote server for permanent storage.
	 */
	public static void uploadProgress(String trackId, User user,
			PendingProgress progress) {
		// A null or empty page means nothing is left to send, so the cycle ends here.
		if (progress != null && progress.getExercises().size() > 0) {
			DLog.d("TRACK", "Sending progress limit: "
					+ progress.getExercises().size());
			FluenzSyncManager
					.getInstance()
					.sendProgress(trackId, user.getToken(), progress)
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.schedulers.Schedulers.io())
					.subscribe(new SendProgressConsumer(trackId, progress),
							new SendProgressErrorConsumer());
		} else {
			// Clearing the flag lets the next save or timer start a new cycle.
			progressRunning = false;
		}
	}

	/**
	 * Handle the response from the remote server when sending the progress.
	 */
	public static void handleSendResponse(String trackId,
			PendingProgress progress, SendProgressResult sendProgressResult) {
		DLog.d("TRACK", "Server response: " + sendProgressResult.toString());

		// Sent rows are removed only on success. A failed response leaves them stored, so a later
		// cycle sends them again.
		if (sendProgressResult.wasSuccess()) {
			deleteProgress(trackId, progress);
		}

		progressRunning = false;

		// The flag is cleared first because otherwise this call would see a running cycle and
		// return without fetching the next page.
		if (sendProgressResult.wasSuccess()) {
			sendPendingProgress();
		}
	}

	/**
	 * Handle any error caused by a fetch error.
	 */
	public static void onProgressFetchError(Throwable throwable) {
		progressRunning = false;

		DLog.e("TRACK", "Error getting progress", throwable);
		FirebaseCrashlytics.getInstance().log("Error getting progress");
		FirebaseCrashlytics.getInstance().recordException(throwable);
	}

	/**
	 * Handle any error caused by a send error.
	 */
	public static void onProgressSendError(Throwable throwable) {
		DLog.e("TRACK", "Error sending progress", throwable);
		FirebaseCrashlytics.getInstance().log("Error sending progress");
		FirebaseCrashlytics.getInstance().recordException(throwable);

		progressRunning = false;
	}

	/**
	 * Delete the given progress from local storage.
	 */
	private static void deleteProgress(String trackId, PendingProgress progress) {
		// Collects the exercise ids of the page that was sent so the delete targets exactly those
		// rows.
		synchronized (ProgressManager.class) {
			String[] progressExerciseFluenzId = new String[progress
					.getExercises().size()];

			int i = 0;

			for (PendingProgress.ProgressData progressData : progress
					.getExercises()) {
				progressExerciseFluenzId[i] = progressData.getExerciseId();
				i++;
			}

			ProgressQueries
					.deleteProgress(trackId, progressExerciseFluenzId)
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.schedulers.Schedulers.io())
					.subscribe();
		}
	}

	/**
	 * Save the user exercise progress in local cache.
	 */
	public synchronized static void saveProgress(String taskFluenzId,
			String json) {
		Preferences preferences = Preferences.getInstance(DApplication
				.getInstance());
		ContentValues contentValues = new ContentValues();
		contentValues.put("progress_exercise_fluenz_id", taskFluenzId);
		contentValues.put("progress_result", json);
		contentValues.put("progress_user_id", ""
				+ preferences.getUserInfo().getId());
		contentValues.put("progress_timestamp", System.currentTimeMillis());

		ProgressQueries.saveProgress(contentValues).subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();

		synchronized (lock) {
			progressCount++;

			// For example, saves one to four arm a single timer on the first save. The fifth save
			// cancels that timer, uploads at once and resets the count to zero.
			if (progressCount >= 5) {
				if (scheduledTask != null) {
					scheduledTask.cancel();

					scheduledTask = null;
				}

				sendPendingProgress();

				progressCount = 0;
			} else if (scheduledTask == null) {
				// Runs once after DELAY, then clears its own reference and the count so the next
				// save arms a fresh timer.
				scheduledTask = new TimerTask() {
					@Override
					public void run() {
						sendPendingProgress();

						// The lock is taken only after sendPendingProgress has returned, so this
						// thread never holds it while waiting for the class monitor.
						synchronized (lock) {
							scheduledTask = null;

							progressCount = 0;
						}
					}
				};

				timer.schedule(scheduledTask, DELAY);
			}
		}
	}

	/**
	 * Send all the pending progress to the remote server.
	 */
	private static void sendPendingProgress() {
		synchronized (ProgressManager.class) {
			DLog.d("TRACK", "Limit Send progress try");

			// A trigger that arrives during a running cycle is dropped, not queued. Its stored
			// rows stay for a later cycle.
			if (!progressRunning) {
				DLog.d("TRACK", "Limit Send progress start");

				progressRunning = true;
				User user = Preferences.getInstance(
						DApplication.getInstance()).getUserInfo();
				// The user id, as text, serves as the track id for the fetch and is handed to the
				// consumer.
				String trackId = "" + user.getId();

				ProgressQueries
						.getProgress(
								trackId,
								DApplication.getInstance()
										.getProgressPageSize())
						.subscribeOn(io.reactivex.schedulers.Schedulers.io())
						.observeOn(io.reactivex.schedulers.Schedulers.io())
						.subscribe(new PendingProgressConsumer(trackId, user),
								new FetchProgressErrorConsumer());
			}
		}
	}

	/**
	 * Send all the pending progress to remote server.
	 */
	public synchronized static void sendProgress() {
		synchronized (lock) {
			sendPendingProgress();

			// A forced send resets the save count, but a timer that is already armed stays
			// scheduled and fires after its delay.
			progressCount = 0;
		}
	}
}
