/*
 * Lets the static TracksDownloadFragment.deactivateDeleteModeFrom be scheduled as a task.
 */
package com.lansalio.fluenz.fragment;

/**
 * Runnable that hands its fragment to TracksDownloadFragment.deactivateDeleteModeFrom.
 */
public final class TracksDownloadUpdateRunnable implements Runnable {
    public final TracksDownloadFragment fragment;

    public TracksDownloadUpdateRunnable(TracksDownloadFragment tracksDownloadFragment) {
        this.fragment = tracksDownloadFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The target is static, so the fragment captured at construction is passed in as its
        // argument.
        TracksDownloadFragment.deactivateDeleteModeFrom(this.fragment);
    }
}
