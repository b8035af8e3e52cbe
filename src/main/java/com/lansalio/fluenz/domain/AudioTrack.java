package com.lansalio.fluenz.domain;

import android.content.ContentValues;

import java.io.File;
import java.io.Serializable;

/**
 * One chapter of an audio track package: its file and its place in the package (0 is the intro).
 */
public class AudioTrack implements Serializable {
    private final String trackCode;
    private final String path;
    private final Integer ordinal;

    public AudioTrack(String trackCode, String path, Integer ordinal) {
        this.trackCode = trackCode;
        this.path = path;
        this.ordinal = ordinal;
    }

    public String getTrackCode() {
        return trackCode;
    }

    public String getPath() {
        return path;
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    /** The file's name without its extension. */
    public String getName() {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("track_code", trackCode);
        values.put("track_ordinal", ordinal);
        values.put("track_file_path", path);
        return values;
    }
}
