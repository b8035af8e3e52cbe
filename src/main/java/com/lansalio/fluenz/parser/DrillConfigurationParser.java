/*
 * Gson model of one drill type's display settings, exposed through Lombok getters. Only the two
 * background fields have setters, so they are the only values that can change after parsing. Every
 * colour stays the raw string from the reply, and no check here ties type to a known set of
 * categories.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * How one drill type looks in a level: its title, workout category, colours (hex strings) and
 * background pictures. Stored as JSON in the level's row.
 */
@Getter
public class DrillConfigurationParser {
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("playButtonColor")
    private String playButtonColor;
    @SerializedName("color1")
    private String color1;
    @SerializedName("color2")
    private String color2;
    @SerializedName("color3")
    private String color3;
    @SerializedName("color4")
    private String color4;
    @SerializedName("color5")
    private String color5;
    @SerializedName("color6")
    private String color6;
    @SerializedName("textColor1")
    private String textColor1;
    @SerializedName("textColor2")
    private String textColor2;
    @SerializedName("textColor3")
    private String textColor3;
    @SerializedName("textColor4")
    private String textColor4;
    /**
     * Writable so that code outside the parser can replace the value after Gson has filled it.
     */
    @Setter
    @SerializedName("backgroundThumbnail")
    private String backgroundThumbnail;
    /**
     * Also writable. Gson leaves it null when the key is absent, so readers must handle a null
     * list.
     */
    @Setter
    @SerializedName("backgroundPicturesFiles")
    private ArrayList<String> backgroundPicturesFiles;
}
