/*
 * Defers the inset request for a DrillControllerMenuHelpFragment until the runnable runs.
 */
package com.lansalio.fluenz.fragment;

/**
 * Runnable that passes its fragment's view to DrillControllerMenuHelpFragment.requestInsets.
 */
public final class DrillControllerMenuHelpRunnable implements Runnable {
    public final DrillControllerMenuHelpFragment fragment;

    public DrillControllerMenuHelpRunnable(DrillControllerMenuHelpFragment drillControllerMenuHelpFragment) {
        this.fragment = drillControllerMenuHelpFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // getView is read at run time, so the current view is passed, or null if the fragment has
        // none then.
        DrillControllerMenuHelpFragment.requestInsets(this.fragment.getView());
    }
}
