/*
 * Reads, deletes and replaces the audio_track rows grouped under a track code. Reads go through
 * QueryData against the content URI using the application instance, while writes take the helper's
 * monitor and a transaction on the writable database directly. emitTracks and emitDeletedCount
 * push one result and then complete on an RxJava emitter. deleteTracks and getTracks wrap that
 * work in Observables built from action objects. saveOrUpdateTracks calls delete inside its own
 * locked transaction, so the removal of old rows and the insertion of new ones commit or roll back
 * as one step.
 */
package com.lansalio.fluenz.persistence.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.domain.AudioTrack;
import com.lansalio.fluenz.persistence.DatabaseContract;
import com.lansalio.fluenz.persistence.QueryData;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class AudioTrackQueries {

	private static final String TAG = AudioTrackQueries.class.getSimpleName();

	/**
	 * Any exception from delete propagates out before onNext, so the emitter receives neither a
	 * value nor completion from this method.
	 */
	public static void emitDeletedCount(String sessionId, ObservableEmitter emitData) {
		emitData.onNext(delete(sessionId));
		emitData.onComplete();
	}

	public static void emitTracks(final String trackCode, final ObservableEmitter emitData) {
		DLog.d("TRACK", "getTracks: " + trackCode);

		List<AudioTrack> audioTrackList = new ArrayList<>();

		// Selects every row whose track_code equals the given code, with no sort order, so
		// ordinals arrive in whatever order the query returns.
		QueryData query = new QueryData(DatabaseContract.AudioTrackContract.info.URI);
		query.setSelection("track_code=?");
		query.setSelectionArgs(new String[]{trackCode});

		Cursor c = query.executeQuery(DApplication.getInstance());

		try {
			int columnFilePath = c.getColumnIndexOrThrow("track_file_path");
			int columnOrdinal = c.getColumnIndexOrThrow("track_ordinal");

			while (c.moveToNext()) {
				String filePath = c.getString(columnFilePath);
				Integer ordinal = c.getInt(columnOrdinal);

				audioTrackList.add(new AudioTrack(trackCode, filePath, ordinal));
			}
		} catch (Exception e) {
			DLog.e(TAG, "Error obtaining audio tracks data", e);
			FirebaseCrashlytics.getInstance().log("Error obtaining audio tracks data");
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			c.close();
		}

		emitData.onNext(audioTrackList);
		emitData.onComplete();
	}

	/**
	 * Rethrows after logging when the delete throws; the transaction is rolled back.
	 */
	private static Integer delete(String trackCode) {
		// Stays 0 only if no rows matched, because a failed delete rethrows instead of returning.
		Integer deletedCount = 0;
		synchronized (DataProvider.getHelper()) {
			SQLiteDatabase db = DataProvider.getHelper().getWritableDatabase();
			DataProvider.getHelper().beginTransaction(db);
			try {
				Integer total_deleted = db.delete(
						"audio_track",
						"track_code=?",
						new String[]{trackCode});

				deletedCount = total_deleted;
				db.setTransactionSuccessful();
			} catch (Exception e) {
				DLog.e(TAG, "Error deleting tracks", e);
				FirebaseCrashlytics.getInstance().log("Error deleting tracks");
				FirebaseCrashlytics.getInstance().recordException(e);
				throw e;
			} finally {
				db.endTransaction();
			}
		}

		return deletedCount;
	}

	public static Observable<Integer> deleteTracks(String trackCode) {
		return Observable.create(new AudioTrackQueryAction(trackCode));
	}

	public static boolean exists(String trackCode) {
		DLog.d("TRACK", "exists Track: " + trackCode);

		QueryData query = new QueryData(DatabaseContract.AudioTrackContract.info.URI);
		query.setSelection("track_code=?");
		query.setSelectionArgs(new String[]{trackCode});
		Cursor c = query.executeQuery(DApplication.getInstance());

		try {
			// True when at least one row matches; the result is computed before the finally block
			// closes the cursor.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public static Observable<List<AudioTrack>> getTracks(String trackCode) {
		return Observable.create(new AudioTrackLoadAction(trackCode));
	}

	/**
	 * Deletes the existing tracks for the given track code and inserts
	 * the given tracks whose track code matches it.
	 */
	public static boolean saveOrUpdateTracks(String trackCode, List<AudioTrack> audioTrackList) {
		boolean success = true;

		synchronized (DataProvider.getHelper()) {
			SQLiteDatabase db = DataProvider.getHelper().getWritableDatabase();
			DataProvider.getHelper().beginTransaction(db);
			try {
				// An exception thrown by delete is caught below, so a failed delete makes this
				// method return false instead of propagating.
				Integer totalDeleted = delete(trackCode);
				DLog.d("TRACK", "deleted tracks: " + totalDeleted + " will add: " + audioTrackList.size());
				for (AudioTrack audioTrack : audioTrackList) {
					DLog.d("TRACK", "adding track: " + audioTrack.getTrackCode() + "=" + trackCode);
					// Entries for other codes are skipped silently, e.g. with code "A" and tracks
					// coded A, B, A, only the two A tracks are inserted.
					if (audioTrack.getTrackCode().equals(trackCode)) {
						long row = db.insert("audio_track",null,audioTrack.getContentValues());
						DLog.d("TRACK", "added track: " + row);
					}
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				success = false;
				DLog.e(TAG, "Error updating track", e);
				FirebaseCrashlytics.getInstance().log("Error updating track");
				FirebaseCrashlytics.getInstance().recordException(e);
			} finally {
				db.endTransaction();
			}
		}

		return success;
	}
}
