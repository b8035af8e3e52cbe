/*
 * Records one downloaded session and turns it into a row of database values; the setters fill the
 * fields and getContentValues reads them.
 */
package com.lansalio.fluenz.domain;

import android.content.ContentValues;

import com.lansalio.android.commons.DroidUtil;

import java.util.Date;

/**
 * A session whose content a user has downloaded, with the version that was installed.
 */
public class SessionDownloaded {
    private Date timestamp;
    private String levelId;
    private String sessionId;
    private String userId;
    private String version;

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Builds a new ContentValues on each call with one entry per field under the
     * session_downloaded_ column names; a string field never set is put as null.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("session_downloaded_timestamp", DroidUtil.getSQLDate(timestamp));
        values.put("session_downloaded_level_id", levelId);
        // The session id is stored under the fluenz_id column.
        values.put("session_downloaded_fluenz_id", sessionId);
        values.put("session_downloaded_user_id", userId);
        values.put("session_downloaded_version", version);
        return values;
    }
}
