/*
 * A full-screen audio player for a track list, driving the application-wide AudioTrackPlayer and
 * its MediaPlayer. newInstance, or onCreateView after recreation, loads the language title, track
 * type, playlist and start index into that shared player and jumps to the start track. onResume
 * then syncs the title, duration, seek bar and navigation dimming, and starts a once-per-second
 * progress loop. Play, stop, next, previous and seek-bar drags act on the MediaPlayer and redraw
 * the same views; pause, stop and seeking clear runProgressUpdate to end the loop. When the
 * fragment stops while audio plays, a notification that reopens the launcher activity is shown,
 * and onDestroy closes it.
 */
package com.lansalio.fluenz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.legacy.app.FragmentCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.AudioTrackPlayer;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.domain.AudioTrack;
import com.lansalio.fluenz.interfaces.StatusBarController;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TracksPlayerFragment extends Fragment implements StatusBarController {
    /**
     * Alpha for dimmed controls. play() treats any alpha other than 1.0 on the play button as
     * disabled, so enableTrack must set exactly 1.0 for the enabled state.
     */
    private static final float DISABLED_ALPHA = 0.3f;
    /**
     * Argument keys under which newInstance stores its parameters and onCreateView reads them
     * back.
     */
    private static final String LANGUAGE_TITLE = "languageTitle";
    private static final String TRACK_TYPE = "trackType";
    private static final String TRACKS = "tracks";
    private static final String START_INDEX = "startIndex";

    @BindView(R.id.tracks_subtitle_playing)
    TextView mViewSubtitle;

    @BindView(R.id.tracks_title_playing)
    TextView mViewTitle;

    @BindView(R.id.tracks_seeks_bar)
    SeekBar mSeekBar;

    @BindView(R.id.tracks_playing_time)
    TextView mPlayingTime;

    @BindView(R.id.tracks_total_time)
    TextView mTotalTime;

    @BindView(R.id.tracks_name)
    TextView mTrackTitle;

    @BindView(R.id.tracks_play_button)
    View mPlay;

    @BindView(R.id.tracks_stop_button)
    View mStop;

    @BindView(R.id.tracks_next_button)
    View mNextButton;

    @BindView(R.id.tracks_previous_button)
    View mPreviousButton;

    /**
     * Shared with the whole application, so the playlist, track type, completion listener and
     * language title set here replace whatever was set on it before.
     */
    private AudioTrackPlayer mPlayer;

    /**
     * Index into mTracks of the first track to play, passed to jumpToTrack in onCreateView.
     */
    private Integer mStartIndex;

    /**
     * The progress runnable checks this on each tick. Clearing it ends the loop at the next tick;
     * the posted callback is not removed.
     */
    private boolean runProgressUpdate;
    private String mTitle;
    private String mTrackType;
    private List<AudioTrack> mTracks;

    /**
     * Posted from onCreateView so the request runs once the root is attached and its inset
     * listener can receive the insets.
     */
    public static void requestInsets(final View view) {
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Pads the root by the system bar insets at top and bottom only, leaves left and right at
     * zero, and returns the insets unconsumed.
     */
    public static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat windowInsets) {
        Insets inset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(0, inset.top, 0, inset.bottom);
        return windowInsets;
    }

    public static void onDialogClick(DialogInterface dialog, int which) {
        // Nothing to do here.
    }

    /**
     * Called by the MediaPlayer completion listener. It passes true to next(boolean), where the
     * next button passes false, and does nothing unless the shared player reports it is prepared.
     */
    public static void onTrackCompletion(TracksPlayerFragment fragment, MediaPlayer mediaPlayer) {
        if (fragment.mPlayer.isPrepare()) {
            fragment.next(true);
        }
    }

    /**
     * Treats the player's prepared state as the enabled state. When the player is not prepared,
     * the seek bar, play button, times and titles are dimmed to DISABLED_ALPHA, seeking is
     * disabled and the play button is forced visible. The stop and navigation buttons are left
     * unchanged.
     */
    private void enableTrack() {
        boolean enable = mPlayer.isPrepare();
        DLog.d("TRACK", "Disable buttons alpha: " + enable);
        float alpha = (!enable) ? DISABLED_ALPHA : 1.0f;
        mSeekBar.setAlpha(alpha);
        mSeekBar.setEnabled(enable);
        if (!enable) {
            showPlay();
        }
        mPlay.setAlpha(alpha);
        mTotalTime.setAlpha(alpha);
        mPlayingTime.setAlpha(alpha);
        mViewTitle.setAlpha(alpha);
        mViewSubtitle.setAlpha(alpha);
    }

    /**
     * The fields are set directly and also kept in the arguments, so a fragment recreated from
     * saved state restores them in onCreateView. The player is the application-wide instance, so
     * the language title is applied to shared state.
     */
    public static TracksPlayerFragment newInstance(String languageTitle, String trackType, List<AudioTrack> tracks, int startIndex) {
        TracksPlayerFragment f = new TracksPlayerFragment();
        f.mTrackType = trackType;
        f.mTracks = tracks;
        f.mStartIndex = startIndex;
        f.mPlayer = DApplication.getInstance().getTracksPlayer();
        f.mPlayer.setLanguageTitle(languageTitle);
        f.mTitle = languageTitle;
        Bundle args = new Bundle();
        args.putString(LANGUAGE_TITLE, languageTitle);
        args.putString(TRACK_TYPE, trackType);
        // Copied into an ArrayList so the stored value is a Serializable list, whatever List
        // implementation was passed in.
        args.putSerializable(TRACKS, new ArrayList<>(tracks));
        args.putInt(START_INDEX, startIndex);
        f.setArguments(args);
        return f;
    }

    /**
     * Shows an empty, disabled track after a load failure. Total and playing time both read 00:00,
     * the seek bar gets max 0 and progress 0, and the error alert is shown.
     */
    private void onErrorTrack() {
        mTotalTime.setText(timeFormat(0));
        mSeekBar.setMax(0);
        mSeekBar.setProgress(0);
        updatePlayingTime();
        updateTitle();
        enableTrack();
        showErrorTrack();
    }

    private void requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
        // versions the notification shown in onStop needs no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.POST_NOTIFICATIONS) 
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which matches on this same
                // request code.
                FragmentCompat.requestPermissions(this, 
                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 
                    4);
            }
        }
    }

    private void showErrorTrack() {
        Integer title = R.string.tracks_error_play_title;
        Integer description = R.string.tracks_error_play_description;
        Integer positiveLabel = R.string.tracks_error_play_dismiss;

        ViewUtil.createAlertDialog(getActivity(), title, description, positiveLabel, TracksPlayerFragment::onDialogClick).show();
    }

    /**
     * Play and stop share one slot, and these two helpers keep exactly one of them visible.
     */
    private void showPlay() {
        mStop.setVisibility(View.INVISIBLE);
        mPlay.setVisibility(View.VISIBLE);
    }

    private void showStop() {
        mPlay.setVisibility(View.INVISIBLE);
        mStop.setVisibility(View.VISIBLE);
    }

    /**
     * value is in milliseconds, and dividing by 1000 gives whole seconds held in ms. For 185000,
     * ms is 185, seconds 5 and minutes 3, giving "03:05". Minutes are not capped at 60: 3725000
     * gives "62:05".
     */
    private String timeFormat(long value) {
        long ms = value / 1000;
        long seconds = ms % 60;
        Double minutesTmp = Math.floor(ms / 60);
        long minutes = minutesTmp.longValue();
        String result = String.format("%02d:%02d", minutes, seconds);
        return result;
    }

    /**
     * Refreshes the views after the player loads a track. It picks play or stop from isPlaying,
     * shows the duration, and sets the seek bar range in whole seconds with progress back at zero.
     * For a 185000 ms track the total reads 03:05 and the bar runs from 0 to 185.
     */
    private void updateDataSource() {
        if (mPlayer.getPlayer().isPlaying()) {
            showStop();
        } else {
            showPlay();
        }

        long duration = mPlayer.getPlayer().getDuration();

        mTotalTime.setText(timeFormat(duration));
        mSeekBar.setMax((int) duration / 1000);
        mSeekBar.setProgress(0);

        enableTrack();
        updatePlayingTime();
    }

    /**
     * Only changes alpha, so both buttons stay clickable. next and previous refresh the views only
     * when the player's call returns true.
     */
    private void updateNavigationsButtons() {
        if (mPlayer.isFirstTrack()) {
            mPreviousButton.setAlpha(DISABLED_ALPHA);
        } else {
            mPreviousButton.setAlpha(1.0f);
        }

        if (mPlayer.isLastTrack()) {
            mNextButton.setAlpha(DISABLED_ALPHA);
        } else {
            mNextButton.setAlpha(1.0f);
        }
    }

    /**
     * Seek bar progress is in seconds, so it is scaled back to milliseconds for timeFormat:
     * progress 65 shows 01:05.
     */
    private void updatePlayingTime() {
        mPlayingTime.setText(timeFormat(mSeekBar.getProgress() * 1000));
    }

    private void updateTitle() {
        mViewTitle.setText(mPlayer.getCurrentTrack().getName());
    }

    @OnClick(R.id.tracks_back)
    public void back() {
        Activity activity = getActivity();
        activity.onBackPressed();
    }

    @Override
    public Integer getStatusBarColor() {
        // Color for StatusBarController, read from the tracks_background resource through the
        // activity, so the fragment must be attached.
        return ContextCompat.getColor(getActivity(), R.color.tracks_background);
    }

    /**
     * Button entry point. It passes false to next(boolean), while track completion passes true.
     */
    @OnClick(R.id.tracks_next_button)
    public void next() {
        next(false);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_tracks_player, container, false);

        final Activity activity = getActivity();
        // When the activity is already finishing, the layout is returned unbound and the player is
        // not touched.
        if (activity.isFinishing()) {
            return root;
        }

        ButterKnife.bind(this, root);

        // mPlayer is null when the fragment was created without newInstance, as when the framework
        // recreates it from saved state. The fields are then restored from the arguments and the
        // shared player is fetched again.
        if (mPlayer == null && getArguments() != null) {
            mTrackType = getArguments().getString(TRACK_TYPE);
            mTracks = (List<AudioTrack>) getArguments().getSerializable(TRACKS);
            mStartIndex = getArguments().getInt(START_INDEX);
            mTitle = getArguments().getString(LANGUAGE_TITLE);
            mPlayer = DApplication.getInstance().getTracksPlayer();
            mPlayer.setLanguageTitle(mTitle);
        }

        requestNotificationPermissionIfNeeded();

        // Applies inset padding through the listener. The inset request is posted so it runs after
        // the root is attached.
        ViewCompat.setOnApplyWindowInsetsListener(root, TracksPlayerFragment::applyInsetPadding);
        root.post(() -> requestInsets(root));

        mViewSubtitle.setText(mTrackType);
        mTrackTitle.setText(mTitle);

        // Set before jumpToTrack below, so the start index refers to this fragment's track list
        // and type.
        mPlayer.setPlaylist(mTracks);
        mPlayer.setTrackType(mTrackType);

        // Replaces any earlier completion listener on the shared MediaPlayer, so the end of a
        // track advances this fragment's playlist.
        mPlayer.getPlayer().setOnCompletionListener(mediaPlayer -> onTrackCompletion(this, mediaPlayer));

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Records whether audio was playing when the drag began, so releasing the bar resumes
            // playback only in that case.
            boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mPlayer == null) {
                    return;
                }

                // Only user drags seek. Progress set by the update loop also fires this callback,
                // but with fromUser false. Progress 90 seeks to 90000 ms.
                if (fromUser) {
                    int milliseconds = progress * 1000;
                    mPlayer.getPlayer().seekTo(milliseconds);
                    updatePlayingTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses playback and ends the progress loop while dragging, so the loop does not
                // move the thumb under the finger.
                wasPlaying = mPlayer.getPlayer().isPlaying();
                if (mPlayer.getPlayer().isPlaying()) {
                    mPlayer.getPlayer().pause();
                }
                stopUpdateProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // play() restarts both playback and the progress loop.
                if (wasPlaying) {
                    play();
                }
            }
        });

        // If loading the start track throws IOException, the views switch to the error state.
        try {
            mPlayer.jumpToTrack(mStartIndex, true);
        } catch (IOException e) {
            onErrorTrack();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // mPlayer stays null when a recreated fragment's onCreateView returned early for a
        // finishing activity.
        if (mPlayer != null) {
            mPlayer.closeNotification();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the progress loop while the fragment is not in the foreground; onResume starts it
        // again.
        stopUpdateProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, 
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DLog.d("TracksPlayerFragment", "POST_NOTIFICATIONS permission granted");
                // After a grant, the notification is shown at once when audio is playing and the
                // fragment is not resumed, the same case in which onStop shows it.
                if (mPlayer != null && mPlayer.getPlayer().isPlaying() && !isResumed()) {
                    DLog.d("TracksPlayerFragment", "Showing notification after permission grant");
                    mPlayer.showNotification();
                }
            } else {
                DLog.w("TracksPlayerFragment", "POST_NOTIFICATIONS permission denied");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen by its simple class name each time it resumes.
        Report.navigation(this.getClass().getSimpleName());

        // The refresh runs only when a player exists; with a null player the views stay as
        // inflated.
        if (mPlayer != null) {
            updateTitle();
            updateDataSource();
            updateNavigationsButtons();

            startUpdateProgress();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Acts only while audio plays: the notification gets a launcher-style intent for
        // MenuActivity, limited to this package, to return to the app.
        if (mPlayer.getPlayer().isPlaying()) {
            final Intent intent = new Intent(getActivity(), MenuActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(getActivity().getPackageName());
            DLog.d("TRACK", "on stop: " + getActivity().getPackageName());

            int flags = 0;
            // FLAG_IMMUTABLE exists from API 23 (M); older versions pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            }
            final PendingIntent goBackIntent = PendingIntent.getActivity(getActivity(), 0,
                    intent, flags);

            mPlayer.setGoBackPendingIntent(goBackIntent);

            mPlayer.showNotification();
        }
    }

    @Override
    public boolean useLightStatusBars() {
        return false;
    }

    @OnClick(R.id.track_open_external)
    public void openExternalApp() {
        // Playback is paused before the file is handed to another app.
        stop();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        File track = new File(mPlayer.getCurrentTrack().getPath());
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under its configured paths; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.lansalio.fluenz.file.provider", track);

        intent.setDataAndType(uri, "audio/mp3");
        // Without this flag the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent openInChooser = Intent.createChooser(intent, getResources().getString(R.string.tracks_choose_external_app_title));

        // Checks the plain intent rather than the chooser that wraps it, so the toast appears when
        // no app handles audio/mp3 for this URI.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(openInChooser);
        } else {
            String title = getString(R.string.tracks_no_external_app_found_title);
            String description = getString(R.string.tracks_no_external_app_found_description);

            ViewUtil.createInfoToast(getActivity(), title, description).show();
        }
    }

    @OnClick(R.id.tracks_play_button)
    public void play() {
        // Alpha 1.0 on the play button is the enabled marker set by enableTrack, and a dimmed
        // button ignores clicks. The stop button is shown first and switched back if start()
        // throws.
        if (mPlay.getAlpha() == 1.0) {
            showStop();

            try {
                mPlayer.getPlayer().start();
                startUpdateProgress();
            } catch (Exception e) {
                showPlay();

                DLog.e("TRACK", "Error playing audio track: " + mPlayer.getCurrentTrack().getTrackCode(), e);
                FirebaseCrashlytics.getInstance().log("Error playing audio track: " + mPlayer.getCurrentTrack().getTrackCode());
                FirebaseCrashlytics.getInstance().recordException(e);
                
                showErrorTrack();
            }
        }
    }

    /**
     * Same refresh sequence as next(boolean): the views update only when the player reports it
     * moved back, and an IOException shows the error state.
     */
    @OnClick(R.id.tracks_previous_button)
    public void previous() {
        try {
            if (mPlayer.previous()) {
                updateDataSource();
                updateTitle();
                updateNavigationsButtons();
                startUpdateProgress();
            }
        } catch (IOException e) {
            onErrorTrack();
        }
    }

    /**
     * Runs one tick at once and then reposts it every second through a Handler on the calling
     * thread's looper, while the position is short of the duration and the player is playing. Each
     * tick copies the position in whole seconds to the seek bar, so 65400 ms gives progress 65 and
     * shows 01:05.
     */
    public void startUpdateProgress() {
        Handler mHandler = new Handler();
        runProgressUpdate = true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends the loop when the flag was cleared, or when no player exists or the views
                // were never bound.
                if (!runProgressUpdate || mPlayer == null || mPlayingTime == null) {
                    return;
                }

                int current = mPlayer.getPlayer().getCurrentPosition();
                
                int seconds = current / 1000;
                mSeekBar.setProgress(seconds);

                updatePlayingTime();

                if (current < mPlayer.getPlayer().getDuration() && mPlayer.getPlayer().isPlaying()) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        });
    }

    @OnClick(R.id.tracks_stop_button)
    public void stop() {
        // Pauses rather than stops the MediaPlayer, so play() resumes from the same position.
        if (mPlayer.getPlayer().isPlaying()) {
            mPlayer.getPlayer().pause();
        }

        stopUpdateProgress();

        showPlay();
    }

    public void stopUpdateProgress() {
        runProgressUpdate = false;
    }

    /**
     * Shared by the button and completion paths. The views refresh only when the player reports it
     * moved, and an IOException from loading shows the error state.
     */
    private void next(boolean nextTrack) {
        try {
            if (mPlayer.next(nextTrack)) {
                updateDataSource();
                updateTitle();
                updateNavigationsButtons();
                startUpdateProgress();
            }
        } catch (IOException e) {
            onErrorTrack();
        }
    }
}
