/*
 * Gson model of a bookmark, meaning the last place reached in a session, drill and exercise, along
 * with the device that recorded it. getContentValues turns it into a database row whose columns
 * are prefixed with "bookmark_", with the epoch-seconds timestamp converted to a SQL date string.
 * The LastActivity methods derive the level and language ids from prefixes of sessionId, so
 * sessionId must be at least three characters long.
 */
package com.lansalio.fluenz.parser;

import android.content.ContentValues;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.fluenz.interfaces.LastActivity;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

public class BookmarkParser implements LastActivity {

    @Getter
    @Setter
    @SerializedName("timestamp")
    private Long timestamp;
    @Getter
    @Setter
    @SerializedName("session_id")
    private String sessionId;
    @Getter
    @Setter
    @SerializedName("drill_id")
    private String drillId;
    @Getter
    @Setter
    @SerializedName("exercise_id")
    private String exerciseId;
    @Getter
    @Setter
    @SerializedName("drill_type")
    private String drillType;
    @Getter
    @Setter
    @SerializedName("device_uuid")
    String lastBookmarkDeviceId;
    @Getter
    @Setter
    @SerializedName("device_name")
    String lastBookmarkDeviceName;
    /**
     * Raw ISO duration string from "last_modified_duration_iso". It is kept as text and never
     * written by getContentValues.
     */
    @Getter
    @Setter
    @SerializedName("last_modified_duration_iso")
    String timeAgo;

    /**
     * Builds the row that stores this bookmark. Device fields and timeAgo are not included.
     */
    public ContentValues getContentValues(Long levelId) {
        ContentValues values = new ContentValues();
        // A null levelId leaves the "bookmark_level_id" column out of the row entirely rather than
        // writing null.
        if (levelId != null)
            values.put("bookmark_level_id", levelId);
        values.put("bookmark_session_id", sessionId);
        values.put("bookmark_drill_id", drillId);
        values.put("bookmark_exercise_id", exerciseId);
        values.put("bookmark_drill_type", drillType);
        // timestamp is in seconds and must be non-null, because it is unboxed here. The int
        // multiplied by the Long is computed as a long, so it cannot overflow; for example,
        // 1500000000 seconds becomes 1500000000000 ms before being formatted by
        // DroidUtil.getSQLDate.
        values.put("bookmark_timestamp", DroidUtil.getSQLDate(new Date(1000 * timestamp)));
        return values;
    }

    /**
     * Returns the same field as getLastBookmarkDeviceId.
     */
    public String getDeviceId() {
        return lastBookmarkDeviceId;
    }

    public String getDeviceName() {
        return lastBookmarkDeviceName;
    }

    @Override
    public String getFluenzSessionId() {
        return sessionId;
    }

    @Override
    public String getFluenzLevelId() {
        // The level id is the first three characters of sessionId; for example, "XY7Q" gives
        // "XY7".
        return sessionId.substring(0, 3);
    }

    @Override
    public String getFluenzLanguageId() {
        // The language id is the first two characters of sessionId; for example, "XY7Q" gives
        // "XY".
        return sessionId.substring(0, 2);
    }

    @Override
    public Long getActivityTimestamp() {
        return timestamp;
    }

    public String getLastBookmarkDeviceId() {
        return lastBookmarkDeviceId;
    }

    public String getLastBookmarkDeviceName() {
        return lastBookmarkDeviceName;
    }

    public void setLastBookmarkDeviceId(String lastBookmarkDeviceId) {
        this.lastBookmarkDeviceId = lastBookmarkDeviceId;
    }

    public void setLastBookmarkDeviceName(String lastBookmarkDeviceName) {
        this.lastBookmarkDeviceName = lastBookmarkDeviceName;
    }

    @Override
    public String toString() {
        return "BookmarkParser{" + "timestamp=" + timestamp + ", sessionId='" + sessionId + '\'' + ", drillId='" + drillId + '\'' +
                ", exerciseId='" + exerciseId + '\'' + ", drillType='" + drillType + '\'' + '}';
    }

}
