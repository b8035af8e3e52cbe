/*
 * Gives callers access to an implementer's Android MediaPlayer.
 */
package com.lansalio.fluenz.interfaces;

import android.media.MediaPlayer;

public interface MediaPlayerHolder {
    MediaPlayer getMediaPlayer();
}
