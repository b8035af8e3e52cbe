/*
 * Wraps DrillControllerMenuHelpAccordionTopicFragment.requestApplyInsets for the fragment captured
 * at construction, so that static call can be scheduled wherever a Runnable is accepted.
 */
package com.lansalio.fluenz.fragment;

public final class DrillControllerMenuHelpAccordionTopicRunnable implements Runnable {
    public final DrillControllerMenuHelpAccordionTopicFragment fragment;

    public DrillControllerMenuHelpAccordionTopicRunnable(DrillControllerMenuHelpAccordionTopicFragment drillControllerMenuHelpAccordionTopicFragment) {
        this.fragment = drillControllerMenuHelpAccordionTopicFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DrillControllerMenuHelpAccordionTopicFragment.requestApplyInsets(this.fragment);
    }
}
