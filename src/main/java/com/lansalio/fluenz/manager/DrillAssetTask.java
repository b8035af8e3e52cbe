package com.lansalio.fluenz.manager;

import android.content.Context;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.manager.runnable.DrillAssetDownloadRunnable;

/**
 * A task that downloads a drill asset and reports its state to the DrillAssetManager.
 */
public class DrillAssetTask implements DrillAssetDownloadRunnable.TaskAssetDownloadMethods {

    private Context context;
    private Command<Integer> onComplete;
    private Command<Integer> onProgressUpdate;
    private String mAssetUrl;
    private String mProgressAssetUrl;
    private String mLevelFluenzId;
    private String mSessionFluenzId;
    private int mCurrentRelatedAssetIndex;
    private int mRelatedAssetCount;
    private Runnable mDownloadRunnable;
    private Runnable mProcessRunnable;
    private boolean mCacheEnabled;
    private boolean cancelled;
    private ASSET_PROCESS_TYPE mAssetProcessType;
    private boolean botrTransformation;

    /**
     * Package-private, so code in this package can read the buffer without the getter.
     */
    byte[] mAssetBuffer;

    private boolean downloadFlag;

    private Thread mCurrentThread;

    public enum ASSET_PROCESS_TYPE {
        SINGLE_ASSET, LEVEL_GROUP_ASSETS, SESSION_GROUP_ASSETS
    }

    public DrillAssetTask() {
        mDownloadRunnable = new DrillAssetDownloadRunnable(this);
        mCurrentRelatedAssetIndex = 0;
        mRelatedAssetCount = 0;
    }

    /**
     * Interrupts the download thread
     */

    public void cancel() {
        // The thread is cleared under this task's lock, while setCurrentThread and
        // getCurrentThread lock the manager, so the two locks do not exclude each other.
        synchronized (this) {

            // Marks the task as cancelled
            cancelled = true;

            // If a thread is running this task...
            if (null != mCurrentThread) {
                // Interrupts it and forgets it
                mCurrentThread.interrupt();
                mCurrentThread = null;
            }
        }
    }

    public Runnable getAssetDownloadRunnable() {
        return mDownloadRunnable;
    }

    public Runnable getAssetProcessRunnable() {
        return mProcessRunnable;
    }

    @Override
    public DrillAssetTask.ASSET_PROCESS_TYPE getAssetProcessType() {
        return mAssetProcessType;
    }

    @Override
    public String getAssetURL() {
        return mAssetUrl;
    }

    @Override
    public byte[] getByteBuffer() {
        return mAssetBuffer;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getCurrentRelatedAssetIndex() {
        return mCurrentRelatedAssetIndex;
    }

    /**
     * Returns a handle to the current thread
     *
     * @return The current thread
     */

    public Thread getCurrentThread() {
        // Synchronizes on the manager instance.
        synchronized (DrillAssetManager.getInstance()) {
            return mCurrentThread;
        }
    }

    /**
     * @return the mLevelFluenzId
     */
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

    public String getProgressAssetUrl() {
        return this.mProgressAssetUrl;
    }

    @Override
    public int getRelatedAssetCount() {
        return mRelatedAssetCount;
    }

    @Override
    public String getSessionFluenzId() {
        return mSessionFluenzId;
    }

    /**
     * Defines this task's behavior when a download state change occurs.
     *
     * @param state The state of the download
     */

    @Override
    public void handleDownloadState(int state) {
        // Download runnable codes: 1 finished, -1 failed, 2 already present; any other value means
        // in progress.
        int outState;

        // Converts the download state to the overall state
        switch (state) {
            case 1:
                // If the download finished, set state to COMPLETE and call handleState
                outState = DrillAssetManager.DOWNLOAD_COMPLETE;

                break;
            case -1:
                // If the download failed, set state to FAILED and call handleState
                outState = DrillAssetManager.DOWNLOAD_FAILED;

                break;
            case 2:
                // If the asset was already downloaded, set state to ALREADY_DOWNLOADED and call handleState
                outState = DrillAssetManager.ALREADY_DOWNLOADED;

                break;
            default:
                // Otherwise, the download is still running, so the state to STARTED and call handleState
                outState = DrillAssetManager.DOWNLOAD_STARTED;
                break;
        }

        handleState(outState);
    }

    public void handleProgress(int progress) {
        DrillAssetManager.getInstance().handleProgress(this, progress);
    }

    @Override
    public void handleProgressState(int state) {
        handleProgress(state);
    }

    /**
     * Passes the state of the task up to the DrillAssetManager.
     *
     * @param state The state of the task.
     */

    public void handleState(int state) {
        DrillAssetManager.getInstance().handleState(DrillAssetTask.this, state);
    }

    /**
     * Initializes the Task
     *
     * @param context               The context; its application context is kept.
     * @param assetUrl              The asset url to process and retrieve.
     * @param progressAssetUrl
     * @param currentRelatedAssetIndex
     * @param relatedAssetCount
     * @param levelFluenzId
     * @param sessionFluenzId
     * @param cacheEnabled
     * @param download
     * @param onComplete
     * @param onProgressUpdate
     * @param botrTransform
     * @param assetProcessType
     */

    public void initializeDownloaderTask(Context context, String assetUrl, String progressAssetUrl,
                                         int currentRelatedAssetIndex, int relatedAssetCount, String levelFluenzId, String
                                                 sessionFluenzId, boolean cacheEnabled, boolean download, Command<Integer>
                                                 onComplete, Command<Integer> onProgressUpdate, boolean botrTransform,
                                         ASSET_PROCESS_TYPE assetProcessType) {
        // Keeps only the application context so a pooled task does not keep an Activity alive.
        this.context = context.getApplicationContext();
        cancelled = false;

        mAssetProcessType = assetProcessType;
        this.mAssetUrl = assetUrl;
        this.mProgressAssetUrl = progressAssetUrl;
        this.mRelatedAssetCount = relatedAssetCount;
        this.mCurrentRelatedAssetIndex = currentRelatedAssetIndex;
        this.mLevelFluenzId = levelFluenzId;
        this.mSessionFluenzId = sessionFluenzId;
        // Both branches assign the same value, so the transform flag does not depend on the asset
        // type.
        if (isAssetGroup())
            this.botrTransformation = botrTransform;
        else this.botrTransformation = botrTransform;
        this.mCacheEnabled = cacheEnabled;
        downloadFlag = download;

        // Null callbacks become no-ops, so the handler can call execute without a null check.
        if (onComplete == null) {
            this.onComplete = new Command<Integer>() {
                @Override
                public void execute(Integer arg) {

                }
            };
        } else this.onComplete = onComplete;

        if (onProgressUpdate == null) {
            this.onProgressUpdate = new Command<Integer>() {
                @Override
                public void execute(Integer arg) {

                }
            };
        } else this.onProgressUpdate = onProgressUpdate;
    }

    @Override
    public boolean isAssetGroup() {
        // Throws NullPointerException if the process type is null; recycle leaves it set, so this
        // only happens on a task that was never initialized.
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

    /**
     * Recycles a DrillAssetTask object before it's put back into the pool. One
     * reason to do this is to avoid memory leaks.
     */

    public void recycle() {
        mAssetBuffer = null;
        context = null;
        onComplete = null;
        mAssetUrl = null;
        mRelatedAssetCount = 0;
        mProgressAssetUrl = null;
        mLevelFluenzId = null;
        mSessionFluenzId = null;
        mCurrentRelatedAssetIndex = 0;
    }

    public void setAssetProcessType(DrillAssetTask.ASSET_PROCESS_TYPE assetProcessType) {
        mAssetProcessType = assetProcessType;
    }

    @Override
    public void setByteBuffer(byte[] assetBuffer) {
        mAssetBuffer = assetBuffer;
    }

    public void setCurrentThread(Thread thread) {
        synchronized (DrillAssetManager.getInstance()) {
            mCurrentThread = thread;
        }
    }

    @Override
    public void setDownloadThread(Thread currentThread) {
        setCurrentThread(currentThread);
    }

}
