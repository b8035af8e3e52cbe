/*
 * Holds the state of one bookmark request and connects its two runnables to BookmarkDataManager.
 * The constructor builds a JSON download runnable and a JSON process runnable around this object,
 * and both read and write the task through its interface methods. initializeTask fills in the
 * context, completion callback and GET URL that the runnables then use. Each runnable reports a
 * numeric state, which this class maps to an overall state and forwards to
 * BookmarkDataManager.handleState. recycle clears the per-request fields so the same object can be
 * initialized again.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.manager.runnable.BookmarkJsonProcessRunnable;
import com.lansalio.fluenz.manager.runnable.JsonDownloadRunnable;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.ViewUtil;

import java.util.HashMap;

public class BookmarkDataTask implements BookmarkJsonProcessRunnable.TaskJsonProcessMethods,
        JsonDownloadRunnable.TaskJsonDownloadMethods {

    // Interface commands
    private Command<JsonProcessResult> onComplete;
    private String url;
    private String json;
    private String errorTitle;
    private String errorMessage;

    // Task context
    private Context context;
    /**
     * Read through isCancelled; initializeTask resets it to false for each new request.
     */
    private boolean cancelled;
    private PROCESS_TYPE mProcessType;

    private Runnable mDownloadRunnable;
    private Runnable mProcessRunnable;
    /**
     * Thread running the download or process runnable, written only through setCurrentThread under
     * the manager's lock.
     */
    private Thread mCurrentThread;

    public enum PROCESS_TYPE {
        SET_BOOKMARK
    }

    @Override
    public Context getContext() {
        return context;
    }

    public BookmarkDataTask() {
        mDownloadRunnable = new JsonDownloadRunnable(this);
        mProcessRunnable = new BookmarkJsonProcessRunnable(this);
    }

    public Runnable getDataProcessRunnable() {
        return mProcessRunnable;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    @Override
    public String getJson() {
        return json;
    }

    public Runnable getJsonDownloadRunnable() {
        return mDownloadRunnable;
    }

    public Command<JsonProcessResult> getOnComplete() {
        return onComplete;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void handleDownloadState(int state) {
        int outState;

        // Converts the download state to the overall state
        switch (state) {
            case 1:
                // If Download completed, set up processing state and start processing
                outState = 3;
                break;
            case -1:
                // If download has failed, handle failure in Data Manager
                outState = -1;
                break;
            default:
                // Otherwise, a download is in progress, so set to this state
                outState = 1;
                break;
        }
        handleState(outState);
    }

    @Override
    public void handleProcessState(int state) {
        int outState;

        // Converts the process state to the overall state
        switch (state) {
            case 1:
                outState = 7;
                break;
            case -1:
                outState = -2;
                break;
            case -2:
                outState = -3;
                break;
            case -3:
                outState = -4;
                break;
            default:
                outState = 6;
                break;
        }
        handleState(outState);
    }

    public void handleState(int state) {
        BookmarkDataManager.getInstance().handleState(this, state);
    }

    public void initializeTask(Context interfaceContext, User user, String materialId, Command<JsonProcessResult>
            onProcessComplete) {
        // Keeps only the application context, so a task kept for reuse does not hold on to the
        // caller's context.
        context = interfaceContext.getApplicationContext();
        cancelled = false;
        // A null callback is replaced by a no-op, so getOnComplete returns a callable command
        // after initialization.
        if (onProcessComplete == null) {
            onComplete = new Command<JsonProcessResult>() {
                @Override
                public void execute(JsonProcessResult arg) {

                }
            };
        } else onComplete = onProcessComplete;

        // The type is always SET_BOOKMARK here, so the switch always builds the bookmark URL.
        mProcessType = PROCESS_TYPE.SET_BOOKMARK;

        switch (mProcessType) {
            case SET_BOOKMARK: {
                // The format string is the domain joined to the resource pattern, and its
                // placeholders must take the six arguments in this order: user id, token, material
                // id, density type, device name and device UUID.
                url = String.format(
                        DApplication.getInstance().getFluenzDomain() + interfaceContext.getString(R.string
                                .fluenz_url_set_bookmark),
                        user.getId(),
                        user.getToken(),
                        materialId,
                        ViewUtil.getDeviceDensityType(interfaceContext),
                        DApplication.getDeviceName(),
                        DApplication.getInstance().getDeviceUUID()
                        );
                DLog.d("TRACK", "setBookmark: " + url);
            }
            break;
            default:
                break;
        }

    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Clears the response, context, callback, type and thread between uses; url is not cleared but
     * is overwritten by the next initializeTask.
     */
    public void recycle() {
        json = null;
        context = null;
        onComplete = null;
        mProcessType = null;
        setCurrentThread(null);
    }

    public void setCurrentThread(Thread thread) {
        // Locks on the BookmarkDataManager singleton, so this write is serialized with any other
        // code holding that monitor.
        synchronized (BookmarkDataManager.getInstance()) {
            mCurrentThread = thread;
        }
    }

    @Override
    public void setDownloadThread(Thread currentThread) {
        setCurrentThread(currentThread);
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public void setProcessThread(Thread thread) {
        setCurrentThread(thread);
    }

    @Override
    public HashMap<String, String> getPostParams() {
        return null;
    }

    @Override
    public boolean isGet() {
        return true;
    }

}
