/*
 * Wraps DrillControllerMenuHelpDictionaryTopicFragment.requestApplyInsets for the fragment
 * captured at construction, so that static call can be scheduled wherever a Runnable is accepted.
 */
package com.lansalio.fluenz.fragment;

public final class DrillControllerMenuHelpDictionaryTopicRunnable implements Runnable {
    public final DrillControllerMenuHelpDictionaryTopicFragment fragment;

    public DrillControllerMenuHelpDictionaryTopicRunnable(DrillControllerMenuHelpDictionaryTopicFragment drillControllerMenuHelpDictionaryTopicFragment) {
        this.fragment = drillControllerMenuHelpDictionaryTopicFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DrillControllerMenuHelpDictionaryTopicFragment.requestApplyInsets(this.fragment);
    }
}
