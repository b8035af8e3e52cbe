/*
 * Singleton that runs user session requests as two-stage background jobs: a three-thread pool
 * downloads JSON and a single-thread pool processes it. Each request method takes a recycled
 * UserSessionDataTask from a queue or creates one, initializes it and submits its download
 * runnable. Tasks report state codes through handleState, which queues processing after
 * DOWNLOAD_COMPLETE and posts every state to a main-looper Handler. The handler runs the task's
 * onComplete callback for terminal states and returns the task to the recycle queue. destroy stops
 * both pools and marks the instance cancelled; init or getInstance then builds a fresh manager.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.BookmarkMonitor;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UserSessionDataManager {

    /**
     * Log Tag Identifier for this Class
     */
    private static final String LOG_TAG = UserSessionDataManager.class.getName();

    /**
     * Negative codes are failure outcomes. They arrive as Message.what and are matched by the
     * handler's switch, so every state code must stay distinct.
     */
    public final static int DATA_PROCESS_APP_VERSION_OUTDATED = -5;
    public final static int DATA_PROCESS_MAX_TOKEN_REACHED = -4;
    public final static int DATA_PROCESS_INVALID_DATA = -3;
    public final static int MAINTENANCE_MODE = -50;
    public final static int DATA_PROCESS_FAILED = -2;
    public final static int DOWNLOAD_FAILED = -1;

    /**
     * These codes only mark a stage starting, and the handler takes no action for them.
     */
    public final static int DOWNLOAD_STARTED = 1;
    public final static int DATA_PROCESS_STARTED = 6;

    /**
     * DOWNLOAD_COMPLETE triggers the processing stage in handleState. TASK_COMPLETE is the only
     * non-failure state passed on to onComplete.
     */
    public final static int DOWNLOAD_COMPLETE = 3;
    public final static int TASK_COMPLETE = 7;

    /*
     * Sizes of the thread pool that processes the JSON data
     * and of the thread pool that downloads it
     */
    private static int PROCESS_POOL_SIZE = 1;
    /**
     * With three download threads, up to three requests can fetch at once. The single processing
     * thread handles one task at a time in submission order. These statics are read only in the
     * constructor, so changing them affects only managers created afterwards.
     */
    private static int DOWNLOAD_POOL_SIZE = 3;

    /**
     * Sets the amount of time an idle thread will wait for a task before terminating
     */
    private static final int KEEP_ALIVE_TIME = 1;
    /**
     * Core and maximum sizes are equal and core threads are never set to time out, so this
     * keep-alive does not end any thread here.
     */
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Recycled tasks kept for reuse.
     */
    private final BlockingQueue<UserSessionDataTask> userSessionDataTaskWorkQueue;
    /**
     * A managed pool of background download threads
     */
    private ThreadPoolExecutor jsonDownloadThreadPool;
    /**
     * Receives work only from handleState, never directly from the request methods.
     */
    private ThreadPoolExecutor jsonProcessingThreadPool;

    /**
     * Set only by destroy. Once it is true, the request methods on this object return null.
     */
    private boolean cancelled;

    //Internal Handler
    private Handler mHandler;

    /**
     * Read and replaced under the class monitor in init, destroy and getInstance.
     */
    private static UserSessionDataManager instance;

    /**
     * Called from worker threads through UserSessionDataTask.handleState. For DOWNLOAD_COMPLETE
     * the processing runnable is queued first. Then every state, including that one, is posted as
     * a Message whose what is the state and whose obj is the task.
     */
    public void handleState(UserSessionDataTask task, int state) {
        if (state == DOWNLOAD_COMPLETE) {
            jsonProcessingThreadPool.execute(task.getDataProcessRunnable());
        }

        // sendToTarget only enqueues on the main looper, so the reporting worker thread does not
        // wait for the handler.
        mHandler.obtainMessage(state, task).sendToTarget();
    }

    private UserSessionDataManager() {
        // Both queues are unbounded, so execute never rejects for lack of space; extra submissions
        // wait until a pool thread is free.
        final BlockingQueue<Runnable> jsonDownloadThreadPoolQueue = new LinkedBlockingQueue<Runnable>();
        final BlockingQueue<Runnable> jsonProcessingThreadPoolQueue = new LinkedBlockingQueue<Runnable>();

        userSessionDataTaskWorkQueue = new LinkedBlockingQueue<UserSessionDataTask>();

        this.jsonDownloadThreadPool = new ThreadPoolExecutor(
                DOWNLOAD_POOL_SIZE,
                DOWNLOAD_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                jsonDownloadThreadPoolQueue);

        this.jsonProcessingThreadPool = new ThreadPoolExecutor(
                PROCESS_POOL_SIZE,
                PROCESS_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                jsonProcessingThreadPoolQueue);

        this.cancelled = false;

        // Binding the handler to the main looper makes handleMessage, and every onComplete
        // callback, run on the UI thread, whichever pool thread reported the state.
        this.mHandler = new UserSessionDataManagerHandler(this, Looper.getMainLooper());
    }

    /**
     * Static nested class that holds the manager only through a WeakReference, so queued messages
     * do not keep the manager strongly reachable.
     */
    public static class UserSessionDataManagerHandler extends Handler {
        private WeakReference<UserSessionDataManager> mManager;

        public UserSessionDataManagerHandler(UserSessionDataManager manager, Looper myLooper) {
            super(myLooper);
            this.mManager = new WeakReference<UserSessionDataManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Every message posted by handleState carries its task in obj. Any other obj type
                // throws ClassCastException, which the catch below logs.
                UserSessionDataTask task = (UserSessionDataTask) msg.obj;

                switch (msg.what) {
                    case DOWNLOAD_STARTED: {
                        break;
                    }
                    case DATA_PROCESS_STARTED: {
                        break;
                    }
                    case DOWNLOAD_FAILED: {
                        // Each terminal state follows the same steps: build a JsonProcessResult
                        // from the state and the task's error title and message, run the callback,
                        // then recycle. After recycle, a task reference the caller still holds is
                        // reset and may be reused for a later request.
                        if (task.getOnComplete() != null) {
                            JsonProcessResult processResult = new JsonProcessResult(DOWNLOAD_FAILED, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(processResult);
                        }

                        // If the manager has already been collected, the task is dropped instead
                        // of being returned to the queue.
                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    }
                    case DATA_PROCESS_FAILED: {
                        if (task.getOnComplete() != null) {
                            JsonProcessResult processResult = new JsonProcessResult(DATA_PROCESS_FAILED, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(processResult);
                        }

                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    }
                    case DATA_PROCESS_INVALID_DATA: {
                        if (task.getOnComplete() != null) {
                            JsonProcessResult processResult = new JsonProcessResult(DATA_PROCESS_INVALID_DATA, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(processResult);
                        }

                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    }
                    case DATA_PROCESS_MAX_TOKEN_REACHED: {
                        if (task.getOnComplete() != null) {
                            JsonProcessResult processResult = new JsonProcessResult(DATA_PROCESS_MAX_TOKEN_REACHED, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(processResult);
                        }

                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    }
                    case DATA_PROCESS_APP_VERSION_OUTDATED: {
                        if (task.getOnComplete() != null) {
                            // Unlike the other cases, this result carries a null title and
                            // message, so the callback gets no error text here.
                            JsonProcessResult processResult = new JsonProcessResult(DATA_PROCESS_APP_VERSION_OUTDATED, null, null);
                            task.getOnComplete().execute(processResult);
                        }

                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    }
                    case MAINTENANCE_MODE: {
                        if (task.getOnComplete() != null) {
                            JsonProcessResult processResult = new JsonProcessResult(MAINTENANCE_MODE, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(processResult);
                        }

                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    }
                    // Nothing to do because handleState already queued processing before posting
                    // this message.
                    case DOWNLOAD_COMPLETE: {
                        //do nothing for now
                        break;
                    }
                    // Success still passes the task's error title and message. These are null
                    // unless something set them during this request, since recycle cleared them.
                    case TASK_COMPLETE: {
                        if (task.getOnComplete() != null) {
                            JsonProcessResult processResult = new JsonProcessResult(TASK_COMPLETE, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(processResult);
                        }

                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    }
                    // Unknown states go to the base Handler, and the task is neither completed nor
                    // recycled.
                    default: {
                        super.handleMessage(msg);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one thrown by an onComplete callback, is logged and
                // reported instead of reaching the main looper. In that case the recycle step for
                // the task is skipped.
                DLog.e(LOG_TAG, "Error processing message", e);
                FirebaseCrashlytics.getInstance().log("Error occurred in " + UserSessionDataManager.class.getName() + " processing a Message");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Configure the task to be used when processing user-related data from the API,
     * reusing a recycled task when one is available
     *
     * @param context         context used to build the request
     * @param user            user whose session data is handled
     * @param onComplete      callback run when the task ends
     * @param taskProcessType kind of request to perform
     * @return UserSessionDataTask Instance
     */
    private UserSessionDataTask configureTask(Context context, User user, Command<JsonProcessResult> onComplete, UserSessionDataTask.PROCESS_TYPE taskProcessType) {
        // poll returns null on an empty queue, which leads to creating a new task instead of
        // reusing one.
        UserSessionDataTask downloadTask = instance.userSessionDataTaskWorkQueue.poll();

        if (downloadTask == null) {
            downloadTask = new UserSessionDataTask();
        }

        // initializeTask overwrites the per-request inputs: user, context, callback, type, URL and
        // cancelled flag.
        downloadTask.initializeTask(context, user, onComplete, taskProcessType);

        return downloadTask;
    }

    /**
     * A live instance that is not cancelled is kept as is. Otherwise getInstance creates a new
     * one.
     */
    public static void init() {
        synchronized (UserSessionDataManager.class) {
            if (instance != null) {
                if (instance.cancelled) {
                    instance = null;
                }
            }

            UserSessionDataManager.getInstance();
        }
    }

    public static void destroy() {

        synchronized (UserSessionDataManager.class) {
            //if an instance exists
            if (instance != null) {
                // Copies the recycle queue into an array first, because the loop calls
                // recycleTask, which offers tasks back into the same queue.
                int taskArraySize = instance.userSessionDataTaskWorkQueue.size();
                UserSessionDataTask[] taskArray = new UserSessionDataTask[taskArraySize];
                instance.userSessionDataTaskWorkQueue.toArray(taskArray);

                //stop the thread pools
                instance.jsonDownloadThreadPool.shutdownNow();
                // shutdownNow interrupts running workers and drops queued runnables, so a request
                // still waiting in a pool never reaches its onComplete callback.
                instance.jsonProcessingThreadPool.shutdownNow();

                for (int taskArrayIndex = 0; taskArrayIndex < taskArraySize; ++taskArrayIndex) {
                    UserSessionDataTask task = taskArray[taskArrayIndex];

                    // A task with a recorded thread is interrupted rather than recycled, because
                    // that thread may still be using its fields.
                    Thread thread = task.getCurrentThread();

                    if (thread != null) {
                        thread.interrupt();
                    } else {
                        //No threads are running for that task, we can safely recycle it
                        instance.recycleTask(task);
                    }
                }

                // Clearing after the loop also removes the tasks that recycleTask just offered
                // back.
                instance.userSessionDataTaskWorkQueue.clear();

                // Anyone still holding this object now gets null from its request methods instead
                // of a submission to stopped pools.
                instance.cancelled = true;
                instance = null;
            }
        }
    }

    /**
     * Creates the singleton lazily under the class lock. After destroy, the next call builds a new
     * manager with new pools.
     */
    public static UserSessionDataManager getInstance() {
        synchronized (UserSessionDataManager.class) {
            if (instance == null) {
                instance = new UserSessionDataManager();
            }

            return instance;
        }
    }

    /**
     * Under this manager's lock: if it is not cancelled, it configures a LOGIN task, submits its
     * download runnable and returns the task, whose cancel method can interrupt it. Otherwise it
     * returns null and submits nothing.
     */
    public UserSessionDataTask login(Context context, User user, Command<JsonProcessResult> onComplete) {
        synchronized (this) {
            if (!this.cancelled) {
                UserSessionDataTask task = this.configureTask(context, user, onComplete, UserSessionDataTask.PROCESS_TYPE.LOGIN);

                instance.jsonDownloadThreadPool.execute(task.getJsonDownloadRunnable());
                return task;
            } else {
                return null;
            }
        }
    }

    /**
     * Same flow as login, with PROCESS_TYPE.LOGOUT.
     */
    public UserSessionDataTask logout(Context context, User user, Command<JsonProcessResult> onComplete) {
        synchronized (this) {
            if (!this.cancelled) {
                UserSessionDataTask task = this.configureTask(context, user, onComplete, UserSessionDataTask.PROCESS_TYPE.LOGOUT);

                instance.jsonDownloadThreadPool.execute(task.getJsonDownloadRunnable());
                return task;
            } else {
                return null;
            }
        }
    }

    /**
     * Besides the SSO request, it marks bookmark syncing and starts a background flashcards fetch
     * before configuring the task. Both side effects happen only while the manager is not
     * cancelled.
     */
    public UserSessionDataTask sso(Context context, User user, Command<JsonProcessResult> onComplete) {
        synchronized (this) {
            if (!this.cancelled) {
                DLog.d("TRACK", "fetching sso json");
                // Set status as syncing progress data.
                BookmarkMonitor.getInstance().setSyncing();
                // Fetching Flashcards progress data.
                FluenzServiceManager.getInstance().fetchFlashcardsBackground(null, null);

                UserSessionDataTask task = this.configureTask(context, user, onComplete, UserSessionDataTask.PROCESS_TYPE.SSO);

                instance.jsonDownloadThreadPool.execute(task.getJsonDownloadRunnable());
                return task;
            } else {
                return null;
            }
        }
    }

    /**
     * Same flow as login, with PROCESS_TYPE.INVALIDATE.
     */
    public UserSessionDataTask invalidate(Context context, User user, Command<JsonProcessResult> onComplete) {
        synchronized (this) {
            if (!this.cancelled) {
                UserSessionDataTask task = this.configureTask(context, user, onComplete, UserSessionDataTask.PROCESS_TYPE.INVALIDATE);

                instance.jsonDownloadThreadPool.execute(task.getJsonDownloadRunnable());
                return task;
            } else {
                return null;
            }
        }
    }

    /**
     * Clears the task's per-request fields before queuing it, so a task taken from the queue
     * carries no previous user, callback or thread. offer on this unbounded LinkedBlockingQueue
     * always succeeds, so the queue grows to the largest number of tasks that were in flight
     * together.
     */
    public void recycleTask(UserSessionDataTask downloadTask) {
        downloadTask.recycle();
        userSessionDataTaskWorkQueue.offer(downloadTask);
    }
}
