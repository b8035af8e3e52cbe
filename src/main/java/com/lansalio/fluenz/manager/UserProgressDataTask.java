/*
 * Sets up JsonDataTask to send a batch of exercise answers. initializeTask keeps the answer map
 * and puts the answers into the URL of what is still a GET request.
 * UserProgressJsonProcessRunnable checks the reply and can read the map back, and states go to
 * UserProgressManager.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.manager.runnable.UserProgressJsonProcessRunnable;
import com.lansalio.fluenz.parser.FluenzExerciseProgressParser;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.ViewUtil;

import java.util.HashMap;

/**
 * Sends the user's answers, as JSON in the request, and checks the server's reply.
 */
public class UserProgressDataTask extends JsonDataTask implements UserProgressJsonProcessRunnable.TaskJsonProcessMethods {

    private HashMap<Long, FluenzExerciseProgressParser> exerciseAnswers;

    public UserProgressDataTask() {
        setDataProcessRunnable(new UserProgressJsonProcessRunnable(this));
    }

    public void initializeTask(Context interfaceContext, User user, HashMap<Long, FluenzExerciseProgressParser> answers,
                               Command<JsonProcessResult> onProcessComplete) {
        initialize(interfaceContext, onProcessComplete);
        // Kept as passed, not copied, so later changes by the caller show through
        // getExerciseAnswers.
        exerciseAnswers = answers;
        // Only the map's values are serialized, as a JSON array, and the Long keys are dropped;
        // Uri.encode escapes the array so it fits in the URL.
        url = DApplication.getInstance().getFluenzDomain() + String.format(interfaceContext.getString(R.string.fluenz_url_user_progress),
                user.getId(), user.getToken(), Uri.encode(new Gson().toJson(answers.values())),
                ViewUtil.getDeviceDensityType(interfaceContext));
    }

    public HashMap<Long, FluenzExerciseProgressParser> getExerciseAnswers() {
        return exerciseAnswers;
    }

    @Override
    protected Object getManager() {
        // The lock for the current thread is the UserProgressManager class object, not its
        // instance.
        return UserProgressManager.class;
    }

    @Override
    protected void handleState(int state) {
        UserProgressManager.getInstance(DApplication.getInstance()).handleState(this, state);
    }
}
