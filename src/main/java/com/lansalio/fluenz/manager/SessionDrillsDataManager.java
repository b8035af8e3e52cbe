/*
 * Loads the drill data of a session for a user and reports the outcome to a callback on the main
 * thread. The data comes from a JSON file already stored under the user, unit and session folders
 * or, when that file is absent, from a download. getSessionDrills takes a task from a pool of
 * recycled tasks, hands its download or processing runnable to a fixed pool of three download
 * threads, and returns the task. Tasks report each state through handleState, which queues
 * processing after a completed download and posts the state to a main-looper handler. That handler
 * calls the task's callback for final states and returns the task to the pool; destroy stops the
 * pools and marks the singleton cancelled until init replaces it.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SessionDrillsDataManager {

    private static final String LOG_TAG = SessionDrillsDataManager.class.getCanonicalName();

    /**
     * Single shared manager; it is created, replaced and cleared only inside blocks locked on the
     * class.
     */
    private static SessionDrillsDataManager instance;
    /**
     * Keep-alive only affects threads above the core size; core and maximum sizes are equal here,
     * so pool threads are not timed out.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static final Charset UTF8_CHARSET =  Charset.forName("UTF-8");

    /**
     * The download pool runs fetches and also the processing of stored files; the processing pool
     * runs processing after a download.
     */
    private ThreadPoolExecutor jsonDownloadThreadPool;
    private ThreadPoolExecutor jsonProcessingThreadPool;

    /**
     * With one processing thread, downloaded data is processed one task at a time in submission
     * order, while the three download threads can fetch in parallel.
     */
    private static int PROCESS_POOL_SIZE = 1;
    private static int DOWNLOAD_POOL_SIZE = 3;
    /**
     * Holds tasks that have finished and been recycled, for reuse by configureTask; tasks still in
     * flight are not in it.
     */
    private final BlockingQueue<SessionDrillsDataTask> sessionDrillsDataTaskWorkQueue;
    /**
     * Set by destroy; once true, getSessionDrills returns null instead of starting work.
     */
    private boolean cancelled;

    /**
     * State codes passed to handleState and used as Message what values; negative codes are
     * failures, and only MAINTENANCE, -1, -2 and -3 get their own handling below.
     */
    public static final int MAINTENANCE = -50;
    public static final int DOWNLOAD_FAILED = -1;
    public static final int DOWNLOAD_STARTED = 1;
    public static final int DOWNLOAD_COMPLETE = 3;
    public static final int DATA_PROCESS_INVALID_DATA = -3;
    public static final int DATA_PROCESS_FAILED = -2;
    public static final int DATA_PROCESS_STARTED = 6;
    public static final int DATA_PROCESS_MAX_TOKEN_REACHED = -4;
    public static final int TASK_COMPLETE = 7;

    private Handler mHandler;

    private SessionDrillsDataManager() {
        final BlockingQueue<Runnable> downloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        final BlockingQueue<Runnable> processWorkQueue = new LinkedBlockingQueue<Runnable>();

        sessionDrillsDataTaskWorkQueue = new LinkedBlockingQueue<SessionDrillsDataTask>();

        // Core and maximum sizes match and the queue is unbounded, so each pool keeps a fixed
        // number of threads and extra work waits in its queue instead of being rejected.
        jsonDownloadThreadPool = new ThreadPoolExecutor(DOWNLOAD_POOL_SIZE, DOWNLOAD_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, downloadWorkQueue);
        jsonProcessingThreadPool = new ThreadPoolExecutor(PROCESS_POOL_SIZE, PROCESS_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, processWorkQueue);

        cancelled = false;

        // Bound to the main looper, so callbacks run on the UI thread whichever worker reports the
        // state.
        mHandler = new SessionDrillsDataManagerHandler(this, Looper.getMainLooper());

    }

    /**
     * Reuses a recycled task when one is available, else builds a new one, then loads it with this
     * request's data; it polls the pool of the current singleton.
     */
    private SessionDrillsDataTask configureTask(Context context, User user,String idSession, Command<JsonProcessResult> onComplete){
        SessionDrillsDataTask task = instance.sessionDrillsDataTaskWorkQueue.poll();
        if (null == task) task = new SessionDrillsDataTask();
        task.initializeTask(context, user, idSession, onComplete);
        return task;
    }

    /**
     * shutdownNow interrupts running workers and drops queued runnables. The recycled tasks are
     * snapshotted first; any that still reports a current thread has it interrupted, the rest are
     * recycled again, and the pool is then emptied. Marking the instance cancelled before dropping
     * the reference makes callers still holding it get null from getSessionDrills.
     */
    public static void destroy(){
        synchronized (SessionDrillsDataManager.class) {
            if(instance != null){
                int size = instance.sessionDrillsDataTaskWorkQueue.size();
                SessionDrillsDataTask[] taskArray = new SessionDrillsDataTask[size];
                instance.sessionDrillsDataTaskWorkQueue.toArray(taskArray);

                instance.jsonDownloadThreadPool.shutdownNow();
                instance.jsonProcessingThreadPool.shutdownNow();

                for(int i = 0; i < size; i++){
                    SessionDrillsDataTask task = taskArray[i];
                    Thread t = task.getCurrentThread();
                    if(t != null){
                        t.interrupt();
                    }else{
                        instance.recycleTask(task);
                    }
                }

                instance.sessionDrillsDataTaskWorkQueue.clear();
                instance.cancelled = true;
                instance = null;
            }
        }
    }

    /**
     * Creates the singleton on first use; after destroy the field is null, so a fresh manager is
     * built here.
     */
    public static SessionDrillsDataManager getInstance(){
        synchronized (SessionDrillsDataManager.class) {
            if(instance == null){
                instance = new SessionDrillsDataManager();
            }
            return instance;
        }
    }

    /**
     * Drops a cancelled instance and makes sure a usable one exists.
     */
    public static void init(){
        synchronized (SessionDrillsDataManager.class) {
            if(null != instance && instance.cancelled){
                instance = null;
            }
            SessionDrillsDataManager.getInstance();
        }
    }

    /**
     * Returns the configured task, or null once the manager is cancelled. Locking on the manager
     * keeps task setup and submission together against other calls on this instance.
     */
    public SessionDrillsDataTask getSessionDrills(Context context, User user, String idUnit, String idSession, String fileName, Command<JsonProcessResult> onComplete) {
        synchronized (this) {
            if(cancelled){
                return null;
            }else {
                DLog.d("CHI", "Getting Session Drills");
                final SessionDrillsDataTask dataTask = configureTask(context, user, idSession, onComplete);

                // For fileName "12" the name is UserSession12.json, looked up in the folder
                // userId/idUnit/idSession.
                final String userSessionsJSONFileName = String.format("UserSession%1$s.json", fileName);

                if (AssetFileSystem.existsAsset(context, user.getId() + File.separator + idUnit + File.separator + idSession, userSessionsJSONFileName)) {
                    String sessionDrillsAsString = "";
                    try {
                        // If reading or decoding fails, the error is logged and reported, and the
                        // task is still given the initial empty string and run.
                        sessionDrillsAsString = new String(AssetFileSystem.getAssetBytes(context, user.getId() + File.separator + idUnit + File.separator + idSession, userSessionsJSONFileName), UTF8_CHARSET);
                    }catch (Exception e){
                        DLog.e(LOG_TAG, "An error occurred trying to read the session (" + idSession + ") from the File System and turn it into a String: " + e);
                        FirebaseCrashlytics.getInstance().log("An error occurred trying to read the session (" + idSession + ") from the File System and turn it into a String");
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    dataTask.setJson(sessionDrillsAsString);
                    // A stored file skips the download: processing starts directly and runs on the
                    // download pool rather than the processing pool.
                    jsonDownloadThreadPool.execute(dataTask.getDataProcessRunnable());
                } else { // Perform network operation if needed
                    jsonDownloadThreadPool.execute(dataTask.getJsonDownloadRunnable());
                }

                return dataTask;
            }
        }
    }

    /**
     * Called with each state change of a task. A completed download queues its processing before
     * the state is posted, and every state, including ones the handler ignores, is sent to the
     * main-thread handler.
     */
    public void handleState(SessionDrillsDataTask dataTask, int state) {

        switch(state){
            case DOWNLOAD_COMPLETE:
                jsonProcessingThreadPool.execute(dataTask.getDataProcessRunnable());
                break;
        }

        mHandler.obtainMessage(state, dataTask).sendToTarget();
    }

    public boolean isSessionDownloaded(Context context, User user, String idUnit, String idSession, String fileNameSession) {
        final String userSessionsJSONFileName = String.format("UserSession%1$s.json", fileNameSession);
        return AssetFileSystem.existsAsset(context, user.getId()+ File.separator+idUnit+ File.separator+idSession, userSessionsJSONFileName);
    }

    public void recycleTask(SessionDrillsDataTask task) {
        task.recycle();
        sessionDrillsDataTaskWorkQueue.offer(task);
    }

    public static class SessionDrillsDataManagerHandler extends Handler{
        /**
         * Held weakly so a pending message does not keep a manager alive; if the manager has been
         * collected, the task is not recycled.
         */
        private WeakReference<SessionDrillsDataManager> mManager;

        public SessionDrillsDataManagerHandler(SessionDrillsDataManager manager, Looper looper) {
            super(looper);

            mManager = new WeakReference<SessionDrillsDataManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {

            try {

                // Each message carries the task that reported the state. For a final state the
                // callback gets a JsonProcessResult with the state code and the task's error title
                // and message, and then the task is recycled.
                SessionDrillsDataTask task = (SessionDrillsDataTask)msg.obj;
                switch(msg.what){
                    case MAINTENANCE:
                        if(null != task.getOnComplete()){
                            JsonProcessResult result = new JsonProcessResult(MAINTENANCE, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(result);
                        }

                        if(null != mManager.get()){
                            mManager.get().recycleTask(task);
                        }
                        break;
                    case DOWNLOAD_FAILED:
                        if(null != task.getOnComplete()){
                            JsonProcessResult result = new JsonProcessResult(DOWNLOAD_FAILED, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(result);
                        }

                        if(null != mManager.get()){
                            mManager.get().recycleTask(task);
                        }
                        break;
                    case DATA_PROCESS_INVALID_DATA:
                        if(null != task.getOnComplete()){
                            JsonProcessResult result = new JsonProcessResult(DATA_PROCESS_INVALID_DATA, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(result);
                        }

                        if(null != mManager.get()){
                            mManager.get().recycleTask(task);
                        }
                        break;
                    case DATA_PROCESS_FAILED:
                        if(null != task.getOnComplete()){
                            JsonProcessResult result = new JsonProcessResult(DATA_PROCESS_FAILED, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(result);
                        }

                        if(null != mManager.get()){
                            mManager.get().recycleTask(task);
                        }

                        break;
                    // Progress states need no main-thread action.
                    case DOWNLOAD_STARTED:
                    case DOWNLOAD_COMPLETE:
                    case DATA_PROCESS_STARTED:
                        break;
                    case TASK_COMPLETE:
                        if(null != task.getOnComplete()){
                            JsonProcessResult result = new JsonProcessResult(TASK_COMPLETE, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(result);
                        }

                        if(null != mManager.get()){
                            mManager.get().recycleTask(task);
                        }
                        break;
                    // DATA_PROCESS_MAX_TOKEN_REACHED and unknown codes go to the base Handler.
                    default:
                        super.handleMessage(msg);
                }
            }catch(Exception e){
                // A failure in a callback or in the cast is logged and reported instead of being
                // thrown on the main thread.
                DLog.e(LOG_TAG, "Error processing message", e);
                FirebaseCrashlytics.getInstance().log("Error occurred in " + SessionDrillsDataManager.class.getName() + " processing a Message");
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

}
