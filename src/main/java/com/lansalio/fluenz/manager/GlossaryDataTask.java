/*
 * Sets up JsonDataTask for one level's glossary. initializeTask resets the shared base state,
 * keeps the level id and the stored copy, and builds the download URL.
 * GlossaryJsonProcessRunnable, created once in the constructor, reads these back through the
 * TaskJsonProcessMethods getters when it processes the reply. Every state goes to the
 * GlossaryDataManager singleton, which is also the lock for the current thread.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.Glossary;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.manager.runnable.GlossaryJsonProcessRunnable;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.ViewUtil;

/**
 * Downloads the glossary of a level, or reads the stored copy, and hands it to SessionDrillsData.
 */
public class GlossaryDataTask extends JsonDataTask implements GlossaryJsonProcessRunnable.TaskJsonProcessMethods {

    private String idLevel;
    private Glossary glossary;
    private boolean glossaryExpired;

    public GlossaryDataTask() {
        setDataProcessRunnable(new GlossaryJsonProcessRunnable(this));
    }

    /** The stored glossary is null when the level has none yet. */
    public void initializeTask(Context interfaceContext, User user, String idLevel, String contentId, Glossary glossary,
                               Command<JsonProcessResult> onProcessComplete) {
        initialize(interfaceContext, onProcessComplete);
        this.idLevel = idLevel;
        this.glossary = glossary;
        // Cleared on every initialization, so setGlossaryExpired must be called after
        // initializeTask to count for that run.
        this.glossaryExpired = false;
        // The format string receives user id, token, content id and density type in that order,
        // and the result is appended to the app's domain.
        url = DApplication.getInstance().getFluenzDomain() + String.format(interfaceContext.getString(R.string.fluenz_url_glossary),
                user.getId(), user.getToken(), contentId, ViewUtil.getDeviceDensityType(interfaceContext));
    }

    public void setGlossaryExpired(boolean expired) {
        glossaryExpired = expired;
    }

    @Override
    public boolean isGlossaryExpired() {
        return glossaryExpired;
    }

    @Override
    public Glossary getStoredGlossary() {
        return glossary;
    }

    @Override
    public String getIdLevel() {
        return idLevel;
    }

    @Override
    protected Object getManager() {
        return GlossaryDataManager.getInstance();
    }

    @Override
    protected void handleState(int state) {
        GlossaryDataManager.getInstance().handleState(this, state);
    }
}
