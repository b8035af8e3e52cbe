package com.lansalio.fluenz.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.SessionDownloadedQueries;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Every manager owns one main-looper handler; the handler holds the manager only through a weak
 * reference, so a destroyed manager can be collected while messages are still pending.
 */
@SuppressLint("HandlerLeak")
public class SessionAssetManager {

    /**
     * Callbacks run on the main thread from the handler; assetGroupDownloaded fires once per
     * group, only when its last asset finishes unzipping.
     */
    public interface AssetManagerListener {
        void assetGroupDownloaded();
        void assetGroupDeleted(MenuSubItem sessionFile);
    }

    /**
     * Constants
     */
    private static final int KEEP_ALIVE_TIME = 1;
    public static final String ASSET_GROUP_FILE_EXTENSION = ".zip";

    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * With one thread per pool, downloads run strictly in submission order, so a level's design
     * configuration is fetched before its session file.
     */
    private static int GROUP_DOWNLOAD_POOL_SIZE = 1;
    private static int PROCESS_POOL_SIZE = 1;

    // Queues of runnables waiting to be executed on the thread pools
    private final BlockingQueue<Runnable> mDownloadWorkQueue;
    private final BlockingQueue<Runnable> mProcessWorkQueue;

    // Thread pools for downloading and processing assets
    private final ThreadPoolExecutor mSessionDownloadThreadPool;
    private final ThreadPoolExecutor mProcessThreadPool;

    // A Map for RelatedAssetSession's Asset Downloads
    private HashMap<String, SessionDownloadStatus> mSessionDownloads;

    // A pool of recycled task objects
    private final BlockingQueue<SessionAssetTask> mAssetTaskWorkQueue;

    private AssetManagerListener assetManagerListener;

    // An object that manages download returns to the main thread
    private Handler mHandler;

    /**
     * Set only by destroy; init uses it to replace a torn-down instance instead of returning it.
     */
    private boolean cancelled = false;

    // A single instance of this class
    private static SessionAssetManager sInstance = null;

    // Asset & Group Constants
    public static final int CANCELLED = -2;
    public static final int DOWNLOAD_FAILED = -1;
    public static final int DOWNLOAD_QUEUED = 1;
    public static final int DOWNLOAD_STARTED = 2;
    public static final int DOWNLOAD_COMPLETE = 3;
    public static final int ALREADY_DOWNLOADED = 4;
    public static final int UNZIP_STARTED = 5;
    public static final int UNZIP_COMPLETED = 6;
    public static final int UNZIP_FAILED = 7;

    public static final String ASSET_SESSION_JSON = "UserSession%1$s.json";
    public static final String ASSET_DESIGN_CONFIGURATION_JSON = "designConfiguration.json";

    private SessionAssetManager() {
        mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        mProcessWorkQueue = new LinkedBlockingQueue<Runnable>();
        mAssetTaskWorkQueue = new LinkedBlockingQueue<SessionAssetTask>();

        /*
         * Creates thread pool manager objects that control the number of threads that can
         * run at the same time, and a task queue for tasks that are waiting for an open
         * thread. The ThreadPoolExecutor constructor takes the initial thread pool size,
         * the maximum thread pool size, the amount of time idle threads wait for a new
         * task before terminating, a time unit for the wait time, and the task queue.
         */
        mSessionDownloadThreadPool = new ThreadPoolExecutor(
                GROUP_DOWNLOAD_POOL_SIZE,  // Initial pool size
                GROUP_DOWNLOAD_POOL_SIZE,  // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDownloadWorkQueue);

        mProcessThreadPool = new ThreadPoolExecutor(
                PROCESS_POOL_SIZE,  // Initial pool size
                PROCESS_POOL_SIZE,  // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mProcessWorkQueue);

        mSessionDownloads = new HashMap<String, SessionDownloadStatus>();
        // Defines a Handler object that's attached to the UI thread
        mHandler = new SessionAssetManagerHandler(this, Looper.getMainLooper());
    }

    /**
     * Destroy the current instance.
     */
    public static void destroy() {
        // The instance is nulled under the class lock, so getInstance and init cannot hand out a
        // manager that is halfway through shutdown.
        synchronized (SessionAssetManager.class) {
            if (sInstance != null) {
                /*
                 * Releases references to the download threads, stores the number of elements in the queue,
                 * and sets the instance variable to null.
                 */
                int queueSize = sInstance.mAssetTaskWorkQueue.size();
                SessionAssetTask[] taskArray = new SessionAssetTask[queueSize];

                // Populates the array with the task objects in the queue
                sInstance.mAssetTaskWorkQueue.toArray(taskArray);

                // Stores the array length in order to iterate over the array
                int taskArraylen = taskArray.length;

                // shutdownNow interrupts running workers and drops queued runnables; the tasks
                // sitting in the recycle pool are handled separately below.
                sInstance.mSessionDownloadThreadPool.shutdownNow();

                sInstance.mProcessThreadPool.shutdownNow();

                // Iterates over the array of tasks
                for (int i = 0; i < taskArraylen; i++) {
                    /*
                     * Gets the task's current thread
                     */
                    SessionAssetTask task = taskArray[i];

                    /*
                     * if the Thread exists, post an interrupt to it
                     */
                    Thread thread = task.getCurrentThread();
                    if (null != thread) {
                        thread.interrupt();
                    }

                    // Each task's caller hears CANCELLED before the task is recycled, because
                    // recycle clears onComplete.
                    if (task.getOnComplete() != null) {
                        task.getOnComplete().execute(CANCELLED);
                    }

                    // Recycling offers the task back into the queue that was just copied, so the
                    // clear below is what empties the pool.
                    sInstance.recycleTask(task);
                }

                // Clears the task work queue
                sInstance.mAssetTaskWorkQueue.clear();
                sInstance.cancelled = true;
                sInstance = null;
            }
        }
    }

    /**
     * Returns an instance of the class
     *
     * @return the single instance
     */
    public static SessionAssetManager getInstance() {
        synchronized (SessionAssetManager.class) {
            if (sInstance == null) {
                sInstance = new SessionAssetManager();
            }
            return sInstance;
        }
    }

    /**
     * Initialize for class if needed
     */
    public static void init() {
        synchronized (SessionAssetManager.class) {
            // A cancelled manager has shut down its executors and would reject new work, so a
            // fresh instance is built.
            if (sInstance != null && sInstance.cancelled) {
                sInstance = null;
            }
            SessionAssetManager.getInstance();
        }
    }

    public SessionDownloadStatus getDownloadStatus(String id) {
        return this.mSessionDownloads.get(id);
    }

    public int getMinimunAvailableSpaceRequired(Context context) {
        return context.getResources().getInteger(R.integer.session_download_minimum_available_space_MB);
    }

    /*
     * Handle progress updates
     */
    @SuppressLint("HandlerLeak")
    public void handleProgress(SessionAssetTask asset, int progress) {
        // A missing entry means the session was removed or never queued; the progress update is
        // dropped rather than throwing.
        if (mSessionDownloads.get(asset.getSessionFluenzId()) != null)
            mSessionDownloads.get(asset.getSessionFluenzId()).setSessionDownloadProgress(progress);
    }

    /*
     * Handle state
     */
    @SuppressLint("HandlerLeak")
    public void handleState(SessionAssetTask asset, int state) {

        // Only group assets go on to the process pool after downloading; single assets end at
        // DOWNLOAD_COMPLETE, which the handler reports to onComplete.
        if ((state == DOWNLOAD_COMPLETE) && asset.isAssetGroup()) {
            mProcessThreadPool.execute(asset.getAssetProcessRunnable());
        }

        // Every state, including DOWNLOAD_COMPLETE, is also posted to the main thread, so status
        // objects and listeners are only updated there.
        mHandler.obtainMessage(state, asset)
                .sendToTarget();
    }

    public boolean isEnoughSpaceForSessionDownload(Context context) {
        if (context != null) {
            // Checks free space in MB on internal storage (private storage files)
            double availableSizeMB = context.getFilesDir().getFreeSpace() / (1024.0 * 1024);
            DLog.d("FILE_LOG", "Private storage free space: " + context.getFilesDir().getFreeSpace() / (1024.0 * 1024) + "MB " + "of " + (context.getFilesDir().getTotalSpace() / (1024.0 * 1024)) + "MB");

            // Checks if more than the required free space is available
            int requiredSizeMB = getMinimunAvailableSpaceRequired(context);
            // The free space must be strictly greater than the required amount. For example, with
            // 500 MB required, exactly 500 MB free returns false. A zero or negative setting also
            // returns false.
            if ((availableSizeMB <= 0) || (requiredSizeMB <= 0) || (availableSizeMB <= requiredSizeMB)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public boolean isLevelAssetsDownloaded(Context context, String levelId) {
        // Level assets live under "<userId>/<levelId>". Their presence is judged only by the
        // design configuration JSON file.
        Preferences preferences = Preferences.getInstance(context);
        if (preferences != null)
            return AssetFileSystem.existsAsset(context, preferences.getUserInfo().getId().toString() + File.separator + levelId, ASSET_DESIGN_CONFIGURATION_JSON);
        else
            return false;
    }

    public void loadSessionAssetGroups(Context context,
                                       String designConfigURL,
                                       String userSessionURL,
                                       String levelFluenzId,
                                       String sessionFluenzId,
                                       boolean download,
                                       Command<Integer> onComplete,
                                       Command<Integer> onProgressUpdate,
                                       boolean isBOTRTransformationRequired) {

        // Tasks are taken from the recycle pool of the current singleton, not from this, so this
        // method assumes this is sInstance.
        SessionAssetTask assetTask;

        // Reuses a recycled task object if one is available
        assetTask = sInstance.mAssetTaskWorkQueue.poll();

        // If the queue was empty, creates a new task to download, and sets its URL
        if (null == assetTask) {
            assetTask = new SessionAssetTask();
        }

        // On a first visit to a level, two tasks are queued: index 0 for the design configuration
        // and index 1 for the session. The session task is last, so it alone completes the group.
        if(!isLevelAssetsDownloaded(context, levelFluenzId)) {
            ArrayList<String> urlGroup = new ArrayList<>();
            urlGroup.add(designConfigURL);
            urlGroup.add(userSessionURL);

            assetTask.initializeDownloaderTask(
                    context,
                    urlGroup.get(0),
                    userSessionURL,
                    0,
                    urlGroup.size(),
                    levelFluenzId,
                    sessionFluenzId,
                    false,
                    download,
                    onComplete,
                    onProgressUpdate,
                    isBOTRTransformationRequired,
                    SessionAssetTask.ASSET_PROCESS_TYPE.LEVEL_GROUP_ASSETS);

            // Keep the reference in main Menu Item
            mSessionDownloads.put(sessionFluenzId, new SessionDownloadStatus());

            // DOWNLOAD_QUEUED is posted only for the first task. Both tasks share one session
            // status, which the handler keys by session ID.
            handleState(assetTask, DOWNLOAD_QUEUED);

            // Starts the download
            sInstance.mSessionDownloadThreadPool.execute(assetTask.getAssetDownloadRunnable());

            assetTask = sInstance.mAssetTaskWorkQueue.poll();
            if (null == assetTask) {
                assetTask = new SessionAssetTask();
            }

            assetTask.initializeDownloaderTask(
                    context,
                    urlGroup.get(1),
                    userSessionURL,
                    1,
                    urlGroup.size(),
                    levelFluenzId,
                    sessionFluenzId,
                    false,
                    download,
                    onComplete,
                    onProgressUpdate,
                    isBOTRTransformationRequired,
                    SessionAssetTask.ASSET_PROCESS_TYPE.SESSION_GROUP_ASSETS);

            // Starts the download
            sInstance.mSessionDownloadThreadPool.execute(assetTask.getAssetDownloadRunnable());
        } else {
            // When the level is already on disk, a single task with index 0 and count 1 is queued.
            // Being both first and last, its unzip completion installs the session.
            assetTask.initializeDownloaderTask(
                    context,
                    userSessionURL,
                    userSessionURL,
                    0,
                    1,
                    levelFluenzId,
                    sessionFluenzId,
                    false,
                    download,
                    onComplete,
                    onProgressUpdate,
                    isBOTRTransformationRequired,
                    SessionAssetTask.ASSET_PROCESS_TYPE.SESSION_GROUP_ASSETS);

            // Keep the reference in main Menu Item
            mSessionDownloads.put(sessionFluenzId, new SessionDownloadStatus());

            // Starts the download
            sInstance.mSessionDownloadThreadPool.execute(assetTask.getAssetDownloadRunnable());

            // Here the state is posted after execute. The handler runs later on the main thread,
            // so a fast DOWNLOAD_STARTED from the worker can arrive before QUEUED.
            handleState(assetTask, DOWNLOAD_QUEUED);
        }
    }

    // Resets a task and returns it to the pool for reuse
    public void recycleTask(SessionAssetTask anchorTask) {
        // recycle clears the task's references but keeps its runnables and thread, which are
        // reused by the next initializeDownloaderTask.
        anchorTask.recycle();
        mAssetTaskWorkQueue.offer(anchorTask);
    }

    /**
     * The interrupt happens only when the task's current URL equals assetUrl, so a recycled task
     * reused for another asset is left alone.
     */
    public void removeProcess(SessionAssetTask anchorTask, String assetUrl) {

        // If the task exists and its asset URL matches the specified one
        if (null != anchorTask && anchorTask.getAssetURL() != null && anchorTask.getAssetURL().equals(assetUrl)) {

            // Locks on this class to ensure other processing doesn't occur
            synchronized (sInstance) {

                // Gets the Thread that the task is running on
                Thread thread = anchorTask.getCurrentThread();

                // If the Thread exists, posts an interrupt to it
                if (null != thread) {
                    // The lock here is the same monitor that SessionAssetTask.getCurrentThread and
                    // setCurrentThread use, so the thread cannot change between read and
                    // interrupt.
                    thread.interrupt();
                }
            }

            /*
             * Removes the process Runnable from the ThreadPool. This opens a Thread in the
             * ThreadPool's work queue, allowing a task in the queue to start.
             */
            sInstance.mProcessThreadPool.remove(anchorTask.getAssetProcessRunnable());
        }
    }

    public void removeSessionAssetGroup(Context context, MenuSubItem menuSubItem){
        String idFluenz = menuSubItem.getSessionFluenzId();
        String levelId = menuSubItem.getLevelFluenzId();
        Preferences preferences = Preferences.getInstance(context);

        if(preferences!= null){
            // This path "<userId>/<levelId>/<sessionId>" removes only the session's files. The
            // level's design configuration is kept.
            String assetGroup = preferences.getUserInfo().getId().toString()+
                    File.separator+levelId+ File.separator + idFluenz;
            FirebaseCrashlytics.getInstance().log("Remove Asset Group: " + assetGroup);
            // Remove local files
            AssetFileSystem.gcAssets(context,"", assetGroup, 0L);

            // Remove local session
            SessionDownloadedQueries.deleteSessionDownloaded(context, preferences.getUserInfo().getId().toString(), idFluenz);

            // Remove from downloaded lists
            mSessionDownloads.remove(menuSubItem.getSessionFluenzId());

            if(assetManagerListener!=null){
                assetManagerListener.assetGroupDeleted(menuSubItem);
            }
        }
    }

    public void setAssetManagerListener(AssetManagerListener assetManagerListener){
        this.assetManagerListener = assetManagerListener;
    }

    public static class SessionAssetManagerHandler extends Handler {

        private WeakReference<SessionAssetManager> mManager;

        public SessionAssetManagerHandler(SessionAssetManager manager, Looper looper) {
            super(looper);
            this.mManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message inputMessage) {

            // Gets the asset task from the incoming Message object.
            SessionAssetTask task = (SessionAssetTask) inputMessage.obj;

            // Group tasks update the shared SessionDownloadStatus. Single tasks report only
            // through onComplete.
            if (task.isAssetGroup()) {
                switch (inputMessage.what) {
                    case DOWNLOAD_QUEUED:
                        if (mManager.get() != null && mManager.get().mSessionDownloads.get(task.getSessionFluenzId()) != null)
                            mManager.get().mSessionDownloads.get(task.getSessionFluenzId())
                                    .setSessionDownloadStatus(SessionDownloadStatus.DOWNLOAD_STATUS.QUEUED);
                        break;
                    case DOWNLOAD_STARTED:
                        if (mManager.get() != null) {
                            // If the status entry is gone, the session was removed while queued,
                            // so the starting download is cancelled.
                            if (mManager.get().mSessionDownloads.get(task.getSessionFluenzId()) != null)
                                mManager.get().mSessionDownloads.get(task.getSessionFluenzId())
                                        .setSessionDownloadStatus(SessionDownloadStatus.DOWNLOAD_STATUS.LOADING);
                            else
                                task.cancel();
                        }
                        break;
                    case DOWNLOAD_FAILED:
                        if (mManager.get() != null && mManager.get().mSessionDownloads.get(task.getSessionFluenzId()) != null)
                            mManager.get().mSessionDownloads.get(task.getSessionFluenzId())
                                    .setSessionDownloadStatus(SessionDownloadStatus.DOWNLOAD_STATUS.ERROR);
                        if (mManager.get() != null)
                            mManager.get().recycleTask(task);
                        break;
                    case UNZIP_COMPLETED:
                        if (mManager.get() != null) {
                            SessionAssetManager manager = mManager.get();
                            // Only the last asset of the group completes the session install
                            if (task.getCurrentRelatedAssetIndex() == (task.getRelatedAssetCount() - 1)) {
                                if(manager.assetManagerListener!=null){
                                    manager.assetManagerListener.assetGroupDownloaded();
                                }
                                if (manager.mSessionDownloads.get(task.getSessionFluenzId()) != null)
                                    manager.mSessionDownloads.get(task.getSessionFluenzId())
                                            .setSessionDownloadStatus(SessionDownloadStatus.DOWNLOAD_STATUS.INSTALLED);
                            }
                        }
                        break;
                    case UNZIP_FAILED:
                        if (mManager.get() != null) {
                            SessionAssetManager manager = mManager.get();
                            if (manager.mSessionDownloads.get(task.getSessionFluenzId()) != null)
                                manager.mSessionDownloads.get(task.getSessionFluenzId())
                                        .setSessionDownloadStatus(SessionDownloadStatus.DOWNLOAD_STATUS.ERROR);
                            // Failed tasks are recycled here. Tasks that complete normally are not
                            // recycled by this handler.
                            manager.recycleTask(task);
                        }
                        break;
                    default:
                        super.handleMessage(inputMessage);
                        break;
                }
            } else {
                switch (inputMessage.what) {
                    case DOWNLOAD_STARTED:
                        // onComplete is never null for an initialized task because
                        // initializeDownloaderTask substitutes a no-op. A task recycled before
                        // this message arrives would have it nulled.
                        task.getOnComplete().execute(DOWNLOAD_STARTED);
                        break;
                    case DOWNLOAD_FAILED:
                        task.getOnComplete().execute(DOWNLOAD_FAILED);
                        if (mManager.get() != null)
                            mManager.get().recycleTask(task);
                        break;
                    case DOWNLOAD_COMPLETE:
                        task.getOnComplete().execute(DOWNLOAD_COMPLETE);
                        if (mManager.get() != null)
                            mManager.get().recycleTask(task);
                        break;
                    default:
                        super.handleMessage(inputMessage);
                        break;
                }
            }
        }
    }

}
