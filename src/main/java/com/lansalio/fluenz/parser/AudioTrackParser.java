/*
 * Gson model of one audio track entry, read through Lombok getters; typeCode tells which kind of
 * track the zip holds.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * An audio track package of a level: its type (1 pronunciation, 2 comprehension) and the URL of
 * its zip.
 */
@Getter
public class AudioTrackParser {
    @SerializedName("type")
    private Integer typeCode;
    @SerializedName("url")
    private String url;
}
