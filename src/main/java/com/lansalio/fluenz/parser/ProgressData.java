/*
 * Carries a parsed progress response made of a list of bookmarks, an error list and a promotion
 * configuration, each filled by Gson through the key mapping or by the setters. Each BookmarkData
 * acts as a LastActivity and can turn itself into a ContentValues row with bookmark_* column names
 * for storage. Error checks look only at the first entry of the error list.
 */
package com.lansalio.fluenz.parser;

import android.content.ContentValues;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.fluenz.interfaces.LastActivity;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ProgressData {

    /**
     * Left null until Gson or setBookmarks fills it; getBookmarks returns this same list object.
     */
    List<BookmarkData> bookmarks;

    /**
     * Error entries in order; the auth check below reads only the first one.
     */
    @SerializedName("error")
    protected List<String> error;

    protected PromotionConfig promotion;

    public List<BookmarkData> getBookmarks() {
        return bookmarks;
    }

    public List<String> getError() {
        return error;
    }

    public PromotionConfig getPromotion() {
        return promotion;
    }

    /**
     * True only when the list is non-null, non-empty and its first entry equals "-30"; ["-30",
     * "text"] gives true, while an empty list or ["-50"] gives false.
     */
    public boolean isAuthError() {
        return this.error != null && this.error.size() > 0 && this.error.get(0).equals("-30");
    }

    public void setBookmarks(List<BookmarkData> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setError(List<String> error) {
        this.error = error;
    }

    public void setPromotion(PromotionConfig promotion) {
        this.promotion = promotion;
    }

    /**
     * This is an inner class, not a static one, so each bookmark holds a reference to its
     * enclosing ProgressData; isAuthError below reads the parent's error list through it. A
     * bookmark that Gson builds holds no such reference, and isAuthError is then false.
     */
    public class BookmarkData implements LastActivity {

        @SerializedName("drill_id")
        private String drillId;


        @SerializedName("drill_type")
        private String drillType;

        @SerializedName("exercise_id")
        private String exerciseId;

        /**
         * Package-private, unlike most fields, and exposed both through the LastActivity
         * getDeviceId and through getLastBookmarkDeviceId; the device name below works the same
         * way.
         */
        @SerializedName("device_uuid")
        String lastBookmarkDeviceId;

        @SerializedName("device_name")
        String lastBookmarkDeviceName;

        @SerializedName("level_id")
        private String levelFluenzId;

        @SerializedName("session_id")
        private String sessionId;

        /**
         * Kept as the raw string read from last_modified_duration_iso; nothing here parses it.
         */
        @SerializedName("last_modified_duration_iso")
        String timeAgo;

        /**
         * Boxed, so it is null when the key is absent; getContentValues treats it as seconds.
         */
        @SerializedName("last_modified_timestamp")
        private Long timestamp;

        /**
         * Part of LastActivity; returns the same boxed value as getTimestamp, so it can be null.
         */
        @Override
        public Long getActivityTimestamp() {
            return this.timestamp;
        }

        /**
         * Builds a row keyed by bookmark_* column names. When levelId is null the
         * bookmark_level_id key is left out of the map rather than stored as null. timestamp must
         * be set, because it is unboxed for the date conversion.
         */
        public ContentValues getContentValues(Long levelId) {
            ContentValues values = new ContentValues();
            // Seconds to milliseconds: a timestamp of 1500000000 becomes a Date at 1500000000000
            // ms, which DroidUtil.getSQLDate turns into the long written to bookmark_timestamp.
            long date = DroidUtil.getSQLDate(new Date(this.timestamp * 1000));

            if (levelId != null) {
                values.put("bookmark_level_id", levelId);
            }

            values.put("bookmark_session_id", this.sessionId);
            values.put("bookmark_drill_id", this.drillId);
            values.put("bookmark_exercise_id", this.exerciseId);
            values.put("bookmark_drill_type", this.drillType);
            values.put("bookmark_timestamp", date);

            return values;
        }

        @Override
        public String getDeviceId() {
            return lastBookmarkDeviceId;
        }

        @Override
        public String getDeviceName() {
            return lastBookmarkDeviceName;
        }

        public String getDrillId() {
            return drillId;
        }

        @Override
        public String getDrillType() {
            return drillType;
        }

        public String getExerciseId() {
            return exerciseId;
        }

        /**
         * Takes the first two characters of the level id, so "ab123" yields "ab"; levelFluenzId
         * must be non-null and at least two characters long, or substring throws.
         */
        @Override
        public String getFluenzLanguageId() {
            return this.levelFluenzId.substring(0, 2);
        }

        @Override
        public String getFluenzLevelId() {
            return this.levelFluenzId;
        }

        @Override
        public String getFluenzSessionId() {
            return this.sessionId;
        }

        public String getLastBookmarkDeviceId() {
            return lastBookmarkDeviceId;
        }

        public String getLastBookmarkDeviceName() {
            return lastBookmarkDeviceName;
        }

        public String getLevelFluenzId() {
            return levelFluenzId;
        }

        public String getSessionId() {
            return sessionId;
        }

        @Override
        public String getTimeAgo() {
            return timeAgo;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public boolean isAuthError() {
            return ProgressData.this != null && ProgressData.this.error != null && ProgressData.this.error.size() > 0 && ProgressData.this.error.get(0).equals("-30");
        }

        public void setDrillId(String drillId) {
            this.drillId = drillId;
        }

        public void setDrillType(String drillType) {
            this.drillType = drillType;
        }

        public void setExerciseId(String exerciseId) {
            this.exerciseId = exerciseId;
        }

        public void setLastBookmarkDeviceId(String lastBookmarkDeviceId) {
            this.lastBookmarkDeviceId = lastBookmarkDeviceId;
        }

        public void setLastBookmarkDeviceName(String lastBookmarkDeviceName) {
            this.lastBookmarkDeviceName = lastBookmarkDeviceName;
        }

        public void setLevelFluenzId(String levelFluenzId) {
            this.levelFluenzId = levelFluenzId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setTimeAgo(String timeAgo) {
            this.timeAgo = timeAgo;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Leaves out the device fields, the level id and timeAgo.
         */
        @Override
        public String toString() {
            return "BookmarkData{" +
                    "timestamp=" + timestamp +
                    ", sessionId='" + sessionId + '\'' +
                    ", drillId='" + drillId + '\'' +
                    ", exerciseId='" + exerciseId + '\'' +
                    ", drillType='" + drillType + '\'' +
                    '}';
        }
    }
}
