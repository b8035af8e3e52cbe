/*
 * Lets the static TracksDownloadFragment.collapseTypesAndRefresh be scheduled as a task.
 */
package com.lansalio.fluenz.fragment;

/**
 * Runnable that hands its fragment to TracksDownloadFragment.collapseTypesAndRefresh.
 */
public final class TracksDownloadRefreshRunnable implements Runnable {
    public final TracksDownloadFragment fragment;

    public TracksDownloadRefreshRunnable(TracksDownloadFragment tracksDownloadFragment) {
        this.fragment = tracksDownloadFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The target is static, so the fragment captured at construction is passed in as its
        // argument.
        TracksDownloadFragment.collapseTypesAndRefresh(this.fragment);
    }
}
