/*
 * Plays a playlist of audio tracks through one MediaPlayer and mirrors its state in a media-style
 * notification. Callers set the playlist, title and type, then call jumpToTrack to load a track;
 * next and previous move the index and reload through preparePlayer, which resets the player,
 * loads the track's path synchronously and marks it prepared only when loading succeeds.
 * showNotification reads the current track, index and player state to choose icons and label,
 * builds play, next and previous broadcasts limited to this app's package, and posts under a fixed
 * id. closeNotification stops the receiver and cancels that notification.
 */
package com.lansalio.fluenz;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.domain.AudioTrack;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.List;

public class AudioTrackPlayer {

    /**
     * Used both as the channel id when creating the channel and as the channel passed to every
     * notification builder.
     */
    private static final String MEDIA_CONTROL_CHANNEL_ID = "Fluenz Audio Tracks Player";
    /**
     * One fixed id, so each showNotification replaces the previous notification and
     * closeNotification can cancel it.
     */
    private static final int MEDIA_CONTROL_NOTIFICATION_ID = 14382;

    private MediaPlayer mPlayer;
    private AudioTrack mCurrentTrack;
    private String mLanguageTitle = "";
    private String mTrackType = "";
    private List<AudioTrack> mPlaylist;
    /**
     * Index into mPlaylist; jumpToTrack changes it only after a bounds check.
     */
    private int mCurrentTrackIndex = 0;
    private PendingIntent mGoBackPendingIntent;
    private NotificationManager mNotificationManager;
    /**
     * True only after the most recent prepare call returned normally; it selects the disabled play
     * icon and the error label.
     */
    private boolean mPrepare;

    /**
     * Needs DApplication's instance to exist, and creates the channel before any notification can
     * be posted.
     */
    public AudioTrackPlayer() {
        mPlayer = new MediaPlayer();

        mNotificationManager = (NotificationManager) DApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel();
        mPrepare = false;
    }

    private void createNotificationChannel() {
        // Create notification channel to be displayed on the media controls notification (only when running on API >= 26)
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mNotificationManager.getNotificationChannel(MEDIA_CONTROL_CHANNEL_ID);
            // The channel is created only when absent, so an existing channel and its settings are
            // reused.
            if (channel == null) {
                DLog.d("TRACK", "notify channel creation");
                channel = new NotificationChannel(
                        MEDIA_CONTROL_CHANNEL_ID,
                        "Media Controls " + DApplication.getStringFrom(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH
                );
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        if (apiVersion >= Build.VERSION_CODES.O) {
            // Logs the channel's current importance, which can differ from IMPORTANCE_HIGH if the
            // channel already existed.
            DLog.d("TRACK", "channel importance: " + mNotificationManager.getNotificationChannel(MEDIA_CONTROL_CHANNEL_ID).getImportance());
        }
    }

    private void preparePlayer(final boolean isPlaying) throws IOException {
        // reset returns the player to its idle state so a new data source can be set, whether a
        // track was playing or the last load failed.
        mPlayer.reset();
        mPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
        );
        try {

            mPlayer.setDataSource(mCurrentTrack.getPath());
            // Cleared before prepare so that it becomes true only when prepare returns without
            // throwing.
            mPrepare = false;
            // prepare is synchronous and blocks the calling thread until the track is loaded.
            mPlayer.prepare();
            mPrepare = true;

            if (isPlaying) {
                // Without isPlaying the track stays loaded and paused at its start.
                mPlayer.start();
            }
        } catch (IOException e) {
            DLog.e("TRACK", "Error loading audio track: " + mCurrentTrack.getTrackCode(), e);
            FirebaseCrashlytics.getInstance().log("Error loading audio track: " + mCurrentTrack.getTrackCode());
            FirebaseCrashlytics.getInstance().recordException(e);

            // Rethrown after reporting so the caller handles it; mCurrentTrack and the index
            // already point at the failing track.
            throw e;
        }
    }

    public void closeNotification() {
        // Any exception from stopping the receiver is ignored so the notification is still
        // cancelled.
        try {
            DApplication.getInstance().stopAudioReceiverListener();
        } catch (Exception e) {

        }

        if (mNotificationManager != null) {
            mNotificationManager.cancel(MEDIA_CONTROL_NOTIFICATION_ID);
        }
    }

    public AudioTrack getCurrentTrack() {
        return mCurrentTrack;
    }

    public PendingIntent getGoBackPendingIntent() {
        return mGoBackPendingIntent;
    }

    public String getLanguageTitle() {
        return mLanguageTitle;
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public String getTrackType() {
        return mTrackType;
    }

    public boolean isFirstTrack() {
        return mCurrentTrackIndex == 0;
    }

    public boolean isLastTrack() {
        // Without a playlist the player counts as on its last track, which disables the next icon;
        // an empty list gives false because 0 never equals -1.
        if (mPlaylist != null) {
            return mCurrentTrackIndex == (mPlaylist.size() - 1);
        } else {
            return true;
        }
    }

    public boolean isPrepare() {
        return mPrepare;
    }

    /**
     * An index out of range or a missing playlist leaves all state unchanged and throws nothing.
     */
    public void jumpToTrack(int newIndex, boolean autoPlay) throws IOException {
        DLog.d("TRACK", "autoplay: "+autoPlay);
        if (mPlaylist != null && newIndex >= 0 && newIndex < mPlaylist.size()) {
            mCurrentTrackIndex = newIndex;

            mCurrentTrack = mPlaylist.get(mCurrentTrackIndex);

            preparePlayer(autoPlay);
        }
    }

    public boolean next(boolean isPlaying) throws IOException {
        // Needs a playlist set; with 3 tracks and index 1 it loads index 2 and returns true, and
        // at index 2 it returns false. Playback continues if it was requested or already running.
        if (mCurrentTrackIndex < (mPlaylist.size() - 1)) {
            jumpToTrack(mCurrentTrackIndex + 1, isPlaying || mPlayer.isPlaying());
            return true;
        }

        return false;
    }

    public boolean previous() throws IOException {
        if (mCurrentTrackIndex > 0) {
            // Keeps the current play state: the new track starts only if the player was playing.
            jumpToTrack(mCurrentTrackIndex - 1, mPlayer.isPlaying());
            return true;
        }

        return false;
    }

    public void setGoBackPendingIntent(PendingIntent goBackPendingIntent) {
        mGoBackPendingIntent = goBackPendingIntent;
    }

    public void setLanguageTitle(String title) {
        mLanguageTitle = title;
    }

    public void setPlaylist(List<AudioTrack> playlist) {
        mPlaylist = playlist;
    }

    public void setTrackType(String trackType) {
        mTrackType = trackType;
    }

    public void showNotification() {
        int apiVersion = Build.VERSION.SDK_INT;


        // Set related icons
        int playButtonIcon = R.drawable.ic_stop_track;
        // The stop icon shows while playing, the play icon while paused after a successful load,
        // and the disabled play icon after a failed load.
        if (!mPlayer.isPlaying()) {
            if (!isPrepare()) {
                //Cuando da error
                playButtonIcon = R.drawable.ic_play_track_disabled;
            } else {
                playButtonIcon = R.drawable.ic_play_track;
            }
        }

        // Build go back intent for notification
        Intent notificationIntent;

        notificationIntent = new Intent(DApplication.getInstance(), MenuActivity.class);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent in place; FLAG_IMMUTABLE
        // is added on API 23 and later.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (apiVersion >= Build.VERSION_CODES.M) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Build pending intent for "Play/Pause"
        Intent controlIntentPlay = null;

        String packageName = DApplication.getInstance().getPackageName();
        DLog.d("TRACK", "package: "+ packageName);
        // Setting the package restricts delivery of these broadcasts to receivers in this app.
        controlIntentPlay = new Intent("com.lansalio.fluenz.ACTION_PLAY_TRACK");
        controlIntentPlay.setPackage(packageName);

        // Request codes 1, 2 and 3 give each control action its own PendingIntent.
        PendingIntent contolPendingIntentPlay = PendingIntent.getBroadcast(DApplication.getInstance(), 1, controlIntentPlay, pendingIntentFlags);

        // Build pending intent for "Next"
        Intent controlIntentNext = null;

        controlIntentNext = new Intent("com.lansalio.fluenz.ACTION_NEXT_TRACK");
        controlIntentNext.setPackage(packageName);

        PendingIntent contolPendingIntentNext = PendingIntent.getBroadcast(DApplication.getInstance(), 2, controlIntentNext, pendingIntentFlags);

        // Build pending intent for "Previous"
        Intent controlIntentPrevious = null;
        controlIntentPrevious = new Intent("com.lansalio.fluenz.ACTION_PREVIOUS_TRACK");
        controlIntentPrevious.setPackage(packageName);

        PendingIntent contolPendingIntentPrevious = PendingIntent.getBroadcast(DApplication.getInstance(), 3, controlIntentPrevious, pendingIntentFlags);

        // Set track label content
        String ordinalValue = "";
        // An ordinal of 0 shows the track's name instead; an ordinal of 4 shows "4".
        if (getCurrentTrack().getOrdinal() == 0) {
            ordinalValue = getCurrentTrack().getName();
        } else {
            ordinalValue = getCurrentTrack().getOrdinal().toString();
        }

        String notificationLabel = ordinalValue;
        // The error label is appended when the current track failed to load.
        if (!isPrepare()) {
            notificationLabel += DApplication.getStringFrom(R.string.tracks_notification_error_label);

        }

        // Set related icons
        int previousIcon = isFirstTrack() ? R.drawable.ic_previous_track_disabled : R.drawable.ic_previous_track;
        // The previous and next icons turn disabled at the start and end of the playlist.
        int nextIcon = isLastTrack() ? R.drawable.ic_next_track_disabled : R.drawable.ic_next_track;

        // Build notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(DApplication.getInstance(), MEDIA_CONTROL_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(getLanguageTitle())
                .setContentText(getTrackType() + " " + notificationLabel)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(mPlayer.isPlaying())
                .setShowWhen(false)
                .addAction(previousIcon, "Previous", contolPendingIntentPrevious)
                .addAction(playButtonIcon, "Play/Pause", contolPendingIntentPlay)
                .addAction(nextIcon, "Next", contolPendingIntentNext)
                .setStyle(new MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2))
                .setContentIntent(mGoBackPendingIntent != null ? mGoBackPendingIntent
                        : PendingIntent.getActivity(DApplication.getInstance(), 0, notificationIntent, pendingIntentFlags))
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                ;

        // Both tests reduce to apiVersion <= 22, so the large icon is set only on those versions.
        if (apiVersion == 21 || apiVersion <= 22) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(DApplication.getInstance().getResources(), R.drawable.ic_large_notification_icon));
        }

        // Show notification
        DLog.d("TRACK", "notification on");
        Notification notification = notificationBuilder.build();
        // The receiver is started before the permission check, so it runs even when the
        // notification is not posted.
        DApplication.getInstance().startAudioReceiverListener();


        // On API 33+ the notification is only shown if POST_NOTIFICATIONS is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the method returns without posting unless POST_NOTIFICATIONS is
            // granted.
            if (ContextCompat.checkSelfPermission(DApplication.getInstance(), Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                DLog.w("AudioTrackPlayer", "POST_NOTIFICATIONS permission not granted, notification will not show");
                return;
            }
        }
        mNotificationManager.notify(MEDIA_CONTROL_NOTIFICATION_ID, notification);


    }
}
