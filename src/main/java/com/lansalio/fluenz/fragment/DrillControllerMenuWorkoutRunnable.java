/*
 * Runnable that calls the static DrillControllerMenuWorkoutFragment.resetMenuWorkoutView with the
 * fragment captured at construction, so the call can be scheduled as a task.
 */
package com.lansalio.fluenz.fragment;

public final class DrillControllerMenuWorkoutRunnable implements Runnable {
    public final DrillControllerMenuWorkoutFragment fragment;

    public DrillControllerMenuWorkoutRunnable(DrillControllerMenuWorkoutFragment drillControllerMenuWorkoutFragment) {
        this.fragment = drillControllerMenuWorkoutFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DrillControllerMenuWorkoutFragment.resetMenuWorkoutView(this.fragment);
    }
}
