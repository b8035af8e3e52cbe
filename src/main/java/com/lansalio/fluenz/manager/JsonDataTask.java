/*
 * Holds the state that one JSON request carries across its threads. initialize resets it, then the
 * download runnable and the processing runnable read and write it through the getters and setters.
 * Each runnable's own states are renumbered into one task-level sequence for handleState. The
 * working thread is kept under the manager's lock, and recycle drops the reply, context and
 * callback once a run ends.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.manager.runnable.JsonDownloadRunnable;
import com.lansalio.fluenz.util.JsonProcessResult;

import java.util.HashMap;

/**
 * What the JSON tasks share, as BookmarkDataTask does it: a GET download of one URL, then a
 * processing runnable over the reply, with each state handed to the task's manager. Subclasses give
 * the URL, the processing runnable and the manager.
 */
public abstract class JsonDataTask implements JsonDownloadRunnable.TaskJsonDownloadMethods {

    private Command<JsonProcessResult> onComplete;
    protected String url;
    private String json;
    private String errorTitle;
    private String errorMessage;
    private Context context;
    private boolean cancelled;
    /**
     * Created once per task and reused across runs; only the processing runnable is supplied later
     * by the subclass.
     */
    private final Runnable downloadRunnable;
    private Runnable processRunnable;
    /**
     * Read and written only under getManager()'s lock, since the download and processing threads
     * set it while getCurrentThread reads it.
     */
    private Thread currentThread;

    protected JsonDataTask() {
        downloadRunnable = new JsonDownloadRunnable(this);
    }

    protected void setDataProcessRunnable(Runnable runnable) {
        processRunnable = runnable;
    }

    /** The manager that hears each state; also the lock for the current thread. */
    protected abstract Object getManager();

    protected abstract void handleState(int state);

    /** A null callback becomes a no-op, so the result can always be delivered. */
    protected void initialize(Context interfaceContext, Command<JsonProcessResult> onProcessComplete) {
        // The application context is kept rather than the caller's, so a task that outlives its
        // screen does not hold on to that screen.
        context = interfaceContext.getApplicationContext();
        // Reset so a recycled task does not carry over the previous run's cancellation or error
        // texts.
        cancelled = false;
        errorTitle = null;
        errorMessage = null;
        onComplete = onProcessComplete != null ? onProcessComplete : new Command<JsonProcessResult>() {
            @Override
            public void execute(JsonProcessResult arg) {
            }
        };
    }

    /** Download 1 (done) goes on as 3, -1 stays -1, anything else is 1 (in progress). */
    @Override
    public void handleDownloadState(int state) {
        // For example, download 0 (started) becomes task state 1 and download 1 (completed)
        // becomes 3; state 2 never comes out of this mapping.
        handleState(state == 1 ? 3 : state == -1 ? -1 : 1);
    }

    /** Processing 1 is 7 (complete); the failures -1, -2 are -2, -3; maintenance stays -50; anything else is 6. */
    public void handleProcessState(int state) {
        switch (state) {
            case 1:
                handleState(7);
                break;
            case -1:
                handleState(-2);
                break;
            case -2:
                handleState(-3);
                break;
            case -50:
                handleState(-50);
                break;
            default:
                handleState(6);
                break;
        }
    }

    public Context getContext() {
        return context;
    }

    public Runnable getDataProcessRunnable() {
        return processRunnable;
    }

    public Runnable getJsonDownloadRunnable() {
        return downloadRunnable;
    }

    public Command<JsonProcessResult> getOnComplete() {
        return onComplete;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getJson() {
        return json;
    }

    @Override
    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Thread getCurrentThread() {
        // Each subclass picks the lock through getManager, so all tasks of one manager share it.
        synchronized (getManager()) {
            return currentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized (getManager()) {
            currentThread = thread;
        }
    }

    @Override
    public void setDownloadThread(Thread thread) {
        setCurrentThread(thread);
    }

    public void setProcessThread(Thread thread) {
        setCurrentThread(thread);
    }

    @Override
    public HashMap<String, String> getPostParams() {
        // Null: there are no parameters, which matches isGet returning true.
        return null;
    }

    /** Always a GET: JsonDownloadRunnable's POST path does not wait for its reply. */
    @Override
    public boolean isGet() {
        return true;
    }

    /**
     * Clears the reply, context, callback and thread but keeps url, the error texts and the cancel
     * flag. getOnComplete returns null afterwards, so read the callback before calling this.
     */
    public void recycle() {
        json = null;
        context = null;
        onComplete = null;
        setCurrentThread(null);
    }
}
