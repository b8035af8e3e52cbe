package com.lansalio.fluenz.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.domain.Glossary;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.queries.GlossaryQueries;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that serves glossary data per level: a cached copy younger than 24 hours is
 * reprocessed, otherwise the json is downloaded first. Results reach the caller on the main thread
 * through the handler.
 */
public class GlossaryDataManager {
    private static final String LOG_TAG = GlossaryDataManager.class.getName();

    /**
     * Status indicating that the downloading of the Json has started
     */
    static public final int DOWNLOAD_STARTED = 1;

    /**
     * Status indicating that the downloading of the Json has completed
     */
    static public final int DOWNLOAD_COMPLETE = 3;

    /**
     * Status indicating that the processing of the Json has started
     */
    static public final int DATA_PROCESS_STARTED = 6;

    /**
     * Status indicating that the task was completed
     */
    static public final int TASK_COMPLETE = 7;

    public static final int DOWNLOAD_FAILED = -1;
    public static final int DATA_PROCESS_FAILED = -2;
    public static final int DATA_PROCESS_INVALID_DATA = -3;
    public static final int DATA_PROCESS_MAX_TOKEN_REACHED = -4;

    /**
     * Id of the singleton
     */
    private static GlossaryDataManager instance = null;

    /**
     * The time idle threads are kept alive
     */
    private static final int KEEP_ALIVE_TIME = 1;

    /**
     * The time unit for "keep alive" is in seconds
     */
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * The Sets the number of threads in the thread pool
     */
    private static int PROCESS_POOL_SIZE = 1;

    /**
     * The Sets the number of threads in the thread pool
     */
    private static int DOWNLOAD_POOL_SIZE = 3;

    /**
     * A queue of work units to be performed
     */
    private final BlockingQueue<GlossaryDataTask> glossaryDataTaskWorkQueue;

    /**
     * A queue of Runnables for downloading json from the web service
     */
    private ThreadPoolExecutor jsonDownloadThreadPool;

    /**
     * A queue of Runnables for processing the downloaded json
     */
    private ThreadPoolExecutor jsonProcessingThreadPool;

    /**
     * The handler instance
     */
    private Handler mHandler;

    /**
     * Defines a Handler object that's attached to the UI thread
     */
    static public class GlossaryDataManagerHandler extends Handler {
        // Weak reference to the owning manager
        private WeakReference<GlossaryDataManager> mManager;

        /**
         * A weak reference lets a destroyed manager be collected even while messages for it are
         * still pending.
         */
        public GlossaryDataManagerHandler(GlossaryDataManager manager, Looper looper) {
            super(looper);
            mManager = new WeakReference<>(manager);
        }

        /*
         * handleMessage() defines the operations to perform when
         * the Handler receives a new Message to process.
         */
        @Override
        public void handleMessage(Message inputMessage) {
            // Exceptions are caught so that a failing caller callback cannot crash the main
            // looper. The task is then not recycled.
            try {
                // Gets the task from the incoming Message object.
                GlossaryDataTask task = (GlossaryDataTask) inputMessage.obj;
                // Only terminal states reach the callback and recycle the task. Progress states
                // are ignored. DATA_PROCESS_MAX_TOKEN_REACHED falls to default and is never
                // delivered or recycled.
                switch (inputMessage.what) {
                    // The download has started in the process of downloading
                    case DOWNLOAD_STARTED:
                        break;
                    // The download has completed
                    case DOWNLOAD_COMPLETE:
                        break;
                    // The decoding has started in the process of decoding
                    case DATA_PROCESS_STARTED:
                        break;
                    case TASK_COMPLETE:
                        if (task.getOnComplete() != null) {
                            JsonProcessResult jsonProcessResult = new JsonProcessResult(GlossaryDataManager.TASK_COMPLETE,
                                    task.getErrorTitle(),
                                    task.getErrorMessage());
                            task.getOnComplete().execute(jsonProcessResult);
                        }
                        // The task is returned to the pool only after the callback has run, so the
                        // callback still sees its error fields.
                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    case DOWNLOAD_FAILED:
                        if (task.getOnComplete() != null) {
                            JsonProcessResult jsonProcessResult = new JsonProcessResult(GlossaryDataManager.DOWNLOAD_FAILED,
                                    task.getErrorTitle(),
                                    task.getErrorMessage());
                            task.getOnComplete().execute(jsonProcessResult);
                        }
                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    case DATA_PROCESS_FAILED:
                        if (task.getOnComplete() != null) {
                            JsonProcessResult jsonProcessResult = new JsonProcessResult(GlossaryDataManager.DATA_PROCESS_FAILED,
                                    task.getErrorTitle(),
                                    task.getErrorMessage());
                            task.getOnComplete().execute(jsonProcessResult);
                        }
                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    case DATA_PROCESS_INVALID_DATA:
                        if (task.getOnComplete() != null) {
                            JsonProcessResult jsonProcessResult = new JsonProcessResult(GlossaryDataManager.DATA_PROCESS_INVALID_DATA,
                                    task.getErrorTitle(),
                                    task.getErrorMessage());
                            task.getOnComplete().execute(jsonProcessResult);
                        }
                        if (mManager.get() != null) {
                            mManager.get().recycleTask(task);
                        }
                        break;
                    default:
                        // Otherwise, calls the super method
                        super.handleMessage(inputMessage);
                }
            } catch (Exception e) {
                DLog.e(LOG_TAG, "Error processing message", e);
                FirebaseCrashlytics.getInstance().log("Error occurred in " + GlossaryDataManager.class.getName() + " processing a Message");
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    private boolean cancelled;

    /**
     * Returns an existing GlossaryDataTask if one can be queued from the pool. If a task can not be queued this method will create a new task
     *
     * @param context                    the context as needed to get the glossary
     * @param user                       the user for the glossary
     * @param idLevel                    the idLevel as needed to get the glossary
     * @param glossary                   the glossary
     * @param glossaryDataTaskOnComplete the instance of the listener calling back for the task once it has completed
     * @return Returns an existing or new GlossaryDataTask depending on availability in the Queue
     */
    private GlossaryDataTask configureTask(Context context,
                                           User user,
                                           String idLevel,
                                           String contentId,
                                           Glossary glossary,
                                           Command<JsonProcessResult> glossaryDataTaskOnComplete) {
        // Reads the static instance rather than this. Once destroy() has nulled it, this line
        // throws NullPointerException.
        GlossaryDataTask task = instance.glossaryDataTaskWorkQueue.poll();
        if (task == null) {
            task = new GlossaryDataTask();
        }
        // Every reuse passes through initializeTask. Pooled tasks are expected to have been reset
        // by recycle() beforehand.
        task.initializeTask(context, user, idLevel, contentId, glossary, glossaryDataTaskOnComplete);
        return task;
    }

    /**
     * Destroys this singleton
     */
    public static void destroy() {
        // The pool queue holds only idle, recycled tasks, so the loop below walks those, not tasks
        // currently running.
        synchronized (GlossaryDataManager.class) {
            if (instance != null) {
                // Instantiates a new array with a count corresponding to the number of active tasks
                int size = instance.glossaryDataTaskWorkQueue.size();
                GlossaryDataTask[] activeTasks = new GlossaryDataTask[size];

                // Populates the array with the task objects in the queue
                instance.glossaryDataTaskWorkQueue.toArray(activeTasks);

                // shutdownNow interrupts running workers and drops queued runnables. Dropped tasks
                // never report a state, so their callbacks never fire.
                instance.jsonDownloadThreadPool.shutdownNow();
                instance.jsonProcessingThreadPool.shutdownNow();

                // Iterates over the array of tasks
                for (int taskArrayIndex = 0; taskArrayIndex < size; taskArrayIndex++) {
                    // Gets the task's current thread
                    GlossaryDataTask downloadProgressTask = activeTasks[taskArrayIndex];
                    Thread moduleThread = downloadProgressTask.getCurrentThread();
                    if (moduleThread != null) {
                        moduleThread.interrupt();
                    } else {
                        // Recycling here puts the task back into the same queue that is cleared a
                        // few lines below, so it is discarded anyway.
                        instance.recycleTask(downloadProgressTask);
                    }
                }
                instance.glossaryDataTaskWorkQueue.clear();
                // Marks the old object so any caller still holding a reference gets null from
                // getGlossaryData. Nulling instance lets the next getInstance() build new pools.
                instance.cancelled = true;
                instance = null;

            }
        }
    }

    public static GlossaryDataManager getInstance() {
        synchronized (GlossaryDataManager.class) {
            if (instance == null) {
                instance = new GlossaryDataManager();
            }
            return instance;
        }
    }

    public static void init() {

        synchronized (GlossaryDataManager.class) {
            // Drops a manager that was cancelled but is still referenced, so init() always leaves
            // a usable instance.
            if (instance != null && instance.cancelled) {
                instance = null;
            }
            getInstance();
        }
    }


    /**
     * Creates a single static instance of GlossaryDataManager, sets the starting values for the core pool size, the maximum pool size,
     * and the thread keep-alive time
     */
    private GlossaryDataManager() {

        // Unbounded queues mean execute() never rejects work. Because of this, threads never grow
        // past the core size.
        BlockingQueue<Runnable> jsonDownloadWorkQueue = new LinkedBlockingQueue<>();

        BlockingQueue<Runnable> jsonProcessingWorkQueue = new LinkedBlockingQueue<>();

        glossaryDataTaskWorkQueue = new LinkedBlockingQueue<>();

        // Creates a thread pool manager for downloading Json files
        jsonDownloadThreadPool = new ThreadPoolExecutor(
                DOWNLOAD_POOL_SIZE,       // Initial pool size
                DOWNLOAD_POOL_SIZE,       // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                jsonDownloadWorkQueue);

        // Creates a thread pool manager for decoding Json files
        jsonProcessingThreadPool = new ThreadPoolExecutor(
                PROCESS_POOL_SIZE,        // Initial pool size
                PROCESS_POOL_SIZE,        // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                jsonProcessingWorkQueue);

        // The handler is created last and bound to the main looper, so every callback below runs
        // on the UI thread.
        cancelled = false;

        // Handler attached to the main looper
        mHandler = new GlossaryDataManagerHandler(this, Looper.getMainLooper());
    }


    public GlossaryDataTask getGlossaryData(Context context,
                                            User user,
                                            String idLevel,
                                            String contentId,
                                            Command<JsonProcessResult> glossaryDataTaskOnComplete) {
        // This locks on this instance, not on the class. destroy() and init() use the class lock,
        // so they are not serialized with this method.
        synchronized (GlossaryDataManager.this) {
            if (!cancelled) {
                Cursor cursor = GlossaryQueries.getGlossaryByLevelId(idLevel).executeQuery(context);
                GlossaryDataTask task;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        Glossary glossary = CursorUtil.extractGlossaryInfoFromCursor(cursor);

                        Calendar calTimestamp = Calendar.getInstance();
                        calTimestamp.setTime(glossary.getTimestamp());
                        // Example: a row stamped 10:00 counts as expired from 10:00 the next day.
                        // The boundary moment itself is treated as expired because the test below
                        // uses >=.
                        calTimestamp.add(Calendar.HOUR, 24); // Expire after 24 hr
                        Calendar now = Calendar.getInstance();
                        Log.d(LOG_TAG, now.getTime() + "(" + now.getTimeInMillis() + ")<=" + calTimestamp.getTime() + "(" + calTimestamp.getTimeInMillis() + ")");
                        if (now.getTimeInMillis() >= calTimestamp.getTimeInMillis()) {
                            // download and update
                            task = configureTask(context, user, idLevel, contentId, glossary, glossaryDataTaskOnComplete);
                            task.setGlossaryExpired(true);
                            instance.jsonDownloadThreadPool.execute(task.getJsonDownloadRunnable());
                        } else {
                            task = configureTask(context, user, idLevel, contentId, glossary, glossaryDataTaskOnComplete);
                            task.setJson(glossary.getJson());
                            task.setGlossaryExpired(false);
                            // The process runnable for a fresh cached copy goes to the download
                            // pool, not the processing pool. Fresh-cache work therefore shares the
                            // three download threads.
                            instance.jsonDownloadThreadPool.execute(task.getDataProcessRunnable());
                        }
                    } else {
                        // With no stored row, the task gets a null glossary and always downloads.
                        task = configureTask(context, user, idLevel, contentId, null, glossaryDataTaskOnComplete);
                        instance.jsonDownloadThreadPool.execute(task.getJsonDownloadRunnable());
                    }
                    // The cursor is closed only on the non-null path. If extraction or scheduling
                    // throws, it stays open.
                    cursor.close();
                } else {
                    // A null cursor is handled like an empty one: download with no glossary.
                    task = configureTask(context, user, idLevel, contentId, null, glossaryDataTaskOnComplete);
                    instance.jsonDownloadThreadPool.execute(task.getJsonDownloadRunnable());
                }
                return task;
            } else {
                // After destroy() has set cancelled, callers get null and no task is scheduled.
                return null;
            }
        }

    }

    /**
     * Called from task threads with progress or terminal states. DOWNLOAD_COMPLETE chains
     * processing onto the single processing thread, and every state is also posted to the main
     * thread.
     */
    public void handleState(GlossaryDataTask glossaryDataTask, int state) {
        if (state == DOWNLOAD_COMPLETE) {
            // Processes the downloaded Json
            jsonProcessingThreadPool.execute(glossaryDataTask.getDataProcessRunnable());
        }
        mHandler.obtainMessage(state, glossaryDataTask).sendToTarget();
    }

    /**
     * Recycles tasks by calling their internal recycle() method and then putting them back into the task queue
     *
     * @param downloadTask The task to recycle
     */
    public void recycleTask(GlossaryDataTask downloadTask) {
        // offer on an unbounded queue always succeeds, so the pool keeps every recycled task.
        downloadTask.recycle();
        glossaryDataTaskWorkQueue.offer(downloadTask);
    }

}
