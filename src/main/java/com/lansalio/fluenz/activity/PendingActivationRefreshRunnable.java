/*
 * Runnable that calls PendingActivationActivity's static showPendingList with the activity and
 * FlexibleAdapter captured at construction. This lets the list refresh be handed to anything that
 * accepts a Runnable.
 */
package com.lansalio.fluenz.activity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public final class PendingActivationRefreshRunnable implements Runnable {

    public final PendingActivationActivity activity;
    public final FlexibleAdapter adapter;

    public PendingActivationRefreshRunnable(PendingActivationActivity activity, FlexibleAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        PendingActivationActivity.showPendingList(this.activity, this.adapter);
    }
}
