/*
 * Runs bookmark synchronization as reusable tasks in two stages. The download stage runs on a
 * three-thread pool and the processing stage on a one-thread pool. handleState, given a task and a
 * state code, queues the processing stage on DOWNLOAD_COMPLETE and posts every state to a Handler
 * on the main looper. The Handler turns final states into a JsonProcessResult for the task's
 * completion command and then recycles the task into a queue that configureTask draws from before
 * creating a new task.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookmarkDataManager {

    private static final String LOG_TAG = BookmarkDataManager.class.getName();

    /**
     * State codes posted to the Handler. Negative values are failures. The Handler ignores 1, 3
     * and 6 and treats 7 and the negatives as final.
     */
    public static final int DOWNLOAD_STARTED = 1;
    public static final int DOWNLOAD_COMPLETE = 3;
    public static final int DOWNLOAD_FAILED = -1;
    public static final int DATA_PROCESS_STARTED = 6;
    public static final int TASK_COMPLETE = 7;
    public static final int DATA_PROCESS_FAILED = -2;
    public static final int DATA_PROCESS_INVALID_DATA = -3;
    public static final int DATA_PROCESS_MAX_TOKEN_REACHED = -4;


    /**
     * Core and maximum sizes are equal for both pools, so this keep-alive never shrinks them.
     */
    private final static int KEEP_ALIVE_TIME = 1;
    private final static TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static int PROCESS_POOL_SIZE = 1;
    private static int DOWNLOAD_POOL_SIZE = 3;

    private static BookmarkDataManager instance = null;

    /**
     * Recycled tasks waiting to be reused by configureTask. The queue is unbounded.
     */
    private final BlockingQueue<BookmarkDataTask> bookmarkDataTaskWorkQueue;

    private ThreadPoolExecutor jsonDownloadThreadPool;
    private ThreadPoolExecutor jsonProcessingThreadPool;
    private Handler mHandler;

    /**
     * When true, synchronizeBookmark returns null without starting a task.
     */
    private boolean cancelled;

    private BookmarkDataManager() {
        BlockingQueue<Runnable> downloadWorkQueue = new LinkedBlockingQueue<>();
        BlockingQueue<Runnable> processingWorkQueue = new LinkedBlockingQueue<>();

        bookmarkDataTaskWorkQueue = new LinkedBlockingQueue<>();
        jsonDownloadThreadPool = new ThreadPoolExecutor(DOWNLOAD_POOL_SIZE, DOWNLOAD_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, downloadWorkQueue);
        jsonProcessingThreadPool = new ThreadPoolExecutor(PROCESS_POOL_SIZE, PROCESS_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, processingWorkQueue);
        cancelled = false;

        // Bound to the main looper, so completion commands and recycling run on the main thread.
        mHandler = new BookmarkDataManagerHandler(this, Looper.getMainLooper());
    }

    public static BookmarkDataManager getInstance() {
        synchronized (BookmarkDataManager.class) {
            if (instance == null) {
                instance = new BookmarkDataManager();
            }
            return instance;
        }
    }

    public static class BookmarkDataManagerHandler extends Handler {
        /**
         * Held weakly so the handler does not keep the manager alive. If it has been collected,
         * finished tasks are not recycled.
         */
        private WeakReference<BookmarkDataManager> mManager;

        public BookmarkDataManagerHandler(BookmarkDataManager manager, Looper looper) {
            super(looper);
            mManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            try {
                // Every message is expected to carry a BookmarkDataTask. Any other object throws
                // ClassCastException, which the catch below logs and records.
                BookmarkDataTask downloadTask = (BookmarkDataTask)inputMessage.obj;

                // Each final case runs onComplete with a result built from the task's error title
                // and message, then recycles the task. Recycling comes after the callback so the
                // callback still reads the task's data.
                switch (inputMessage.what) {
                    case DOWNLOAD_STARTED:
                    case DOWNLOAD_COMPLETE:
                    case DATA_PROCESS_STARTED:
                        return;
                    case DATA_PROCESS_MAX_TOKEN_REACHED: {
                        if(downloadTask.getOnComplete() != null) {
                            JsonProcessResult result = new JsonProcessResult(DATA_PROCESS_MAX_TOKEN_REACHED, downloadTask.getErrorTitle(), downloadTask.getErrorMessage());
                            downloadTask.getOnComplete().execute(result);
                        }
                        if(mManager.get() != null) {
                            mManager.get().recycleTask(downloadTask);
                        }
                        return;
                    }
                    // Codes not listed fall through to Handler's default handling.
                    default: {
                        super.handleMessage(inputMessage);
                        return;
                    }
                    case DATA_PROCESS_FAILED: {
                        if(downloadTask.getOnComplete() != null) {
                            JsonProcessResult result = new JsonProcessResult(DATA_PROCESS_FAILED, downloadTask.getErrorTitle(), downloadTask.getErrorMessage());
                            downloadTask.getOnComplete().execute(result);
                        }
                        if(mManager.get() != null) {
                            mManager.get().recycleTask(downloadTask);
                        }
                        return;
                    }
                    case DATA_PROCESS_INVALID_DATA: {
                        if(downloadTask.getOnComplete() != null) {
                            JsonProcessResult result = new JsonProcessResult(DATA_PROCESS_INVALID_DATA, downloadTask.getErrorTitle(), downloadTask.getErrorMessage());
                            downloadTask.getOnComplete().execute(result);
                        }
                        if(mManager.get() != null) {
                            mManager.get().recycleTask(downloadTask);
                        }
                        return;
                    }
                    case DOWNLOAD_FAILED: {
                        if(downloadTask.getOnComplete() != null) {
                            JsonProcessResult result = new JsonProcessResult(DOWNLOAD_FAILED, downloadTask.getErrorTitle(), downloadTask.getErrorMessage());
                            downloadTask.getOnComplete().execute(result);
                        }
                        if(mManager.get() != null) {
                            mManager.get().recycleTask(downloadTask);
                        }
                        return;
                    }
                    case TASK_COMPLETE: {
                        if(downloadTask.getOnComplete() != null) {
                            JsonProcessResult result = new JsonProcessResult(TASK_COMPLETE, downloadTask.getErrorTitle(), downloadTask.getErrorMessage());
                            downloadTask.getOnComplete().execute(result);
                        }
                        if(mManager.get() != null) {
                            mManager.get().recycleTask(downloadTask);
                        }
                        return;
                    }
                }
            } catch (Exception ex) {
                DLog.e(LOG_TAG, "Error processing message", ex);
                FirebaseCrashlytics.getInstance().log("Error occurred in " + BookmarkDataManager.class.getName() + " processing a Message");
                FirebaseCrashlytics.getInstance().recordException(ex);
            }


        }

    }

    /**
     * Returns null once cancelled. Otherwise it configures a task, reused when one is waiting, and
     * starts its download stage. The returned task is recycled and may be reused after its final
     * message is handled.
     */
    public BookmarkDataTask synchronizeBookmark(Context context, User user, String bookmarkId, Command<JsonProcessResult> onComplete) {
        synchronized (this) {
            if (cancelled) {
                return null;
            }

            BookmarkDataTask downloadTask = configureTask(context, user, bookmarkId, onComplete);
            BookmarkDataManager.instance.jsonDownloadThreadPool.execute(downloadTask.getJsonDownloadRunnable());
            return downloadTask;
        }
    }

    /**
     * On DOWNLOAD_COMPLETE the processing stage is queued on the single processing thread, so
     * downloaded data is processed one task at a time. Every state, this one included, is then
     * posted to the Handler.
     */
    public void handleState(BookmarkDataTask downloadTask, int state) {
        switch (state) {
            case DOWNLOAD_COMPLETE:
                BookmarkDataManager.instance.jsonProcessingThreadPool.execute(downloadTask.getDataProcessRunnable());
                break;
            default:
                break;
        }

        // Creates a message for a Handler
        Message completeMessage =
                mHandler.obtainMessage(state, downloadTask);
        completeMessage.sendToTarget();
    }

    private BookmarkDataTask configureTask(Context context, User user, String bookmarkId, Command<JsonProcessResult> onComplete) {
        // poll returns null when no recycled task is waiting, and then a new task is created.
        BookmarkDataTask downloadTask = BookmarkDataManager.instance.bookmarkDataTaskWorkQueue.poll();
        if(downloadTask == null) {
            downloadTask = new BookmarkDataTask();
        }
        downloadTask.initializeTask(context, user, bookmarkId, onComplete);
        return downloadTask;
    }

    /**
     * Clears the task and makes it available to configureTask. The Handler calls this after each
     * final state.
     */
    public void recycleTask(BookmarkDataTask downloadTask) {
        downloadTask.recycle();
        BookmarkDataManager.instance.bookmarkDataTaskWorkQueue.offer(downloadTask);
    }
}
