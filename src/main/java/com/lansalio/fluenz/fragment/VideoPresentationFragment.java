/*
 * Plays a bundled intro video on a loop behind login and try buttons, with mute, unmute and replay
 * controls. ButterKnife binds the views in onCreateView; onViewCreated installs an insets
 * listener, points the VideoView at the raw resource and, once the video is prepared, keeps its
 * MediaPlayer, loops it and mutes it. mute and unmute act on that stored player, so they do
 * nothing before preparation and after onStop clears it. Playback pauses in onPause, restarts in
 * onResume and stops in onDestroy; login and try clicks go to the LoginListener given to
 * newInstance.
 */
package com.lansalio.fluenz.fragment;

import android.app.Fragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.util.Report;

public class VideoPresentationFragment extends Fragment {
	private static final String LOG_TAG = VideoPresentationFragment.class.getName();
	/**
	 * Set only through newInstance; a fragment made with the empty constructor has none, and the
	 * login and try handlers then do nothing.
	 */
	private LoginListener mListener;
	/**
	 * Player of the prepared video; null before onPrepared and after onStop.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Static, so it holds the name set by the latest onCreateView of any instance.
	 */
	private static String GA_SCREEN_NAME;

	/**
	 * Receives the two navigation choices offered over the video.
	 */
	public interface LoginListener {
		void onLoginPressed();
		void onTryPressed();
	}

	@BindView(R.id.video_background)
	protected VideoView videoView;

	@BindView(R.id.mute_button)
	View muteButton;

	@BindView(R.id.unmute_button)
	View unmuteButton;

    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    protected View loginFragmentView;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment VideoPresentationFragment.
	 */
	public static VideoPresentationFragment newInstance(LoginListener listener) {
		VideoPresentationFragment fragment = new VideoPresentationFragment();
		// A retained instance survives configuration changes, which keeps mListener, held only in
		// this field and not in the arguments.
		fragment.setRetainInstance(true);
		fragment.mListener = listener;
		return fragment;
	}

	public VideoPresentationFragment() {
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        loginFragmentView = inflater.inflate(R.layout.fragment_video_presentation, container, false);
        // Binding must come first: onViewCreated uses videoView, and applyInsetMargins reads
        // muteButton and unmuteButton.
        ButterKnife.bind(this, loginFragmentView);

        GA_SCREEN_NAME = getString(R.string.ga_screen_video_presentation);

        // Sends a screen view every time the view is created, including after the view is rebuilt.
        DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

        return loginFragmentView;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Guards against a fragment whose view was never bound.
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The video view releases its player when its surface goes away; a new one is stored
		// in onPrepared when the video is prepared again.
		mMediaPlayer = null;
	}

	@OnClick(R.id.login_button)
	public void onLoginPressed() {
		if (null != mListener) {
			mListener.onLoginPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paused rather than stopped, so the start in onResume continues playback.
		videoView.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the screen restarts the video and logs another
		// intro-video start.
		videoView.start();
		Analytics.logIntroVideoStarted();
		// Hides any soft keyboard still showing for the focused view.
		hideKeyboard();
		Report.navigation(getClass().getSimpleName());
	}

	@OnClick(R.id.try_button)
	public void onTryPressed() {
		if (null != mListener) {
			mListener.onTryPressed();
		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		View replayButton = view.findViewById(R.id.replay_button);
		View tryButton = view.findViewById(R.id.try_button);

		// Insets reach applyInsetMargins through the listener, together with the replay and try
		// buttons found above; requestApplyInsets then asks for a dispatch so the margins are set
		// even if insets were already delivered.
		ViewCompat.setOnApplyWindowInsetsListener(
				view,
				new VideoPresentationInsetsListener(this, replayButton, tryButton)
		);
		ViewCompat.requestApplyInsets(view);

		// raw resource id of the background video
		Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.intro_video);
		videoView.setDrawingCacheEnabled(true);
		videoView.setVideoURI(uri);
		videoView.requestFocus();

		// Runs each time the video is prepared, including after the player was released in onStop,
		// so the new player is stored, looped and muted again.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer = mp;
				mp.setLooping(true);
				// The video therefore starts silent; mute works here because mMediaPlayer was set
				// on the line above.
				mute();
			}
		});

        super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * rootView is the fragment itself: the mute and unmute buttons come from its bound fields,
	 * while the replay and try buttons come from the listener. Top controls get the top system-bar
	 * inset plus 16 pixels, so a top inset of 63 gives a 79-pixel top margin; the try button's
	 * bottom margin is the bottom inset alone.
	 */
	public static WindowInsetsCompat applyInsetMargins(
			VideoPresentationFragment rootView,
			View replayButtonView,
			View tryButtonView,
			View view,
			WindowInsetsCompat insets
	) {
		// Only system bars count; display cutouts and the soft keyboard are not included.
		Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());

		final int padding = 16;
		// Each view is null-checked on its own, so a missing one is skipped; the casts assume
		// ConstraintLayout parents.
		if (replayButtonView != null) {
			ConstraintLayout.LayoutParams
					replayParams = (ConstraintLayout.LayoutParams) replayButtonView.getLayoutParams();
			replayParams.topMargin = inset.top + padding;
			replayButtonView.setLayoutParams(replayParams);
		}

		if (rootView.muteButton != null) {
			ConstraintLayout.LayoutParams
					muteParams = (ConstraintLayout.LayoutParams) rootView.muteButton.getLayoutParams();
			muteParams.topMargin = inset.top + padding;
			rootView.muteButton.setLayoutParams(muteParams);
		}

		if (rootView.unmuteButton != null) {
			ConstraintLayout.LayoutParams
					unmuteParams = (ConstraintLayout.LayoutParams) rootView.unmuteButton.getLayoutParams();
			unmuteParams.topMargin = inset.top + padding;
			rootView.unmuteButton.setLayoutParams(unmuteParams);
		}

		if (tryButtonView != null) {
			ConstraintLayout.LayoutParams
					tryParams = (ConstraintLayout.LayoutParams) tryButtonView.getLayoutParams();
			tryParams.bottomMargin = inset.bottom;
			tryButtonView.setLayoutParams(tryParams);
		}

		// Returning CONSUMED stops these insets from reaching child views.
		return WindowInsetsCompat.CONSUMED;
	}

	@OnClick(R.id.replay_button)
	public void replay() {
		// Rewinds and unmutes, so a replay plays with sound once the player is prepared, then
		// starts in case playback was paused.
		videoView.seekTo(0);
		unmute();
		videoView.start();
	}

	@OnClick(R.id.mute_button)
	public void mute() {
		// Before the player is prepared, or after onStop, neither the volume nor the buttons
		// change, so the visible button stays in step with the sound.
		if (mMediaPlayer != null) {
			muteButton.setVisibility(View.GONE);
			unmuteButton.setVisibility(View.VISIBLE);
			// Sets both the left and right channels to 0; unmute restores both to 1.
			mMediaPlayer.setVolume(0, 0);
		}
	}

	@OnClick(R.id.unmute_button)
	public void unmute() {
		if (mMediaPlayer != null) {
			unmuteButton.setVisibility(View.GONE);
			muteButton.setVisibility(View.VISIBLE);
			mMediaPlayer.setVolume(1, 1);
		}
	}

	private void hideKeyboard() {
		// With no focused view there is no window token to use, and nothing happens.
		View focused_view = getActivity().getCurrentFocus();
		if (null != focused_view) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused_view.getWindowToken(), 0);
			// A focused TextView, EditText included, also loses its focus.
			if( focused_view instanceof TextView) {
				TextView textView = (TextView) focused_view;
				textView.clearFocus();
			}
		}
	}
}
