/*
 * Collects exercise answers in memory, keyed by user id and then by time of answer, keeps them in
 * a JSON file in app storage, and sends them to the server in batches. Adding an answer schedules
 * a send after a configured delay when none is pending; the send copies the current user's answers
 * into a task run on a single download thread, with processing then queued on a single processing
 * thread. Tasks report states through handleState to a main-looper handler. On success it removes
 * the sent answers and rewrites the file, and on a download or processing failure it schedules
 * another send. The scheduledSendUserProgress flag keeps one batch pending at a time, and destroy
 * saves what is left so the constructor can reload and send it at once.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansalio.android.commons.FilesystemUtil;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.parser.ExerciseAnswersParser;
import com.lansalio.fluenz.parser.FluenzExerciseProgressParser;
import com.lansalio.fluenz.parser.UsersProgressParser;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the user answers in memory and sends them to the server after a configured interval.
 * The pending answers are saved in a file, so answers left unsent
 * can be sent again the next time the manager is created.
 */
public class UserProgressManager {

    private static final String LOG_TAG = UserProgressManager.class.getCanonicalName();
    /**
     * Delay in seconds for scheduled sends, read from resources at the end of the constructor; it
     * is static, so every instance shares it.
     */
    private static int SEND_PROGRESS_INTERVAL_EXECUTION;

    /**
     * In-memory store of unsent answers for all users; it is also the lock for reads and writes of
     * those answers and for writing the file.
     */
    private final UsersProgressParser usersProgressParser = new UsersProgressParser();
    /**
     * True from scheduling a send until its task is recycled; while true, new answers are stored
     * but do not schedule another send.
     */
    private boolean scheduledSendUserProgress = false;

    private static UserProgressManager instance;

    /**
     * ScheduledThreadPoolExecutor keeps a fixed core size, so each pool runs one thread and
     * scheduled sends run one after another.
     */
    private ScheduledThreadPoolExecutor jsonDownloadThreadPool;
    private ScheduledThreadPoolExecutor jsonProcessingThreadPool;

    /**
     * Relative to the app files directory; written by persistUserExerciseProgress and read by the
     * constructor.
     */
    private final static String USER_PROGRESS_FILE_NAME = "user_progress.json";

    private static int PROCESS_POOL_SIZE = 1;

    private static int DOWNLOAD_POOL_SIZE = 1;

    /**
     * Recycled tasks waiting for reuse by configureTask.
     */
    private final BlockingQueue<UserProgressDataTask> userProgressDataTaskWorkQueue;

    /**
     * Set by destroy; once true, sendUserProgress returns null.
     */
    private boolean cancelled;

    public static final int DOWNLOAD_FAILED = -1;
    public static final int DOWNLOAD_STARTED = 1;
    public static final int DOWNLOAD_COMPLETE = 3;
    public static final int DATA_PROCESS_INVALID_DATA = -3;
    public static final int DATA_PROCESS_FAILED = -2;
    public static final int DATA_PROCESS_STARTED = 6;
    public static final int DATA_PROCESS_MAX_TOKEN_REACHED = -4;
    public static final int TASK_COMPLETE = 7;

    private Handler mHandler;

    private UserProgressManager(Context context) {
        scheduledSendUserProgress = false;
        userProgressDataTaskWorkQueue = new LinkedBlockingQueue<>();

        jsonDownloadThreadPool = new ScheduledThreadPoolExecutor(DOWNLOAD_POOL_SIZE);
        jsonProcessingThreadPool = new ScheduledThreadPoolExecutor(PROCESS_POOL_SIZE);

        cancelled = false;

        mHandler = new UserProgressManagerHandler(this, Looper.getMainLooper());

        // Recover the previously unsent answers (if exits)
        try {
            // A null result means there is no saved file and nothing to resend. Decoding uses the
            // platform default charset, matching the getBytes call that writes the file.
            byte[] readBytes = FilesystemUtil.getFileBytes(context, context.getFilesDir().toString(), USER_PROGRESS_FILE_NAME);
            if(readBytes != null) {
                String userProgressString = new String(readBytes);
                // Only the per-user answer map is taken from the parsed object. Any failure here,
                // including bad JSON, is logged and reported, and the manager starts without
                // restored answers.
                usersProgressParser.setExerciseAnswers(new Gson().fromJson(userProgressString, UsersProgressParser.class).getExerciseAnswers());
                // Send them at the beginning
                sendUserProgressImmediately(context);
            }
        }catch (Exception e){
            DLog.e(LOG_TAG, "An error Occurred trying to read the User Progress File (" +USER_PROGRESS_FILE_NAME+")", e);
            FirebaseCrashlytics.getInstance().log("An error Occurred trying to read the User Progress File (" +USER_PROGRESS_FILE_NAME+")");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Read after the restore, so the startup send uses a zero delay and only later sends use
        // this interval.
        SEND_PROGRESS_INTERVAL_EXECUTION = context.getResources().getInteger(R.integer.progress_interval_execution);
    }

    /**
     * The task gets the map from the snapshot parser and no completion callback.
     */
    private UserProgressDataTask configureTask(Context context, User user, ExerciseAnswersParser exerciseAnswersParser){
        UserProgressDataTask task = userProgressDataTaskWorkQueue.poll();
        if (null == task) task = new UserProgressDataTask();
        task.initializeTask(context, user, exerciseAnswersParser.getExerciseAnswers(), null);
        return task;
    }

    /**
     * Besides stopping the pools and handling recycled tasks, it writes all unsent answers to the
     * file before clearing them from memory, so a later constructor can reload and send them.
     */
    public static void destroy(Context context){
        synchronized (UserProgressManager.class) {
            if(instance != null){
                int size = instance.userProgressDataTaskWorkQueue.size();
                UserProgressDataTask[] taskArray = new UserProgressDataTask[size];
                instance.userProgressDataTaskWorkQueue.toArray(taskArray);

                instance.jsonDownloadThreadPool.shutdownNow();
                instance.jsonProcessingThreadPool.shutdownNow();

                for(int i = 0; i < size; i++){
                    UserProgressDataTask task = taskArray[i];
                    Thread t = task.getCurrentThread();
                    if(t != null){
                        t.interrupt();
                    }else{
                        instance.recycleTask(task);
                    }
                }

                instance.userProgressDataTaskWorkQueue.clear();
                instance.cancelled = true;

                instance.persistUserExerciseProgress(context);
                instance.usersProgressParser.getExerciseAnswers().clear();
                instance.scheduledSendUserProgress = false;

                instance = null;
            }
        }
    }

    /**
     * The context is used only when the singleton is first created, to restore saved answers and
     * read the send interval.
     */
    public static UserProgressManager getInstance(Context context){
        synchronized (UserProgressManager.class) {
            if(instance == null){
                instance = new UserProgressManager(context);
            }
            return instance;
        }
    }

    /**
     * Drops a cancelled instance and makes sure a usable one exists.
     */
    public static void init(Context context) {
        synchronized (UserProgressManager.class) {
            if(null != instance && instance.cancelled){
                instance = null;
            }
            UserProgressManager.getInstance(context);
        }
    }

    /**
     * Stores an exercise answer in memory under the current user's id
     * and schedules sending it if no send is pending.
     */
    public void addUserExerciseProgress(Context context, String idExercise, String idAnswer, String result){
        // Answers are keyed first by the current user's id and then by the current time in milliseconds.
        // Two answers stored in the same millisecond under one key overwrite each other.
        synchronized (this) {
            // The user is read from Preferences at call time, so the answer is filed under whoever
            // is logged in then.
            final String idUser = Preferences.getInstance(context).getUserInfo().getId().toString();
            synchronized (usersProgressParser) {
                // The first answer for a user creates that user's map.
                ExerciseAnswersParser exerciseAnswersParser = usersProgressParser.getExerciseAnswers().get(idUser);
                if (exerciseAnswersParser == null) {
                    exerciseAnswersParser = new ExerciseAnswersParser();
                    usersProgressParser.getExerciseAnswers().put(idUser, exerciseAnswersParser);
                }
                final FluenzExerciseProgressParser fluenzExerciseProgressParser = new FluenzExerciseProgressParser();
                fluenzExerciseProgressParser.setId(idAnswer);
                fluenzExerciseProgressParser.setResult(result);
                exerciseAnswersParser.getExerciseAnswers().put(System.currentTimeMillis(), fluenzExerciseProgressParser);
            }

            // A send copies the answers when it is scheduled, so answers added while one is
            // pending are not in it. They stay in memory and go out in a later send, such as the
            // one scheduled by the next add after the pending task is recycled.
            if(!scheduledSendUserProgress) {
                sendUserProgress(context);
            }
        }
    }

    /**
     * Saves the pending progress of all users in the user progress file.
     */
    private void persistUserExerciseProgress(Context context){

        // Serializes the whole store, covering every user, under its lock, so the saved snapshot
        // does not mix in answers added during the write. A failed save is logged and reported and
        // leaves the in-memory answers as they were.
        synchronized (usersProgressParser) {
            final String userProgressString = new Gson().toJson(usersProgressParser);
            try {
                FilesystemUtil.saveFile(context, context.getFilesDir().toString(), USER_PROGRESS_FILE_NAME, userProgressString.getBytes());
            }catch (Exception e){
                DLog.e(LOG_TAG, "persistUserExerciseProgress - An error Occurred trying to save the User Progress File (" + USER_PROGRESS_FILE_NAME + ")", e);
                FirebaseCrashlytics.getInstance().log("An error Occurred trying to save the User Progress File (" + USER_PROGRESS_FILE_NAME + ")");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Bring a copy of the ExerciseAnswersParser (HashMap<Long (Date), FluenzExerciseProgressParser>)
     * with the pending progress of the current user.
     *
     * @param context to get the Preferences with the current user logged
     * @return copy of the current user's answers, empty if there are none
     */
    public ExerciseAnswersParser getUserExercisesProgress(Context context){

        final Preferences preferences = Preferences.getInstance(context);
        ExerciseAnswersParser globalUserExerciseAnswersParser = null;
        if (null != preferences) {
            //Recover the user string
            final User user = preferences.getUserInfo();

            // A user with no entry gives an empty result.
            globalUserExerciseAnswersParser = usersProgressParser.getExerciseAnswers().get(user.getId().toString());

        }
        ExerciseAnswersParser result = new ExerciseAnswersParser();
        if (globalUserExerciseAnswersParser != null && globalUserExerciseAnswersParser.getExerciseAnswers() != null) {
            // HashMap.clone copies the map but shares the answer objects, so callers can add or
            // remove entries without changing the store.
            result.setExerciseAnswers((HashMap<Long, FluenzExerciseProgressParser>) globalUserExerciseAnswersParser.getExerciseAnswers().clone());
        }
        return result;
    }

    /**
     * Called with each task state. A completed download queues processing with no delay on the
     * processing pool, and every state is posted to the main-thread handler.
     */
    public void handleState(UserProgressDataTask dataTask, int state) {

        switch(state){
            case DOWNLOAD_COMPLETE:
                jsonProcessingThreadPool.schedule(dataTask.getDataProcessRunnable(), 0, TimeUnit.SECONDS);
                break;
        }

        mHandler.obtainMessage(state, dataTask).sendToTarget();
    }

    /**
     * Clearing the flag lets the next added answer schedule a new send.
     */
    public void recycleTask(UserProgressDataTask task) {
        task.recycle();
        userProgressDataTaskWorkQueue.offer(task);
        scheduledSendUserProgress = false;
    }

    /**
     * Schedules a send after SEND_PROGRESS_INTERVAL_EXECUTION seconds; with a value of 30, the
     * download runnable starts 30 seconds after the call.
     */
    public UserProgressDataTask sendUserProgress(Context context) {
        synchronized (this) {
            return sendUserProgress(context, SEND_PROGRESS_INTERVAL_EXECUTION);
        }
    }

    /**
     * Used at startup to resend restored answers without waiting.
     */
    public UserProgressDataTask sendUserProgressImmediately(Context context) {
        synchronized (this) {
            return sendUserProgress(context, 0);
        }
    }

    /**
     * Returns the scheduled task, or null if the manager is cancelled or Preferences is
     * unavailable; in those cases the flag is left unchanged.
     */
    private UserProgressDataTask sendUserProgress(Context context, long secondsUntilExecution) {
        synchronized (this) {
            if (cancelled) {
                return null;
            }else {
                UserProgressDataTask dataTask = null;

                final Preferences preferences = Preferences.getInstance(context);
                if (null != preferences) {

                    //Recover the user string
                    final User user = preferences.getUserInfo();

                    String idUser = user.getId().toString();

                    ExerciseAnswersParser exerciseAnswersParser = null;
                    synchronized (usersProgressParser) {
                        // The current user's map is copied under the store lock. The task sends
                        // exactly this snapshot, and its keys are what TASK_COMPLETE later
                        // removes.
                        ExerciseAnswersParser globalUserExerciseAnswersParser = usersProgressParser.getExerciseAnswers().get(idUser);
                        exerciseAnswersParser = new ExerciseAnswersParser();
                        exerciseAnswersParser.getExerciseAnswers().putAll((HashMap<Long, FluenzExerciseProgressParser>) globalUserExerciseAnswersParser.getExerciseAnswers().clone());
                    }
                    dataTask = configureTask(context, user, exerciseAnswersParser);
                    jsonDownloadThreadPool.schedule(dataTask.getJsonDownloadRunnable(), secondsUntilExecution, TimeUnit.SECONDS);

                    // Set while holding the manager lock that addUserExerciseProgress also takes,
                    // so an add sees either no pending send or a scheduled one.
                    scheduledSendUserProgress = true;
                }

                return dataTask;
            }
        }
    }

    public static class UserProgressManagerHandler extends Handler{
        /**
         * Held weakly so queued messages do not keep a destroyed manager alive; once it is
         * collected, no resend, removal or recycling happens.
         */
        private WeakReference<UserProgressManager> mManager;

        public UserProgressManagerHandler(UserProgressManager manager, Looper looper) {
            super(looper);

            mManager = new WeakReference<UserProgressManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {

            try {

                // The message carries the task that reported the state. Final states pass a
                // JsonProcessResult to the task's callback if one is set, and then the task is
                // recycled.
                UserProgressDataTask task = (UserProgressDataTask)msg.obj;

                switch(msg.what){
                    case DOWNLOAD_FAILED:
                        if(null != task.getOnComplete()){
                            JsonProcessResult result = new JsonProcessResult(DOWNLOAD_FAILED, task.getErrorTitle(), task.getErrorMessage());
                            task.getOnComplete().execute(result);
                        }

                        if(null != mManager.get()){
                            // The resend is scheduled before this task is recycled, so
                            // configureTask cannot hand out the failed task again. The new send
                            // copies the answers afresh, including the ones that failed, and
                            // recycleTask then clears the flag that the resend set.
                            mManager.get().sendUserProgress(task.getContext()); // Resend Items
                            mManager.get().recycleTask(task);
                        }
                        break;
                    // Invalid data is not resent; the answers stay in memory and in the file until
                    // a later send includes them.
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
                            mManager.get().sendUserProgress(task.getContext()); // Resend Items
                            mManager.get().recycleTask(task);
                        }

                        break;
                    case DOWNLOAD_STARTED:
                    case DOWNLOAD_COMPLETE:
                    case DATA_PROCESS_STARTED:
                        break;
                    case TASK_COMPLETE:
                        // Put the processed values to remove if from the main parser
                        HashMap<Long, FluenzExerciseProgressParser> alreadyProcessedTimeStamps = task.getExerciseAnswers();
                        // Only timestamps in this task's snapshot are removed, so answers added
                        // while it ran stay pending. The user is read again from Preferences at
                        // completion.
                        if(null != mManager.get()){

                            synchronized (mManager.get().usersProgressParser) {
                                // Remove the answers that were already sent
                                String idUser = null;
                                final Preferences preferences = Preferences.getInstance(task.getContext());
                                if (null != preferences) {
                                    User user = preferences.getUserInfo();
                                    idUser = user.getId().toString();

                                    ExerciseAnswersParser alreadyProcessedExerciseAnswers = mManager.get().usersProgressParser.getExerciseAnswers().get(idUser);

                                    for (Long timestamp : alreadyProcessedTimeStamps.keySet()) {
                                        if (alreadyProcessedExerciseAnswers.getExerciseAnswers().containsKey(timestamp)) {
                                            alreadyProcessedExerciseAnswers.getExerciseAnswers().remove(timestamp);
                                        }
                                    }

                                    // Persist user progress removing the already sent
                                    mManager.get().persistUserExerciseProgress(task.getContext());
                                }
                            }
                        }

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
                // Any exception from the steps above is logged and reported rather than thrown on
                // the main thread.
                DLog.e(LOG_TAG, "Error processing message", e);
                FirebaseCrashlytics.getInstance().log("Error occurred in " + UserProgressManager.class.getName() + " processing a Message");
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

}
