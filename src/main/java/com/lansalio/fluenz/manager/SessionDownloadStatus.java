/*
 * Observable record of one session's download state and progress percent, starting at DOWNLOAD and
 * 0. The manager keeps one per session id and updates it from its handler and progress callback.
 * Each setter marks the object changed before notifying, which Observable requires for observers
 * to be called.
 */
package com.lansalio.fluenz.manager;

import java.util.Observable;
import java.util.UUID;

public class SessionDownloadStatus extends Observable {

    public enum DOWNLOAD_STATUS { DOWNLOAD, LOADING, QUEUED, ERROR, INSTALLED, UPDATE }

    private UUID id;
    private DOWNLOAD_STATUS sessionDownloadStatus = DOWNLOAD_STATUS.DOWNLOAD;
    private int sessionDownloadProgress = 0;

    public UUID getId() {
        return id;
    }

    public int getSessionDownloadProgress() {
        return sessionDownloadProgress;
    }

    public DOWNLOAD_STATUS getSessionDownloadStatus() {
        return sessionDownloadStatus;
    }

    public void setId(UUID id) {
        // The UUID is copied by a string round trip, and a null argument throws
        // NullPointerException.
        this.id = UUID.fromString(id.toString());
    }

    public void setSessionDownloadProgress(int sessionDownloadProgress) {
        this.sessionDownloadProgress = sessionDownloadProgress;
        setChanged();
        notifyObservers();
    }

    public void setSessionDownloadStatus(DOWNLOAD_STATUS sessionDownloadStatus) {
        this.sessionDownloadStatus = sessionDownloadStatus;
        setChanged();
        notifyObservers();
    }

    @Override
    public String toString() {
        return "SessionDownloadStatus{" +
                "sessionDownloadStatus=" + sessionDownloadStatus +
                ", sessionDownloadProgress=" + sessionDownloadProgress +
                '}';
    }
}
