/*
 * Listener for deleting a track and for playing one by index within a named list of AudioTrack
 * items.
 */
package com.lansalio.fluenz.interfaces;

import com.lansalio.fluenz.domain.AudioTrack;

import java.util.List;

public interface TrackListener {
    void onDeleteTrack();

    void onPlayTrack(String name, List<AudioTrack> tracks, int index);
}
