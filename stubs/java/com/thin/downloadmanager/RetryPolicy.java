/*
 * Stand-in for ThinDownloadManager (not served by any registry here): how a download is retried.
 */
package com.thin.downloadmanager;

public interface RetryPolicy {
    int getCurrentTimeout();

    /** Counts one more try; false once no try is left. */
    boolean retry();
}
