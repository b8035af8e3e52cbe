/*
 * Sets up JsonDataTask for one session's drills. The constructor installs
 * SessionDrillsJsonProcessRunnable, and initializeTask resets the base state and builds the URL.
 * States go to the SessionDrillsDataManager singleton, which also guards the current thread.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.manager.runnable.SessionDrillsJsonProcessRunnable;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.ViewUtil;

/**
 * Downloads the drills of one session and hands them to SessionDrillsData.
 */
public class SessionDrillsDataTask extends JsonDataTask implements SessionDrillsJsonProcessRunnable.TaskJsonProcessMethods {

    public SessionDrillsDataTask() {
        setDataProcessRunnable(new SessionDrillsJsonProcessRunnable(this));
    }

    public void initializeTask(Context interfaceContext, User user, String idSession, Command<JsonProcessResult> onProcessComplete) {
        initialize(interfaceContext, onProcessComplete);
        // The format string takes user id, token, session id and density type in that order,
        // appended to the app's domain.
        url = DApplication.getInstance().getFluenzDomain() + String.format(interfaceContext.getString(R.string.fluenz_url_session_drills),
                user.getId(), user.getToken(), idSession, ViewUtil.getDeviceDensityType(interfaceContext));
    }

    @Override
    protected Object getManager() {
        return SessionDrillsDataManager.getInstance();
    }

    @Override
    protected void handleState(int state) {
        SessionDrillsDataManager.getInstance().handleState(this, state);
    }
}
