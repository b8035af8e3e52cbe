/*
 * Stand-in for ThinDownloadManager (not served by any registry here): one file to fetch from a
 * URI into a destination file.
 */
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority { LOW, NORMAL, HIGH }

    private final Uri uri;
    private Uri destinationUri;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, 1, 1f);
    private Object downloadContext;
    private boolean deleteDestinationFileOnFailure = true;
    private Priority priority = Priority.NORMAL;
    private DownloadStatusListenerV1 statusListener;
    private int downloadId;
    volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setDeleteDestinationFileOnFailure(boolean delete) {
        this.deleteDestinationFileOnFailure = delete;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    /**
     * The priority is stored but never read, so it never changes which download starts first,
     * unlike ThinDownloadManager, whose queue takes higher priority first.
     */
    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public Object getDownloadContext() {
        return downloadContext;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Uri getUri() {
        return uri;
    }

    Uri getDestinationURI() {
        return destinationUri;
    }

    RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    boolean getDeleteDestinationFileOnFailure() {
        return deleteDestinationFileOnFailure;
    }

    DownloadStatusListenerV1 getStatusListener() {
        return statusListener;
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
