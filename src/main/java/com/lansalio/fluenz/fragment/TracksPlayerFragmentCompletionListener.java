/*
 * Adapts MediaPlayer.OnCompletionListener to the static TracksPlayerFragment.onTrackCompletion,
 * passing the captured fragment and the player that finished.
 */
package com.lansalio.fluenz.fragment;

import android.media.MediaPlayer;

public final class TracksPlayerFragmentCompletionListener implements
MediaPlayer.OnCompletionListener {
    public final TracksPlayerFragment fragment;

    public TracksPlayerFragmentCompletionListener(TracksPlayerFragment tracksPlayerFragment) {
        this.fragment = tracksPlayerFragment;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // MediaPlayer calls this when playback reaches the end of its source.
        TracksPlayerFragment.onTrackCompletion(this.fragment, mediaPlayer);
    }
}
