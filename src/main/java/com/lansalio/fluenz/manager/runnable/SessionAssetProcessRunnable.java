/*
 * Unpacks a downloaded asset archive for a level or a single session into a per-user folder, then
 * reports the result to the owning task through TaskAssetProcessMethods. The task supplies every
 * input (context, ids, process type, file, cancellation flag) and receives unzip states and a
 * progress percentage. On success, the group folder is passed to gcAssets with a pattern for names
 * not ending in .zip. For a session, the user's downloaded-session row is then inserted or updated
 * with the session version. Interruption, an exception, a null file or failed unzip attempts call
 * gcAssets on the whole group path with an empty pattern and zero age, logged as deleting the
 * downloaded data, and report FAILED.
 */
package com.lansalio.fluenz.manager.runnable;

import android.content.Context;
import android.database.Cursor;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.domain.Session;
import com.lansalio.fluenz.domain.SessionDownloaded;
import com.lansalio.fluenz.manager.SessionAssetTask;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.SessionDownloadedQueries;
import com.lansalio.fluenz.persistence.queries.SessionQueries;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Date;

public class SessionAssetProcessRunnable implements Runnable {

    private static final String LOG_TAG = "SessionAssetProcessRunnable";

    /**
     * At most two unzip attempts; the loop stops at the first one that reports success.
     */
    private final static int NUMBER_OF_UNZIP_TRIES = 2;

    /**
     * Milliseconds added to the measured unzip duration to form the age argument for gcAssets
     * after a successful unzip.
     */
    private static final long EXPIRATION_MARGIN = 20000;

    /**
     * Values passed to handleUnzipState; STARTED is only sent when a file is present, and every
     * path that returns normally sends FAILED or COMPLETED once.
     */
    public static final int UNZIP_STATE_FAILED = -1;
    public static final int UNZIP_STATE_STARTED = 0;
    public static final int UNZIP_STATE_COMPLETED = 1;

    final TaskAssetProcessMethods mAssetTask;

    public SessionAssetProcessRunnable(TaskAssetProcessMethods methods)
    {
        mAssetTask = methods;
    }
    @Override
    public void run() {

        String groupPath = "";
        String fileName = "";
        // A task cancelled before the work begins only gets FAILED; no thread is registered and
        // nothing is cleaned up.
        if (mAssetTask.isCancelled()) {
            mAssetTask.handleUnzipState(UNZIP_STATE_FAILED);
            return;
        }

        // The reference is dropped again with setAssetDecodeThread(null) before each later return.
        mAssetTask.setAssetDecodeThread(Thread.currentThread());

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        File file = mAssetTask.getFile();

        // Every group path starts with the current user's id, so assets are stored per user.
        String idUser = Preferences.getInstance(mAssetTask.getContext()).getUserInfo().getId().toString();

        // Example: user 7, level L1, session S2 gives groupPath 7/L1/S2 and fileName S2.zip for a
        // session, or 7/L1 and L1.zip for a level.
        switch (mAssetTask.getAssetProcessType())
        {
            case LEVEL_GROUP_ASSETS:
                groupPath = idUser + File.separator + mAssetTask.getLevelFluenzId();
                fileName = mAssetTask.getLevelFluenzId() + ".zip";
                break;
            case SESSION_GROUP_ASSETS:
                groupPath = idUser + File.separator + mAssetTask.getLevelFluenzId() + File.separator + mAssetTask.getSessionFluenzId();
                fileName =   mAssetTask.getSessionFluenzId() + ".zip";
                break;
        }

        boolean unzipCompleted = false;

        // The File is only checked for null; the unzip finds the archive by groupPath and
        // fileName. A null file skips to the failure branch at the end.
        if (file != null) {

            // Set once the unzip attempts ran to the end without interruption or error
            boolean unzipProcessed = false;

            try  {

                long initTime = System.currentTimeMillis();
                mAssetTask.handleUnzipState(UNZIP_STATE_STARTED);

                // Thread.interrupted also clears the flag; an interrupt seen here leaves
                // unzipProcessed false, so the finally block treats the run as unfinished.
                if (!Thread.interrupted()) {

                    boolean unzipSuccess = false;
                    for (int i = 0; (i < NUMBER_OF_UNZIP_TRIES) && !unzipSuccess; i++) {
                        unzipSuccess = AssetFileSystem.unzipFile(mAssetTask.getContext(), groupPath, fileName);
                    }

                    if (unzipSuccess) {

                        long finalTime = System.currentTimeMillis();

                        long elapsedTime = finalTime - initTime;

                        // Example: an unzip taking 5000 ms gives lostTime 25000 ms. The pattern
                        // matches names that do not end in .zip, so the archive itself is not
                        // matched.
                        long lostTime = elapsedTime + EXPIRATION_MARGIN;

                        AssetFileSystem.gcAssets(mAssetTask.getContext(), "^.*(?<!\\.(zip))$", groupPath, lostTime);

                        // Only session archives record a download; level archives finish after the
                        // gcAssets call.
                        if (mAssetTask.getAssetProcessType() == SessionAssetTask.ASSET_PROCESS_TYPE.SESSION_GROUP_ASSETS) {

                            Cursor cursor = SessionQueries.getSessionByFluenzId(mAssetTask.getSessionFluenzId()).executeQuery(mAssetTask.getContext());

                            if (cursor != null) {
                                if (cursor.moveToFirst()) {

                                    Session session = CursorUtil.extractSessionInfoFromCursor(cursor);

                                    SessionDownloaded sessionDownloaded = new SessionDownloaded();

                                    sessionDownloaded.setTimestamp(new Date(System.currentTimeMillis()));
                                    sessionDownloaded.setLevelId(mAssetTask.getLevelFluenzId());
                                    sessionDownloaded.setSessionId(mAssetTask.getSessionFluenzId());
                                    sessionDownloaded.setUserId(idUser);
                                    sessionDownloaded.setVersion(session.getVersion());

                                    // The user and session ids look up an existing download row;
                                    // if one exists it is updated, otherwise a new row is
                                    // inserted.
                                    Cursor sessionDataCursor = SessionDownloadedQueries.getSessionDownloaded(idUser, mAssetTask.getSessionFluenzId()).executeQuery(mAssetTask.getContext());

                                    boolean exists = false;

                                    if (sessionDataCursor.moveToFirst()) {
                                        exists = true;
                                    }

                                    if (exists) {
                                        SessionDownloadedQueries.updateSession(idUser, mAssetTask.getSessionFluenzId(), sessionDownloaded.getContentValues());
                                    } else {
                                        SessionDownloadedQueries.insertSessionDownloaded(mAssetTask.getContext(), sessionDownloaded.getContentValues());
                                    }
                                }
                                cursor.close();
                            }
                        }

                        // Set only after the database step, so an exception there leaves
                        // unzipProcessed false and the whole group goes through the failure
                        // clean-up.
                        unzipCompleted = true;
                    }

                    // Reached whether or not any attempt succeeded; a failed unzip still counts as
                    // processed and is handled by the else branch after the try block.
                    unzipProcessed = true;
                }
            } catch (Exception e) {

                DLog.e(LOG_TAG,"Error unzipping an asset", e);

                FirebaseCrashlytics.getInstance().log("Error unzipping the asset group ");
                FirebaseCrashlytics.getInstance().recordException(e);

            } finally {

                // Runs after an exception or an interrupt: cleans up, reports FAILED and releases
                // the thread here, because the method returns right after.
                if (!unzipProcessed){
                    FirebaseCrashlytics.getInstance().log("Process wasn't finished. All the information downloaded is being deleted : " + groupPath);
                    AssetFileSystem.gcAssets(mAssetTask.getContext(), "", groupPath, 0);
                    mAssetTask.handleUnzipState(UNZIP_STATE_FAILED);

                    mAssetTask.setAssetDecodeThread(null);

                    Thread.interrupted();
                }

            }

            if (!unzipProcessed) {
                return;
            }

        }

        if (unzipCompleted) {
            // Integer division happens first: with 3 related assets, 100/3 is 33, so index 2
            // reports 66. A count of zero throws ArithmeticException out of run.
            mAssetTask.handleProgressState(100/mAssetTask.getRelatedAssetCount() * mAssetTask.getCurrentRelatedAssetIndex());
            mAssetTask.handleUnzipState(UNZIP_STATE_COMPLETED);
        } else {
            // Reached when the file was null or every unzip attempt failed.
            FirebaseCrashlytics.getInstance().log("Process wasn't finished. All the information downloaded is being deleted : " + groupPath);
            AssetFileSystem.gcAssets(mAssetTask.getContext(), "", groupPath, 0);
            mAssetTask.handleUnzipState(UNZIP_STATE_FAILED);
        }

        mAssetTask.setAssetDecodeThread(null);

        // Clears any interrupt flag still set so it does not stay on this thread after run ends.
        Thread.interrupted();
    }

    /**
     * Callbacks through which the owning task supplies inputs and receives unzip state and
     * progress.
     */
    public interface TaskAssetProcessMethods {

        Context getContext();

        SessionAssetTask.ASSET_PROCESS_TYPE getAssetProcessType();

        int getCurrentRelatedAssetIndex();

        int getRelatedAssetCount();

        boolean isCancelled();

        String getAssetURL();

        File getFile();

        String getSessionFluenzId();

        String getLevelFluenzId();

        void setAssetDecodeThread(Thread currentThread);

        void handleProgressState(int percentage);

        void handleUnzipState(int state);

    }
}
