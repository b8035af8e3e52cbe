package com.lansalio.fluenz;

/**
 * Paths are relative to the assets folder, not the file system.
 */
public class AssetConstants {

    // Constants defined here are paths of audio files in the assets folder

    public static final String COMPLETE_SET_SOUND = "audio/complete_set.mp3";
    public static final String COMPLETE_SOUND = "audio/complete.mp3";
    public static final String INCORRECT_SOUND = "audio/incorrect.mp3";
}
