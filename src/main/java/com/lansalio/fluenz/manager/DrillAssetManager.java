package com.lansalio.fluenz.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;

import com.lansalio.android.commons.concurrent.Command;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The handler only keeps a weak reference to the manager and is bound to the main looper, so the
 * lint warning about leaks is suppressed.
 */
@SuppressLint("HandlerLeak")
public class DrillAssetManager {
    // Sets the initial size of the pool to be 1 (ie = no backup threads)
    private static int PROCESS_POOL_SIZE = 1;
    // Allow 4 simultaneous downloads
    private static int SINGLE_DOWNLOAD_POOL_SIZE = 4;

    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;

    // Sets the Time Unit to seconds
    static {
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    }

    // A queue of asset download tasks. Tasks are handed to a ThreadPool.
    private final BlockingQueue<Runnable> mDownloadWorkQueue;

    // A queue of asset process tasks. Tasks are handed to a ThreadPool.
    private final BlockingQueue<Runnable> mProcessWorkQueue;

    // A queue that manages Downloader tasks.
    private final BlockingQueue<DrillAssetTask> mAssetTaskWorkQueue;

    private static final int MAX_MEM = (int) (Runtime.getRuntime().maxMemory());
    /**
     * The cache holds at least 512 KiB, or 1/64 of the max heap when that is larger; a 64 MiB heap
     * gives 1 MiB. The int cast limits MAX_MEM to 2 GiB.
     */
    private static final int ASSET_CACHE_SIZE = Math.max(1024 * 512, MAX_MEM / 64);

    private final LruCache<String, byte[]> mAssetCache;
    private boolean cancelled;

    // **** Messages sent by each subtask to handleDownloadState
    public static final int DOWNLOAD_QUEUED = 1;
    public static final int DOWNLOAD_STARTED = 2;
    public static final int DOWNLOAD_COMPLETE = 3;
    public static final int DOWNLOAD_FAILED = -1;
    public static final int ALREADY_DOWNLOADED = 4;
    public static final int CANCELLED = -2;

    /*
     * Creates and starts a set of threads for download and processing.
     */
    private final ThreadPoolExecutor mDownloadThreadPool;
    private final ThreadPoolExecutor mProcessThreadPool;

    private static DrillAssetManager sInstance = null;
    private Handler mHandler;

    private DrillAssetManager() {
        // A queue of Runnables
        mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        mProcessWorkQueue = new LinkedBlockingQueue<Runnable>();

        // A queue of tasks. Tasks are handed to the Downloader's Runnable
        mAssetTaskWorkQueue =
                new LinkedBlockingQueue<DrillAssetTask>();

        // cache some background tasks
        mDownloadThreadPool = new ThreadPoolExecutor(
                SINGLE_DOWNLOAD_POOL_SIZE,
                SINGLE_DOWNLOAD_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDownloadWorkQueue);

        // A single process thread runs group-asset processing one at a time, in the order tasks
        // were queued.
        mProcessThreadPool = new ThreadPoolExecutor(
                PROCESS_POOL_SIZE,
                PROCESS_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mProcessWorkQueue);

        // Size is counted in bytes, matching ASSET_CACHE_SIZE, so eviction is by total buffer
        // length rather than entry count.
        mAssetCache = new LruCache<String, byte[]>(ASSET_CACHE_SIZE) {

            @Override
            public int sizeOf(String assetUrl, byte[] assetBuffer) {
                return assetBuffer.length;
            }
        };

        // initialize the DownloadTask handler
        mHandler = new DrillAssetManagerHandler(this, Looper.getMainLooper());

    }

    /**
     * Only pooled, idle tasks in mAssetTaskWorkQueue are walked here; tasks still running are only
     * stopped by shutdownNow interrupting the pool threads.
     */
    public static void destroy() {
        synchronized (DrillAssetManager.class) {
            if (sInstance != null) {
                /*
                 * Copies the pooled tasks into an array.
                 */
                DrillAssetTask[] queue = new DrillAssetTask[sInstance.mAssetTaskWorkQueue.size()];
                int queueSize = queue.length;
                sInstance.mAssetTaskWorkQueue.toArray(queue);

                // Stops both thread pools immediately.
                sInstance.mDownloadThreadPool.shutdownNow();
                sInstance.mProcessThreadPool.shutdownNow();

                // Iterates over the task queue to interrupt
                for (int taskArrayIndex = 0; taskArrayIndex < queueSize; taskArrayIndex++) {
                    DrillAssetTask task = queue[taskArrayIndex];

                    // Interrupts the task's thread if it is running.
                    Thread thread = task.getCurrentThread();
                    if (null != thread)
                        thread.interrupt();

                    // Recycled tasks have a null onComplete, so the check keeps the loop from
                    // throwing on them.
                    if (task.getOnComplete() != null)
                        task.getOnComplete().execute(CANCELLED);
                    sInstance.recycleTask(task);
                }
                // clear download queue, so no leaks!
                sInstance.mAssetTaskWorkQueue.clear();
                sInstance.mAssetCache.evictAll();
                sInstance.cancelled = true;
                // Clearing the singleton means the next getInstance builds new pools, a new cache
                // and a new handler.
                sInstance = null;
            }
        }
    }

    public static DrillAssetManager getInstance() {
        /*
         * Create the single DrillAssetManager object if it doesn't already exist.
         */
        synchronized (DrillAssetManager.class) {
            if (sInstance == null)
                sInstance = new DrillAssetManager();
            return sInstance;
        }
    }

    public static class DrillAssetManagerHandler extends Handler {

        // Creates a weak reference to the DownloadTask Manager
        private WeakReference<DrillAssetManager> mManager;

        public DrillAssetManagerHandler(DrillAssetManager manager, Looper mainLooper) {
            super(mainLooper);
            mManager = new WeakReference<DrillAssetManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages come from handleState, so obj is always a DrillAssetTask.
            DrillAssetTask task = (DrillAssetTask) msg.obj;
            // *** if this is an independent task
            if (!task.isAssetGroup()) {
                // returns the completion result if the asset was downloaded.
                switch (msg.what) {
                    case DrillAssetManager.DOWNLOAD_COMPLETE:
                    {
                        // DOWNLOAD_COMPLETE and DOWNLOAD_FAILED end the task, so it is recycled
                        // afterwards; DOWNLOAD_STARTED leaves it in use.
                        task.getOnComplete().execute(DrillAssetManager.DOWNLOAD_COMPLETE);
                        if (mManager.get() != null) {
                            // return the asset task object to the pool for next use.
                            mManager.get().recycleTask(task);
                        }
                    }
                    break;
                    case DrillAssetManager.DOWNLOAD_FAILED:
                    {
                        task.getOnComplete().execute(DrillAssetManager.DOWNLOAD_FAILED);

                        if (mManager.get() != null)
                            mManager.get().recycleTask(task);
                    }
                    break;
                    case DrillAssetManager.DOWNLOAD_STARTED:
                    {
                        task.getOnComplete().execute(DrillAssetManager.DOWNLOAD_STARTED);
                    }
                    break;
                    case DrillAssetManager.ALREADY_DOWNLOADED:
                    {
                        task.getOnComplete().execute(DrillAssetManager.ALREADY_DOWNLOADED);

                        if (mManager.get() != null)
                            mManager.get().recycleTask(task);
                    }
                    break;
                    default:
                        // Otherwise, call the superclass to handle the message
                        super.handleMessage(msg);
                }
            }
            // *** else the completion status of a group asset
            else {
                // Group tasks get no callback here; only a failure returns them to the pool,
                // because a completed group is still running on the process pool.
                switch (msg.what) {
                    case DOWNLOAD_FAILED: {
                        if (mManager.get() != null)
                            mManager.get().recycleTask(task);
                    }
                    break;
                    case DOWNLOAD_QUEUED:
                    case DOWNLOAD_STARTED:
                        break;
                    // CANCELLED and QUEUED for single assets reach the default branch and are not
                    // acted on.
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public void handleState(DrillAssetTask task, int state) {

        // Runs on the reporting worker thread. The work is queued and the buffer is cached before
        // the main-thread message is posted, so the listener never runs before the asset is in the
        // cache.
        if (state == DrillAssetManager.DOWNLOAD_COMPLETE) {
            if (task.isAssetGroup())
                mProcessThreadPool.execute(task.getAssetProcessRunnable());
            if (task.isCacheEnabled() && task.getAssetURL() != null && task.getByteBuffer() != null) {
                mAssetCache.put(task.getAssetURL(), task.getByteBuffer());
            }
        }
        Message completeMessage = mHandler.obtainMessage(state, task);
        completeMessage.sendToTarget();
    }

    public void handleProgress(DrillAssetTask task, int progress) {
    }

    public void loadSingleAsset(Context context, String url, String levelFluenzId, String sessionFluenzId, boolean
            isDownload, Command<Integer> onCompleted, boolean botrTransform) {
        // Uses sInstance directly, so it assumes getInstance() has already been called. A task is
        // reused from the pool when one is free.
        DrillAssetTask loadAssetTask = sInstance.mAssetTaskWorkQueue.poll();

        if (null == loadAssetTask) {
            loadAssetTask = new DrillAssetTask();
        }

        // A single asset uses its URL for both asset and progress URL, index 1 of 1, and always
        // has caching on.
        loadAssetTask.initializeDownloaderTask(context, url, url, 1, 1, levelFluenzId, sessionFluenzId, true,
                isDownload, onCompleted, null, botrTransform, DrillAssetTask.ASSET_PROCESS_TYPE.SINGLE_ASSET);

        // Checks if the file exists in the cache
        loadAssetTask.setByteBuffer(retrieveAssetFile(loadAssetTask.getAssetURL()));

        // if the asset isn't in the cache, place in download queue
        if (loadAssetTask.getByteBuffer() == null) {
            sInstance.mDownloadThreadPool.execute(loadAssetTask.getAssetDownloadRunnable());
        } else {
            // On a cache hit the download is skipped and completion goes through the same handler
            // path, so the callback still runs on the main thread.
            sInstance.handleState(loadAssetTask, DOWNLOAD_COMPLETE);
        }
    }

    /**
     * Restores a Downloader object to the pool of tasks.
     *
     * @param downloadTask A DownloadTask instance
     */
    public void recycleTask(DrillAssetTask downloadTask) {

        // Frees up memory in the task
        downloadTask.recycle();

        // Puts the task object back into the queue for re-use.
        mAssetTaskWorkQueue.offer(downloadTask);
    }

    public byte[] retrieveAssetFile(String url) {

        // Gets an asset file from the cache
        return mAssetCache.get(url);

    }
}
