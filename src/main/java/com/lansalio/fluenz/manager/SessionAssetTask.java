/*
 * Holds the state of one asset download and hands it to a download runnable and a process
 * runnable, which read it and report back through the two callback interfaces this class
 * implements. Raw states from those runnables are mapped to SessionAssetManager codes and passed
 * to the manager singleton's handleState. For a completed group download, the manager then queues
 * the process runnable and posts the state to its main-thread handler. Objects are pooled and
 * reused, so initializeDownloaderTask must run before either runnable is executed, and recycle
 * clears the task when it goes back to the pool. The current thread is read and written only under
 * a lock on the manager singleton.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.manager.runnable.SessionAssetDownloadRunnable;
import com.lansalio.fluenz.manager.runnable.SessionAssetProcessRunnable;

import java.io.File;

public class SessionAssetTask implements SessionAssetDownloadRunnable.TaskAssetDownloadMethods, SessionAssetProcessRunnable.TaskAssetProcessMethods {

    private Context context;

    /**
     * Left package-private; the runnables set it through setFile.
     */
    File mAssetFile;
    private ASSET_PROCESS_TYPE mAssetProcessType;

    private String mAssetUrl;
    /**
     * The manager passes the session URL here for both tasks of a level download, so the two tasks
     * share one progress key.
     */
    private String mProgressAssetUrl;
    private String mLevelFluenzId;
    private String mSessionFluenzId;
    private boolean mCacheEnabled;
    private boolean botrTransformation;
    /**
     * Zero-based position within a group of related assets. The manager's handler treats index ==
     * count - 1 as the last one, so for a level download, task 1 of count 2 finishes the install.
     */
    private int mCurrentRelatedAssetIndex = 0;
    private int mRelatedAssetCount = 0;

    private Command<Integer> onComplete;
    private Command<Integer> onProgressUpdate;
    /**
     * Set by cancel, cleared by initializeDownloaderTask, and read by the runnables through
     * isCancelled.
     */
    private boolean cancelled;
    private boolean downloadFlag;

    // Store Thread Runnables
    private Runnable mDownloadRunnable;
    private Runnable mProcessRunnable;

    // The Thread on which these tasks are run
    private Thread mCurrentThread;

    public static enum ASSET_PROCESS_TYPE { SINGLE_ASSET, LEVEL_GROUP_ASSETS, SESSION_GROUP_ASSETS }

    // Constructs the Task object
    {
        // The runnables are built once for each object and kept through recycling. Because of
        // this, the manager's mProcessThreadPool.remove(getAssetProcessRunnable()) matches the
        // same instance that was executed.
        mDownloadRunnable = new SessionAssetDownloadRunnable(this);
        mProcessRunnable =  new SessionAssetProcessRunnable(this);
    }

    /**
     * Clears the thread under the manager singleton's lock, the same lock that getCurrentThread
     * and setCurrentThread hold.
     */
    public void cancel() {
        synchronized (SessionAssetManager.getInstance()) {
            this.cancelled = true;
            if (null!= mCurrentThread) {
                mCurrentThread.interrupt();
                mCurrentThread = null;
            }
        }
    }

    public Runnable getAssetDownloadRunnable() {
        return mDownloadRunnable;
    }

    public Runnable getAssetProcessRunnable() { return mProcessRunnable; }

    /**
     * Getters & Setters
     */
    @Override
    public ASSET_PROCESS_TYPE getAssetProcessType() {
        return mAssetProcessType;
    }

    @Override
    public String getAssetURL() {
        return mAssetUrl;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getCurrentRelatedAssetIndex() {
        return mCurrentRelatedAssetIndex;
    }

    public Thread getCurrentThread() {
        synchronized(SessionAssetManager.getInstance()) {
            return mCurrentThread;
        }
    }

    @Override
    public File getFile() {
        return mAssetFile;
    }

    @Override
    public String getLevelFluenzId() {
        return mLevelFluenzId;
    }

    public Command<Integer> getOnComplete() {
        return onComplete;
    }

    public Command<Integer> getOnProgressUpdate() {
        return onProgressUpdate;
    }

    public String getProgressAssetUrl() { return mProgressAssetUrl; }

    @Override
    public int getRelatedAssetCount() {
        return mRelatedAssetCount;
    }

    @Override
    public String getSessionFluenzId() {
        return mSessionFluenzId;
    }

    @Override
    public void handleDownloadState(int state) {
        // Any unlisted input falls to default. For example, 0 becomes DOWNLOAD_STARTED (2), 1
        // becomes DOWNLOAD_COMPLETE (3), and -1 keeps the preset DOWNLOAD_FAILED (-1).
        int outState = SessionAssetManager.DOWNLOAD_FAILED;

        // Maps the download runnable's state (-1 failed, 1 complete, 2 already downloaded) to the manager's
        switch (state) {
            case -1:
                break;
            case 1:
                outState = SessionAssetManager.DOWNLOAD_COMPLETE;
                break;
            case 2:
                outState = SessionAssetManager.ALREADY_DOWNLOADED;
                break;
            default:
                outState = SessionAssetManager.DOWNLOAD_STARTED;
        }

        // Passes the state to the ThreadPool object.
        handleState(outState);
    }

    public void handleProgress(int prog) {
        SessionAssetManager.getInstance().handleProgress(this, prog);
    }

    @Override
    public void handleProgressState(int progress) {
        handleProgress(progress);
    }

    public void handleState(int state) {
        SessionAssetManager.getInstance().handleState(this, state);
    }

    @Override
    public void handleUnzipState(int state) {
        // For example, 1 gives UNZIP_COMPLETED (6), -1 gives UNZIP_FAILED (7), and any other value
        // gives UNZIP_STARTED (5).
        int outState;

        // Maps the unzip state (-1 failed, 1 complete) to the manager's
        switch(state) {
            case 1:
                outState = SessionAssetManager.UNZIP_COMPLETED;
                break;
            case -1:
                outState = SessionAssetManager.UNZIP_FAILED;
                break;
            default:
                outState = SessionAssetManager.UNZIP_STARTED;
        }

        // Passes the state to the ThreadPool object.
        handleState(outState);
    }

    public void initializeDownloaderTask(
            Context context,
            String assetURL,
            String progressAssetURL,
            int relatedAssetIndex,
            int relatedAssetCount,
            String levelFluenzId,
            String sessionFluenzId,
            boolean cacheEnabled,
            boolean downloadFlag,
            Command<Integer> onComplete,
            Command<Integer> onProgressUpdate,
            boolean botrTransformationRequired,
            ASSET_PROCESS_TYPE assetProcessType) {

        // Only the application context is kept, so a pooled task does not hold the caller's
        // Activity. The context argument must be non-null.
        this.context = context.getApplicationContext();
        this.cancelled = false;
        this.mAssetProcessType = assetProcessType;

        this.mAssetUrl = assetURL;
        this.mProgressAssetUrl = progressAssetURL;
        this.mRelatedAssetCount = relatedAssetCount;
        this.mCurrentRelatedAssetIndex = relatedAssetIndex;
        this.mLevelFluenzId = levelFluenzId;
        this.mSessionFluenzId = sessionFluenzId;

        if (isAssetGroup()) {
            this.botrTransformation = botrTransformationRequired;
        } else {
            this.botrTransformation = botrTransformationRequired;
        }

        this.mCacheEnabled = cacheEnabled;

        this.downloadFlag = downloadFlag;

        // Null callbacks are replaced with no-ops because the manager's handler calls
        // getOnComplete().execute(...) without a null check.
        if (onComplete == null) {
            this.onComplete = new Command<Integer>() {
                @Override
                public void execute(Integer status) {}
            };
        } else {
            this.onComplete = onComplete;
        }

        if (onProgressUpdate == null) {
            this.onProgressUpdate = new Command<Integer>() {
                @Override
                public void execute(Integer progress) {}
            };
        } else {
            this.onProgressUpdate = onProgressUpdate;
        }
    }

    @Override
    public boolean isAssetGroup() {
        // The process type must be set first; a switch on a null enum throws NullPointerException.
        switch (mAssetProcessType) {
            case LEVEL_GROUP_ASSETS:
            case SESSION_GROUP_ASSETS:
                return true;
            case SINGLE_ASSET:
            default:
                return false;
        }
    }

    @Override
    public boolean isBotrTransformationRequired() {
        return botrTransformation;
    }

    public boolean isCacheEnabled() {
        return mCacheEnabled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDownload() {
        return downloadFlag;
    }

    public void recycle() {
        mAssetFile = null;
        context = null;
        onComplete = null;
        mAssetUrl = null;
        mRelatedAssetCount = 0;
        mProgressAssetUrl = null;
        mLevelFluenzId = null;
        mSessionFluenzId = null;
        mCurrentRelatedAssetIndex = 0;
    }

    @Override
    public void setAssetDecodeThread(Thread currentThread) {
        // This and setDownloadThread both write the same field, so it holds whichever runnable is
        // currently running the task. The manager interrupts that thread.
        setCurrentThread(currentThread);
    }

    public void setAssetProcessType(ASSET_PROCESS_TYPE assetProcessType) {
        this.mAssetProcessType = assetProcessType;
    }

    public void setCurrentThread(Thread currentThread) {
        synchronized(SessionAssetManager.getInstance()) {
            mCurrentThread = currentThread;
        }
    }

    @Override
    public void setDownloadThread(Thread currentThread) {
        setCurrentThread(currentThread);
    }

    @Override
    public void setFile(File file) {
        mAssetFile = file;
    }

}
