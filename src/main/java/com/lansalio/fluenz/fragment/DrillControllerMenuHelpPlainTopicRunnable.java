/*
 * Defers the inset request for a DrillControllerMenuHelpPlainTopicFragment until the runnable
 * actually runs.
 */
package com.lansalio.fluenz.fragment;

/**
 * Runnable that passes its fragment's view to DrillControllerMenuHelpPlainTopicFragment.requestInsets.
 */
public final class DrillControllerMenuHelpPlainTopicRunnable implements Runnable {
    public final DrillControllerMenuHelpPlainTopicFragment fragment;

    public DrillControllerMenuHelpPlainTopicRunnable(DrillControllerMenuHelpPlainTopicFragment drillControllerMenuHelpPlainTopicFragment) {
        this.fragment = drillControllerMenuHelpPlainTopicFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // getView is read at run time, not at construction, so the view passed is whatever the
        // fragment holds then, and null if it has none.
        DrillControllerMenuHelpPlainTopicFragment.requestInsets(this.fragment.getView());
    }
}
