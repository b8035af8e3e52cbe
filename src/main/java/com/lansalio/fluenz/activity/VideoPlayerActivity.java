/*
 * Plays one lesson video, taking the source from the VIDEO_URL extra and, from
 * START_VIDEO_FULLSCREEN, whether to keep the full-screen size once prepared. onCreate wires the
 * view, sizes it to the display and picks a local file from the per-user, per-level, per-session
 * folder when one exists, otherwise a streaming URI built by BotrUtil. onPause saves play state
 * and position in mWasPlaying and mLastPosition, and the prepared listener consumes and clears
 * them. The activity also serves as the media control for VideoControllerView, relaying calls to
 * the CustomVideoView, and it finishes itself when playback completes.
 */
package com.lansalio.fluenz.activity;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionLoader;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.interfaces.LoadingController;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.BotrUtil;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.view.CustomVideoView;
import com.lansalio.fluenz.view.VideoControllerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public class VideoPlayerActivity extends DFragmentActivity implements VideoControllerView.MediaPlayerControl, SessionLoader.SessionLoaderListener, LoadingController {

	private static final String LOG_TAG = VideoPlayerActivity.class.getCanonicalName();
	public static final String VIDEO_URL = "VIDEO_URL";
	public static final String START_VIDEO_FULLSCREEN = "START_VIDEO_FULLSCREEN";
	private VideoControllerView mVideoControllerView;
	private CustomVideoView mVideoView;
	private FrameLayout mVideoViewWrapper;
	private ProgressBar mLoadingView;
	/**
	 * Null means no saved state; set in onPause and reset to null after each preparation.
	 */
	private Boolean mWasPlaying;
	/**
	 * Position in milliseconds from getCurrentPosition at the last pause; null again once the
	 * prepared listener has sought to it.
	 */
	private Integer mLastPosition;
	/**
	 * Replaced in onCreate by getStringExtra, which yields null when the extra is absent, so the
	 * later null check decides whether any video is loaded.
	 */
	private String mVideoUrl = "";
	private boolean mForceInitialVideoFullscreen = false;

	private View loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets content draw under the system bars; the insets listener on the root below is what
		// keeps content clear of them.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		DLog.d("TRACK", "OnCreate Vid");

		setContentView(R.layout.activity_video_player);
		Report.recordUserId();

		WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		controller.setAppearanceLightStatusBars(true);
		getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigation_bar_background));
		controller.setAppearanceLightNavigationBars(false);

		View root = findViewById(R.id.video_player_wrapper);
		// Same view as mVideoViewWrapper, which is also the controller's anchor.
		ViewCompat.setOnApplyWindowInsetsListener(root, new VideoPlayerWindowInsetsListener());

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mVideoUrl = getIntent().getStringExtra(VIDEO_URL);
		mForceInitialVideoFullscreen = getIntent().getBooleanExtra(START_VIDEO_FULLSCREEN, false);

		loadingDialog = findViewById(R.id.connectionLoading);
		mVideoView = findViewById(R.id.video_player);
		mLoadingView = findViewById(R.id.video_loader);
		mVideoViewWrapper = findViewById(R.id.video_player_wrapper);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				DLog.d("TRACK", "Vid prepared");
				int videoWidth = mp.getVideoWidth();
				int videoHeight = mp.getVideoHeight();

				mVideoView.setVideoDimensions(videoWidth, videoHeight);
				// The view is already at full-screen size from onCreate, so preparation shrinks it
				// to normal size, using the dimensions just set, only when the extra was not
				// given.
				if (!mForceInitialVideoFullscreen) {
					mVideoView.showNormalSize();
				}
				else {
					mVideoView.showFullscreenSize();
				}

				DLog.d("TRACK", "Vid last position: " + mLastPosition);
				if (mLastPosition != null) {
					mVideoView.seekTo(mLastPosition);
					mLastPosition = null;
				}

				// With no saved state, start unless already playing; with saved state, start only
				// if it was playing at pause. Example: pausing while playing at 42000 ms leaves
				// mWasPlaying true and mLastPosition 42000, so the next prepare seeks to 42000 and
				// starts.
				if ((mWasPlaying == null && !mVideoView.isPlaying()) || (mWasPlaying != null && mWasPlaying)) {
					mVideoView.start();
				}
				mWasPlaying = null;

				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				DLog.d("TRACK", "Vid completed");
				finish();
			}
		});

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Screen size must be set before showFullscreenSize, which is called next and starts the
		// view at full size.
		mVideoView.setScreenDimensions(size.x, size.y);
		mVideoView.showFullscreenSize();

        mVideoControllerView = new VideoControllerView(this);
        mVideoControllerView.setAnchorView(mVideoViewWrapper);
        mVideoControllerView.setMediaPlayer(this);

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mVideoControllerView.isShowing()) {
					mVideoControllerView.show();
				}
				else {
					mVideoControllerView.hide();
				}
				// Returning false leaves the touch unconsumed, so the video view can still handle
				// it after the controller toggles.
				return false;
			}
		});

		if (mVideoUrl != null) {
			// Folder path is userId, levelFluenzId and sessionId joined with File.separator.
			String localFolder = Preferences.getInstance(VideoPlayerActivity.this).getUserInfo().getId().toString() + File.separator + UserSessionData.getInstance().getLevelFluenzId() + File.separator + UserSessionData.getInstance().getSessionId();
			boolean fileInStorage = AssetFileSystem.existsAsset(VideoPlayerActivity.this, localFolder, mVideoUrl);
			if (fileInStorage) {
				File source = null;
				try {
					source = AssetFileSystem.getAsset(VideoPlayerActivity.this, localFolder, mVideoUrl);
				}
				catch (Exception ex) {
					DLog.e(LOG_TAG, "Occurred an error trying to retrieve the video data from the File System: " + ex);
					FirebaseCrashlytics.getInstance().log("Error trying to retrieve the video data from the File System");
					FirebaseCrashlytics.getInstance().recordException(ex);
				}
				if (source != null) {
					mVideoView.setVideoPath(source.getAbsolutePath());
				}
			}
			else {
				Uri videoUri = Uri.parse(BotrUtil.getBotrFileUrl(mVideoUrl));
				mVideoView.setVideoURI(videoUri);
			}
		}
	}

	/**
	 * Pads the view by the system-bar insets and returns CONSUMED, so no insets are passed on to
	 * its children.
	 */
	public static WindowInsetsCompat applyWindowInsetPadding(View view, WindowInsetsCompat insets) {
		Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		return WindowInsetsCompat.CONSUMED;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must be read before pause, or isPlaying would already be false and resuming would not
		// restart playback.
		mWasPlaying = mVideoView.isPlaying();
		mVideoView.pause();
		mLastPosition = mVideoView.getCurrentPosition();
		Analytics.pauseTrialVisit();
		DLog.d("TRACK", "Vid paused");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.resumeTrialVisit();
		Report.navigation(getClass().getSimpleName());
	}

	@Override
	public void onStart() {
		super.onStart();
		DLog.d("TRACK", "OnStart Vid");
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	/**
	 * Always true, so the controller may offer pause and seeking in both directions.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return mVideoView.isFullscreen();
	}

	@Override
	public void toggleFullScreen() {
		mVideoView.toggleFullscreen();
	}

	@Override
	public void doneButton() {
		// Uses the superclass back handling directly to leave the player.
		super.onBackPressed();
	}

	@Override
	public void start() {
		mVideoView.start();
	}

	@Override
	public void pause() {
		mVideoView.pause();
	}

	@Override
	public int getDuration() {
		return mVideoView.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mVideoView.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		mVideoView.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return mVideoView.getBufferPercentage();
	}

	/**
	 * Toggles the connectionLoading view found in onCreate, so neither call may run before
	 * onCreate.
	 */
	@Override
	public void showLoadingDialog() {
		loadingDialog.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoadingDialog() {
		loadingDialog.setVisibility(View.GONE);
	}
}
