/*
 * Runnable that keeps an AudioTrackManager$1 owner, a download request and two strings, and when
 * run passes all four unchanged to AudioTrackManager$1.unpackAndInstall.
 */
package com.lansalio.fluenz.manager;

public final class AudioTrackDownloadRunnable implements Runnable {

    public final AudioTrackManager$1 owner;
    public final com.thin.downloadmanager.DownloadRequest track;
    public final String title;
    public final String url;

    public AudioTrackDownloadRunnable(
            AudioTrackManager$1 owner,
            com.thin.downloadmanager.DownloadRequest track,
            String title,
            String url
    ) {
        this.owner = owner;
        this.track = track;
        this.title = title;
        this.url = url;
    }

    @Override
    public final void run() {
        // The call runs on whichever thread executes this Runnable, not on the thread that
        // constructed it.
        AudioTrackManager$1.unpackAndInstall(
                owner,
                track,
                title,
                url
        );
    }
}
