/*
 * Sets up JsonDataTask for one level's help. initializeTask resets the shared base state, keeps
 * the level id and the stored copy, and builds the URL. HelpJsonProcessRunnable, created in the
 * constructor, reads them back through the TaskJsonProcessMethods getters. States go to the
 * HelpDataManager singleton, which also guards the current thread.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.Help;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.manager.runnable.HelpJsonProcessRunnable;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.ViewUtil;

/**
 * Downloads the help of a level, or reads the stored copy, and hands it to SessionDrillsData.
 */
public class HelpDataTask extends JsonDataTask implements HelpJsonProcessRunnable.TaskJsonProcessMethods {

    private String idLevel;
    private Help help;
    private boolean helpExpired;

    public HelpDataTask() {
        setDataProcessRunnable(new HelpJsonProcessRunnable(this));
    }

    /** The stored help is null when the level has none yet. */
    public void initializeTask(Context interfaceContext, User user, String idLevel, String contentId, Help help,
                               Command<JsonProcessResult> onProcessComplete) {
        initialize(interfaceContext, onProcessComplete);
        this.idLevel = idLevel;
        this.help = help;
        // Cleared on every initialization, so setHelpExpired only takes effect when called after
        // initializeTask.
        this.helpExpired = false;
        // The format string takes user id, token, content id and density type in that order,
        // appended to the app's domain.
        url = DApplication.getInstance().getFluenzDomain() + String.format(interfaceContext.getString(R.string.fluenz_url_help),
                user.getId(), user.getToken(), contentId, ViewUtil.getDeviceDensityType(interfaceContext));
    }

    public void setHelpExpired(boolean expired) {
        helpExpired = expired;
    }

    @Override
    public boolean isHelpExpired() {
        return helpExpired;
    }

    @Override
    public Help getStoredHelp() {
        return help;
    }

    @Override
    public String getIdLevel() {
        return idLevel;
    }

    @Override
    protected Object getManager() {
        return HelpDataManager.getInstance();
    }

    @Override
    protected void handleState(int state) {
        HelpDataManager.getInstance().handleState(this, state);
    }
}
