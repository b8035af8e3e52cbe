/*
 * Contract for playing audio, given a filename and a toLang string.
 */
package com.lansalio.fluenz.interfaces;

public interface AudioPlayer {
    void playAudio(String filename, String toLang);
}
