/*
 * Runs on a download thread for a task reached only through TaskAssetDownloadMethods. It checks
 * cancellation, records its thread, and looks for the asset in the session's downloaded files.
 * Only if the asset is absent and downloading is allowed does it fetch it over the network. The
 * bytes go into the task's buffer, followed by progress 100 and COMPLETED; every other outcome
 * reports FAILED.
 */
package com.lansalio.fluenz.manager.runnable;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.manager.DrillAssetTask;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.BotrUtil;
import com.lansalio.fluenz.util.NetworkConnection;

import java.io.File;

import okhttp3.Response;

/**
 * Gets the bytes of one drill asset, as ImageDownloadRunnable does for pictures: from the
 * session's downloaded content when it is there, else from the network.
 */
public class DrillAssetDownloadRunnable implements Runnable {

    private static final String LOG_TAG = "DrillAssetDownloadRunnable";

    public static final int DOWNLOAD_STATE_FAILED = -1;
    public static final int DOWNLOAD_STATE_STARTED = 0;
    public static final int DOWNLOAD_STATE_COMPLETED = 1;

    private final TaskAssetDownloadMethods mTask;

    public DrillAssetDownloadRunnable(TaskAssetDownloadMethods task) {
        mTask = task;
    }

    public interface TaskAssetDownloadMethods {
        DrillAssetTask.ASSET_PROCESS_TYPE getAssetProcessType();

        String getAssetURL();

        byte[] getByteBuffer();

        void setByteBuffer(byte[] buffer);

        Context getContext();

        int getCurrentRelatedAssetIndex();

        int getRelatedAssetCount();

        String getLevelFluenzId();

        String getSessionFluenzId();

        void handleDownloadState(int state);

        void handleProgressState(int state);

        boolean isAssetGroup();

        boolean isBotrTransformationRequired();

        boolean isCancelled();

        boolean isDownload();

        void setDownloadThread(Thread thread);
    }

    @Override
    public void run() {
        // A cancelled task reports FAILED without STARTED and without recording the thread.
        if (mTask.isCancelled()) {
            mTask.handleDownloadState(DOWNLOAD_STATE_FAILED);
            return;
        }
        mTask.setDownloadThread(Thread.currentThread());
        try {
            mTask.handleDownloadState(DOWNLOAD_STATE_STARTED);
            String url = mTask.getAssetURL();
            byte[] bytes = readLocalCopy(url);
            // With no local copy and isDownload false, bytes stay null and the run fails below.
            if (bytes == null && mTask.isDownload()) {
                // The BotrUtil rewrite applies only to the network URL; the local lookup above
                // used the URL unchanged.
                String remote = mTask.isBotrTransformationRequired() ? BotrUtil.getBotrFileUrl(url) : url;
                // Try-with-resources closes the response; a non-success status or a missing body
                // leaves bytes null.
                try (Response response = NetworkConnection.load(remote)) {
                    if (response.isSuccessful() && response.body() != null) {
                        bytes = response.body().bytes();
                    }
                }
            }
            // Thread.interrupted also clears the flag, so an interrupt during the fetch turns even
            // a full buffer into FAILED.
            if (Thread.interrupted() || bytes == null) {
                mTask.handleDownloadState(DOWNLOAD_STATE_FAILED);
                return;
            }
            mTask.setByteBuffer(bytes);
            // Progress is reported only once, as 100, just before COMPLETED.
            mTask.handleProgressState(100);
            mTask.handleDownloadState(DOWNLOAD_STATE_COMPLETED);
        } catch (Exception e) {
            DLog.e(LOG_TAG, "Failed to get the asset " + mTask.getAssetURL(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
            mTask.handleDownloadState(DOWNLOAD_STATE_FAILED);
        } finally {
            mTask.setDownloadThread(null);
            Thread.interrupted();
        }
    }

    /** The asset as the downloaded session holds it: files/&lt;user&gt;/&lt;level&gt;/&lt;session&gt;/&lt;file&gt;. */
    private byte[] readLocalCopy(String url) throws Exception {
        // A missing URL, level id or session id returns null, which sends the run on to the
        // network path.
        if (url == null || mTask.getLevelFluenzId() == null || mTask.getSessionFluenzId() == null) {
            return null;
        }
        Context context = mTask.getContext();
        // For user "u1", level "L2" and session "S3" the folder is "u1/L2/S3" with a slash
        // separator; the file name comes from fixFilename applied to the full URL.
        String dir = Preferences.getInstance(context).getUserInfo().getId() + File.separator + mTask.getLevelFluenzId()
                + File.separator + mTask.getSessionFluenzId();
        String name = AssetFileSystem.fixFilename(url);
        return AssetFileSystem.existsAsset(context, dir, name) ? AssetFileSystem.getAssetBytes(context, dir, name) : null;
    }
}
