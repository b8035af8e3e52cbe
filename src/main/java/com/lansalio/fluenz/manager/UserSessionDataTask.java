/*
 * Holds the state of one session request and acts as the callback target for both its download and
 * processing runnables. Those runnables are created once per task and kept when the task is
 * recycled. initializeTask resets the request inputs and builds the request URL from a string
 * resource template chosen by PROCESS_TYPE. handleDownloadState and handleProcessState, reached
 * through the two runnable interfaces, translate raw codes into UserSessionDataManager constants
 * and forward them to the manager, which posts them to the main thread. recycle clears the request
 * fields so the manager can hand the task to a later request.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;
import android.util.Log;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.manager.runnable.JsonDownloadRunnable;
import com.lansalio.fluenz.manager.runnable.UserDataJsonProcessRunnable;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * This task downloads and processes the user session data for login, logout,
 * single sign-on and session invalidation requests.
 */
public class UserSessionDataTask implements
        UserDataJsonProcessRunnable.TaskJsonProcessMethods,
        JsonDownloadRunnable.TaskJsonDownloadMethods {

    private static final String LOG_TAG = UserSessionDataTask.class.getName();

    private User user;
    private String url;
    private String json;
    private Context context;
    private Command<JsonProcessResult> onComplete;
    private PROCESS_TYPE mProcessType;
    /**
     * Set by cancel, cleared by initializeTask, and exposed to the runnables through isCancelled.
     */
    private boolean cancelled;
    /**
     * Filled through the setters during a request and cleared by recycle. The manager's handler
     * copies errorMessage and errorTitle into the JsonProcessResult.
     */
    private String errorMessage;
    private String errorTitle;

    /**
     * Selects the URL template in initializeTask and answers the is...Process queries. It is null
     * after recycle, so all four queries then return false.
     */
    public enum PROCESS_TYPE {
        LOGIN,
        LOGOUT,
        SSO,
        INVALIDATE
    }

    /*
     * Fields containing references to the two runnable objects that handle downloading and
     * processing of the JSON content.
     */
    private Runnable mDownloadRunnable;
    private Runnable mProcessRunnable;
    /**
     * Thread currently running a stage of this task, recorded through setDownloadThread or
     * setProcessThread and cleared by recycle. cancel and the manager's destroy interrupt it.
     */
    private Thread mCurrentThread;

    /**
     * Each task owns exactly one runnable of each kind, created here and kept across recycling.
     */
    public UserSessionDataTask() {
        mDownloadRunnable = new JsonDownloadRunnable(this);
        mProcessRunnable = new UserDataJsonProcessRunnable(this);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public User getUser() {
        return user;
    }

    /**
     * Always true, and getPostParams always returns null, so every request from this task is
     * described as a GET with no post parameters.
     */
    @Override
    public boolean isGet() {
        return true;
    }

    @Override
    public HashMap<String, String> getPostParams() {
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Overrides the URL built by initializeTask; the next initializeTask overwrites it again.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getJson() {
        return json;
    }

    @Override
    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Initialize the UserSessionDataTask object and build the request URL for the given process type.
     *
     * @param context    context used to build the request
     * @param user       user whose session data is handled
     * @param onComplete callback run when the task ends; a no-op is used when null
     * @param type       kind of request to perform
     */
    public void initializeTask(Context context, User user, Command<JsonProcessResult> onComplete, PROCESS_TYPE type) {
        String domain;
        String seed;
        String username;
        String password;

        this.user = user;
        // Only the application context is stored. The resource lookups below use the context
        // argument directly.
        this.context = context.getApplicationContext();
        this.cancelled = false;
        // A null onComplete becomes a no-op Command, so the handler's null checks matter only
        // after recycle has cleared the field.
        this.onComplete = onComplete != null ? onComplete : new Command<JsonProcessResult>() {
            @Override
            public void execute(JsonProcessResult obj) {

            }
        };
        mProcessType = type;

        // mProcessType must not be null, since switching on a null enum throws
        // NullPointerException before any URL is built.
        switch (mProcessType) {
            // LOGIN and INVALIDATE fill their templates with the same arguments, in the same
            // order: encoded username, encoded password, a new random seed and the device density
            // type.
            case LOGIN:
                domain = DApplication.getInstance().getFluenzDomain();
                seed = this.generateSeed();
                username = user.getUsername();
                password = user.getPassword();

                // Encoding keeps characters such as & or = in a credential from being read as URL
                // separators; for example, a&b becomes a%26b. A null credential skips encoding and
                // reaches String.format as null.
                if (username != null)
                    username = this.encodeString(username);

                if (password != null)
                    password = this.encodeString(password);

                // The domain is joined to the template before formatting, so it becomes part of
                // the format string and must contain no % characters.
                this.url = String.format(domain + context.getString(R.string.fluenz_url_login),
                        username,
                        password,
                        seed,
                        ViewUtil.getDeviceDensityType(context));
                break;
            // SSO and LOGOUT send the user's id and token instead of credentials, with no seed,
            // and these values are not URL-encoded.
            case SSO:
                domain = DApplication.getInstance().getFluenzDomain();

                this.url = String.format(
                        domain + context.getString(R.string.fluenz_url_sso_validate),
                        user.getId(),
                        user.getToken(),
                        ViewUtil.getDeviceDensityType(context));

                break;
            case LOGOUT:
                domain = DApplication.getInstance().getFluenzDomain();

                this.url = String.format(
                        domain + context.getString(R.string.fluenz_url_logout),
                        user.getId(),
                        user.getToken(),
                        ViewUtil.getDeviceDensityType(context));

                break;
            case INVALIDATE:
                domain = DApplication.getInstance().getFluenzDomain();
                seed = this.generateSeed();
                username = user.getUsername();
                password = user.getPassword();

                if (username != null)
                    username = this.encodeString(username);

                if (password != null)
                    password = this.encodeString(password);

                this.url = String.format(
                        domain + context.getString(R.string.fluenz_url_invalidate_sessions),
                        username,
                        password,
                        seed,
                        ViewUtil.getDeviceDensityType(context));

                break;
        }

        // The URL carries credentials or tokens, so it is not logged
        Log.d(LOG_TAG, "Connecting to server");
    }

    /**
     * Clears the request inputs, the error text and the thread reference. url, cancelled and the
     * two runnables are left as they are, and initializeTask overwrites url and cancelled later.
     */
    public void recycle() {
        this.user = null;
        this.json = null;
        this.context = null;
        this.onComplete = null;
        this.mProcessType = null;

        this.errorMessage = null;
        this.errorTitle = null;

        // Goes through setCurrentThread, so the clear takes the same lock as getCurrentThread.
        this.setCurrentThread(null);
    }

    /**
     * Uses form-style URL encoding, so a space becomes +. Every Java platform must support UTF-8,
     * so the fallback that sends the raw string and reports the error is not expected to run.
     */
    private String encodeString(String rawString) {
        String encodedString;

        try {
            encodedString = URLEncoder.encode(rawString, "utf-8");
        } catch (UnsupportedEncodingException ue) {
            encodedString = rawString;

            DLog.e(LOG_TAG, "An error occurred trying to encode a URL Parameter");
            FirebaseCrashlytics.getInstance().log("An error occurred trying to encode a URL Parameter");
            FirebaseCrashlytics.getInstance().recordException(ue);
        }

        return encodedString;
    }

    /**
     * Generates a random alphanumeric seed sent with the request
     *
     * @return the generated seed
     */
    private String generateSeed() {
        // Produces 32 characters drawn from letters and digits, a new value for each LOGIN or
        // INVALIDATE request.
        return RandomStringUtils.randomAlphanumeric(32);
    }

    /**
     * Forwards each translated state to the current singleton manager, which queues processing or
     * posts the state to the main thread.
     */
    public void handleState(int state) {
        /*
         * Passes the state on to the manager.
         */
        UserSessionDataManager.getInstance().handleState(this, state);
    }

    /**
     * The following methods tell which service call this task performs
     */
    @Override
    public boolean isLoginProcess() {
        return this.mProcessType == PROCESS_TYPE.LOGIN;
    }

    @Override
    public boolean isLogoutProcess() {
        return this.mProcessType == PROCESS_TYPE.LOGOUT;
    }

    @Override
    public boolean isSingleSignOnProcess() {
        return this.mProcessType == PROCESS_TYPE.SSO;
    }

    @Override
    public boolean isInvalidateSessionsProcess() {
        return this.mProcessType == PROCESS_TYPE.INVALIDATE;
    }

    /**
     * Stores the thread running the download
     */
    @Override
    public void setDownloadThread(Thread downloadThread) {
        // The download and process stages record their thread in the same field, so only the most
        // recent stage's thread is kept.
        setCurrentThread(downloadThread);
    }

    @Override
    public void handleProcessState(int state) {
        int outState;

        // Raw processing codes differ from the manager constants. For example, raw -1 becomes
        // DATA_PROCESS_FAILED (-2) and raw -3 becomes DATA_PROCESS_MAX_TOKEN_REACHED (-4), while
        // -50 maps to MAINTENANCE_MODE, which is also -50.
        switch (state) {
            case 1:
                // In this case, the processing of the JSON content succeeded
                outState = UserSessionDataManager.TASK_COMPLETE;
                break;
            case -1:
                outState = UserSessionDataManager.DATA_PROCESS_FAILED;
                break;
            case -2:
                outState = UserSessionDataManager.DATA_PROCESS_INVALID_DATA;
                break;
            case -3:
                outState = UserSessionDataManager.DATA_PROCESS_MAX_TOKEN_REACHED;
                break;
            case -4:
                outState = UserSessionDataManager.DATA_PROCESS_APP_VERSION_OUTDATED;
                break;
            case -50: {
                outState = UserSessionDataManager.MAINTENANCE_MODE;
                break;
            }
            // Any unlisted code, such as 0, is reported as DATA_PROCESS_STARTED, which the handler
            // ignores.
            default:
                outState = UserSessionDataManager.DATA_PROCESS_STARTED;
                break;
        }

        this.handleState(outState);
    }

    @Override
    public void handleDownloadState(int state) {
        int outState;

        // Raw 1 becomes DOWNLOAD_COMPLETE (3), which makes the manager queue processing. Raw -1
        // becomes DOWNLOAD_FAILED (-1). Any other value reports DOWNLOAD_STARTED (1), which the
        // handler ignores.
        switch (state) {
            case 1:
                outState = UserSessionDataManager.DOWNLOAD_COMPLETE;
                break;
            case -1:
                outState = UserSessionDataManager.DOWNLOAD_FAILED;
                break;
            default:
                outState = UserSessionDataManager.DOWNLOAD_STARTED;
                break;
        }

        this.handleState(outState);
    }

    /**
     * Returns the one download runnable created in the constructor, the same object across
     * recycles; getDataProcessRunnable does likewise for processing.
     */
    public Runnable getJsonDownloadRunnable() {
        return mDownloadRunnable;
    }

    public Runnable getDataProcessRunnable() {
        return mProcessRunnable;
    }

    /**
     * Cancels all Threads running this task
     */
    public void cancel() {
        // Sets the flag that the runnables read through isCancelled, then interrupts and forgets
        // any recorded thread. With no recorded thread, only the flag changes.
        synchronized (this) {
            this.cancelled = true;

            if (mCurrentThread != null) {
                mCurrentThread.interrupt();
                mCurrentThread = null;
            }
        }
    }

    /**
     * Returns the Thread currently running this task
     *
     * @return The Thread currently running this task, or null.
     */
    public Thread getCurrentThread() {
        // Locks the manager singleton; calling getInstance here creates a manager if none exists.
        synchronized (UserSessionDataManager.getInstance()) {
            return mCurrentThread;
        }
    }

    /**
     * Sets the identifier for the current Thread. This is synchronized
     * on the manager instance, as is getCurrentThread()
     *
     * @param thread the Thread running this task
     */
    public void setCurrentThread(Thread thread) {
        synchronized (UserSessionDataManager.getInstance()) {
            mCurrentThread = thread;
        }
    }

    /**
     * Null only after recycle, because initializeTask always installs a command.
     */
    public Command<JsonProcessResult> getOnComplete() {
        return onComplete;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    @Override
    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    @Override
    public void setProcessThread(Thread thread) {
        setCurrentThread(thread);
    }

    @Override
    public boolean isCancelled() {
        // Reflects cancel calls since the last initializeTask, not the manager's own cancelled
        // state.
        return this.cancelled;
    }
}
