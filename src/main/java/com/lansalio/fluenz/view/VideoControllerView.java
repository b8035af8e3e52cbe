/*
 * Floating media controls that attach to an anchor ViewGroup and drive a MediaPlayerControl.
 * setAnchorView builds the buttons and seek bar, and show does nothing until both an anchor and a
 * player are set. Each show adds the view if needed, refreshes the play button, runs the progress
 * loop on a main-thread handler and restarts a three-second hide timer. hide detaches the view and
 * stops the loop. Seeking maps the bar's 0 to 1000 range onto the player's duration.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansalio.fluenz.R;

import java.util.Locale;

/**
 * Controls laid over a playing video: play and pause, the position with a seek bar, full screen
 * and done. It shows on a tap and hides itself after a few seconds.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Player callbacks; format treats positions and durations as milliseconds.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();

        void doneButton();
    }

    /**
     * How long the controls stay up after the latest show, in milliseconds.
     */
    private static final int SHOW_TIMEOUT_MS = 3000;

    private MediaPlayerControl player;
    private ViewGroup anchor;
    private View root;
    private Button pauseButton;
    private SeekBar progress;
    private TextView time;
    /**
     * Whether this view is currently added to the anchor; it prevents adding the view twice.
     */
    private boolean showing;
    /**
     * Bound to the main looper, so both runnables touch views on the UI thread whichever thread
     * posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Refreshes every 500 ms but reposts only while the controls are shown and the video plays.
     * The loop therefore ends by itself on pause, and show starts it again.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing && player != null && player.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    public void setAnchorView(ViewGroup view) {
        anchor = view;
        // Clears earlier controls so that calling this twice does not stack two layouts.
        removeAllViews();
        // Inflated without attaching and then added with bottom gravity, so the bar sits at the
        // bottom of this frame.
        root = LayoutInflater.from(getContext()).inflate(R.layout.video_controller, this, false);
        addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pauseButton = root.findViewById(R.id.video_controller_pause);
        progress = root.findViewById(R.id.video_controller_progress);
        time = root.findViewById(R.id.video_controller_time);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // The label is refreshed after the toggle, and show restarts the hide timer so the
                // controls stay up after the tap.
                updatePausePlay();
                show();
            }
        });
        root.findViewById(R.id.video_controller_fullscreen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.toggleFullScreen();
                show();
            }
        });
        root.findViewById(R.id.video_controller_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.doneButton();
            }
        });
        // The bar counts in thousandths of the duration, whatever the video's length.
        progress.setMax(1000);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Only user drags seek, and only when the player can seek both ways. For example,
                // value 250 on a 120000 ms video seeks to 120000 * 250 / 1000 = 30000 ms; the long
                // cast keeps the product from overflowing int on long videos.
                if (fromUser && player != null && player.canSeekForward() && player.canSeekBackward()) {
                    player.seekTo((int) ((long) player.getDuration() * value / 1000));
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holding the thumb cancels the hide timer so the bar does not vanish mid-drag;
                // releasing it calls show, which restarts the timer.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                show();
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (anchor == null || player == null) {
            return;
        }
        // Adds the view to the anchor only on the first show; later calls just refresh the
        // controls and extend the timeout.
        if (!showing) {
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
        }
        updatePausePlay();
        // Runs the progress update at once, so the position is current when the bar appears.
        handler.post(progressRunnable);
        // Removing before posting keeps only one hide pending, so the three seconds count from the
        // latest show.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, SHOW_TIMEOUT_MS);
    }

    public void hide() {
        // The view is removed only if it was added, while the flag and the loop are reset in every
        // case.
        if (anchor != null && showing) {
            anchor.removeView(this);
        }
        showing = false;
        // The hide timer is not cancelled here. If it fires later, showing is already false, so it
        // only clears the loop again.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the controls keeps them up and is consumed, so it does not reach the views
        // beneath.
        show();
        return true;
    }

    private void updatePausePlay() {
        if (pauseButton != null && player != null) {
            pauseButton.setText(player.isPlaying() ? R.string.video_pause : R.string.video_play);
            // Enabled when the player can pause, or when it is stopped and the button means play;
            // only a playing video that cannot pause disables it.
            pauseButton.setEnabled(player.canPause() || !player.isPlaying());
        }
    }

    private void updateProgress() {
        if (player == null || progress == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A duration of zero or less leaves the bar where it was instead of dividing by zero.
        if (duration > 0) {
            // For example, 45000 ms into a 180000 ms video gives 1000 * 45000 / 180000 = 250.
            progress.setProgress((int) (1000L * position / duration));
        }
        // A buffer percentage from 0 to 100, times 10, fits the bar's 0 to 1000 scale.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        time.setText(format(position) + " / " + format(duration));
    }

    private static String format(int ms) {
        // Negative times show as 0:00, and minutes are not split into hours, so 3725000 ms shows
        // as 62:05. Locale.US keeps the digits ASCII.
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
