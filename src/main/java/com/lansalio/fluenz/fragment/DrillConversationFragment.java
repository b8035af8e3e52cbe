/*
 * Runs one conversation drill: it shows one line of a two-speaker dialogue at a time, plays that
 * line's audio, and lets the learner record and replay their own voice. The current line index
 * lives in the shared SessionDrillsData, and play()/previous() step through it, handing off to the
 * drill listener at either end. onCreate reads the drill data, onCreateView binds views and click
 * handlers, and onStart creates a fresh MediaPlayer and MediaRecorder that onStop releases. Until
 * fadeIn sets mFadedIn, the buttons and automatic phrase playback do nothing. While recording, a
 * Handler loop samples the microphone amplitude and animates a ProgressBar as a level meter.
 */
package com.lansalio.fluenz.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.manager.DrillAssetManager;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.DrillConversationParser;
import com.lansalio.fluenz.parser.LineParser;
import com.lansalio.fluenz.parser.SpeakersParser;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.AutoResizeTextView;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.PhotoView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DrillConversationFragment extends DrillFragment {

	private static final String LOG_TAG = DrillConversationFragment.class.getName();

	/**
	 * Not read anywhere in this class.
	 */
	public static final int EXERCISE_OFFSET = 1;

	private View mConversationView;

	private Button mPlay;
	private RelativeLayout mPhraseWrapper;
	private AutoResizeTextView mPhrase;
	private ImageButton mControllerRecord;
	private ImageButton mControllerPlay;
	private RelativeLayout mControllerPlayWrapper;
	private ImageButton mControllerStop;
	private RelativeLayout mControllerStopWrapper;
	private ProgressBar mSoundMeter;
	private PhotoView mSpeaker1;
	private PhotoView mSpeaker2;
	/**
	 * Set once the speaker image has finished loading, whether it succeeded or failed, or right
	 * away when there is no image URL; isFullyLoaded needs both flags.
	 */
	private boolean speakerImageLoaded1 = false;
	private boolean speakerImageLoaded2 = false;

	/**
	 * Interval for both the meter polling loop and the length of each meter animation, so every
	 * animation ends before the next sample is taken.
	 */
	private static final int SOUND_METER_REFRESH_MILLIS = 30;

	private DrillConversationParser mDrillParser;
	private ArrayList<LineParser> mLines;

	/**
	 * Both are null outside onStart/onStop, so every method that uses them checks for null first.
	 */
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;

	/**
	 * Path of the single recording file; a new recording overwrites it. Its existence decides
	 * whether the replay button is enabled.
	 */
	private File mFile;

	private String mFileName;
	private String mPhraseUrl;

	private Handler mSoundMeterHandler;
    private Runnable mSoundMeterRunnable;

	/**
	 * mRecording and mPlaying guard stop calls so that stop() is only issued on a recorder or
	 * player that was started here.
	 */
	private boolean mRecording;
	private boolean mPlaying;
	/**
	 * Gate for all user actions and automatic phrase playback; it is true only between fadeIn and
	 * fadeOut.
	 */
	private boolean mFadedIn;

	private String speakerUrl1;
	private String speakerName1;
	private String speakerUrl2;

	private String GA_SCREEN_NAME;

	/**
	 * Shifts both speaker images left by a fixed fraction of their parent's measured width. For
	 * example, a width of 400 gives floor(0.1365 * 400) = floor(54.6) = 54, so both images get
	 * translationX -54. Before the parent is measured its width is 0 and nothing changes, which is
	 * why fadeIn calls this from a layout listener.
	 */
	private void calculateImageTranslation() {
		View speakerImage = (View) mSpeaker1.getParent();

		if (speakerImage.getMeasuredWidth() > 0) {
			Double speakerTranslationX = Math.floor(0.1365 * speakerImage.getMeasuredWidth());

			mSpeaker1.setTranslationX(-speakerTranslationX.intValue());
			mSpeaker2.setTranslationX(-speakerTranslationX.intValue());
		}
	}

	/**
	 * Starts a recording once the microphone permission is held. Without it, the permission is
	 * requested with code 3, and onRequestPermissionsResult calls this method again when that code
	 * comes back granted.
	 */
	private void onPressRecord() {
		int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			//We don't have permission so prompt the user
			FragmentCompat.requestPermissions(
					DrillConversationFragment.this,
					new String[] { Manifest.permission.RECORD_AUDIO },
					3
			);
		} else {
			if (mFadedIn) {
				mControllerPlay.setEnabled(true);
				mControllerStop.setEnabled(true);
				// Recording disables and dims the record button so it cannot restart mid-take;
				// play and stop stay enabled so either one ends the take through
				// stopRecordingSound.
				mControllerRecord.setEnabled(false);
				mControllerRecord.getDrawable().setAlpha(200);
				// Stops any phrase playback first so the phrase audio is not mixed into the
				// microphone input.
				stopSoundPlayback();
				recordSound();
			}
		}
	}

	/**
	 * MediaPlayer here is fed a file path, so the downloaded or read bytes are first written to a
	 * temporary file in the cache directory. reset() returns the player to the idle state, where
	 * setDataSource is allowed; playback starts only in the prepared callback, and mPlaying is
	 * cleared until then so stopSoundPlayback will not call stop on an unprepared player. Does
	 * nothing while the player is released (mPlayer null).
	 */
	private void playAssetFile(byte[] _media) {
		if (mPlayer != null) {
			try {
				File tempFile = File.createTempFile("assetAudio", "mp3", getActivity().getCacheDir());
				tempFile.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(_media);
				fos.close();

				mPlayer.reset();
				mPlaying = false;
				mPlayer.setDataSource(tempFile.getPath());
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer pMediaPlayer) {
						mPlayer.start();
						mPlaying = true;
					}
				});
			} catch (IOException e) {
				DLog.e(LOG_TAG, e.getMessage());
				FirebaseCrashlytics.getInstance().log("Error Playing the Asset File");
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	/**
	 * Looks for the phrase audio in the local asset store under userId/levelId/sessionId. If
	 * found, the whole file is read into a buffer sized to its length and played. Otherwise the
	 * asset manager is asked to load it, and the callback plays the bytes on DOWNLOAD_COMPLETE or
	 * shows a connection error on DOWNLOAD_FAILED. Nothing happens when the current line has no
	 * audio URL.
	 */
	private void playPhrase() {
		String userId = Preferences.getInstance(getActivity()).getUserInfo().getId().toString();
		if (mPhraseUrl != null) {
			if (AssetFileSystem.existsAsset(getActivity(), userId + File.separator + UserSessionData.getInstance().getLevelFluenzId() + File.separator + UserSessionData.getInstance().getSessionId(), mPhraseUrl)) {
				try {
					File assetFile = AssetFileSystem.getAsset(getActivity(), userId + File.separator + UserSessionData.getInstance().getLevelFluenzId() + File.separator + UserSessionData.getInstance().getSessionId(), mPhraseUrl);
					FileInputStream fis = new FileInputStream(assetFile);
					byte[] dataArray = new byte[(int) assetFile.length()];
					int dataReaded = fis.read(dataArray);
					// An empty file reads zero bytes (or -1), so nothing is played.
					if (dataReaded > 0) {
						playAssetFile(dataArray);
					}
				} catch (Exception e) {
					DLog.e(LOG_TAG, "Occurred an error trying to retrieve the asset data from the File System: " + e);
					FirebaseCrashlytics.getInstance().log("Error trying to retrieve the asset data from the File System");
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			} else {
				Command<Integer> loadedAudioCommand = new Command<Integer>() {
					@Override
					public void execute(Integer loadResult) {
						switch (loadResult) {
							case DrillAssetManager.DOWNLOAD_FAILED:
								showConnectionErrorToast();
								break;
							case DrillAssetManager.DOWNLOAD_COMPLETE:
								byte[] _media = DrillAssetManager.getInstance().retrieveAssetFile(mPhraseUrl);
								if (_media != null) {
									playAssetFile(_media);
								}
								break;
							default:
								// Any other load result code is ignored.
								break;
						}
					}
				};
				DrillAssetManager.getInstance().loadSingleAsset(getActivity(), mPhraseUrl, UserSessionData.getInstance().getLevelFluenzId(), UserSessionData.getInstance().getSessionId(), true, loadedAudioCommand, true);
			}
		}
	}

	/**
	 * Replays the learner's recording from mFileName. When it finishes, the completion listener
	 * resets the buttons to the idle layout: replay and record enabled, record at full opacity,
	 * stop disabled.
	 */
	private void playRecordedSound() {
		if (mPlayer != null) {
			try {
				mPlayer.reset();
				mPlayer.setDataSource(mFileName);
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mPlayer.start();
						mPlaying = true;
					}
				});
				mPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						mControllerPlay.setEnabled(true);
						mControllerRecord.setEnabled(true);
						mControllerRecord.getDrawable().setAlpha(255);
						mControllerStop.setEnabled(false);
					}
				});
			} catch (IOException e) {
				DLog.e(LOG_TAG, e.getMessage());
				FirebaseCrashlytics.getInstance().log("Error playing the recorded sound");
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	/**
	 * Steps run in the order that MediaRecorder requires: reset, source, output format, output
	 * file, encoder, prepare, start. Once it is recording, the first meter tick is scheduled;
	 * mSoundMeterRunnable then keeps rescheduling itself until stopRecordingSound removes it.
	 */
	private void recordSound() {
		if (mRecorder != null) {
			try {
				mRecorder.reset();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setOutputFile(mFileName);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.prepare();
				mRecorder.start();

				mRecording = true;

				mSoundMeterHandler.postDelayed(mSoundMeterRunnable, SOUND_METER_REFRESH_MILLIS);
			} catch (IOException e) {
				DLog.e(LOG_TAG, e.getMessage());
				FirebaseCrashlytics.getInstance().log("Error recording sound");
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	/**
	 * Shows the line at the shared exercise index and resets the buttons. Replay is available only
	 * if a recording file already exists. Speaker 1 is shown when the line's speaker name equals
	 * speaker 1's name; any other name shows speaker 2.
	 */
	private void showCurrentExercise() {
		mControllerPlay.setEnabled(mFile.exists());
		mControllerStop.setEnabled(false);
		mControllerRecord.setEnabled(true);
		mControllerRecord.getDrawable().setAlpha(255);
		LineParser line = mLines.get(SessionDrillsData.getInstance().getCurrentExerciseSequence());
		if (line.getSpeaker().compareTo(speakerName1) == 0) {
			mSpeaker1.setVisibility(View.VISIBLE);
			mSpeaker2.setVisibility(View.INVISIBLE);
		} else {
			mSpeaker1.setVisibility(View.INVISIBLE);
			mSpeaker2.setVisibility(View.VISIBLE);
		}
		mPhraseUrl = line.getAudio();
		mPhrase.setText(line.getText());
		// Before fadeIn the phrase is not played here; fadeIn plays it once the view is visible.
		if (mFadedIn) {
			playPhrase();
		}
	}

	/**
	 * The flag is cleared before stop() so a failing stop cannot leave the fragment believing it
	 * is still recording. MediaRecorder.stop throws a RuntimeException when no valid audio was
	 * captured, such as a very short take, and that is logged rather than propagated. The meter
	 * loop is then cancelled and the bar animated back to 0.
	 */
	private void stopRecordingSound() {
		if (mRecorder != null && mRecording) {
			mRecording = false;

			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				DLog.e(LOG_TAG, e.getMessage());
				FirebaseCrashlytics.getInstance().log("Error stopping the recording");
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			if (mSoundMeterHandler != null) {
				if (mSoundMeterRunnable != null) {
					mSoundMeterHandler.removeCallbacks(mSoundMeterRunnable);
				}
			}

			ObjectAnimator animation = ObjectAnimator.ofInt(mSoundMeter, "progress", 0);
			animation.setDuration(SOUND_METER_REFRESH_MILLIS);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.start();
		}
	}

	private void stopSoundPlayback() {
		if (mPlayer != null && mPlaying) {
			mPlayer.stop();
			mPlaying = false;
		}
	}

	/**
	 * The layout listener stays registered until speaker 1 has a non-zero size, then applies the
	 * image translation once and removes itself. After that the fragment becomes interactive, the
	 * content fades in over 300 ms, the loader spinner is hidden and the current phrase plays.
	 */
	@Override
	@SuppressLint("NewApi")
	public void fadeIn() {
		mSpeaker1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mSpeaker1.getMeasuredHeight() > 0 && mSpeaker1.getMeasuredWidth() > 0) {
					calculateImageTranslation();
					mSpeaker1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		mFadedIn = true;
		ViewUtil.fadeIn(mConversationView, 300, true, null);
		drillFragmentListener.hideLoaderSpinner();
		playPhrase();
	}

	/**
	 * Hides the content immediately (0 ms), shows the spinner and disables all interaction through
	 * mFadedIn.
	 */
	@Override
	public void fadeOut() {
		mFadedIn = false;
		ViewUtil.fadeOut(mConversationView, 0, true, null);
		drillFragmentListener.showLoaderSpinner();
	}

	/**
	 * Converts the recorder's peak amplitude since the last call to dBFS by dividing by the 16-bit
	 * maximum 32767. For example, 3277 gives 20 * log10(0.1) ≈ -20. An amplitude of 0 gives
	 * log10(0) = -Infinity, which refreshSoundMeter maps to an empty bar. Returns 0 when there is
	 * no recorder.
	 */
	public float getSoundDecibels() {
		if (mRecorder != null) {
			double soundDb = mRecorder.getMaxAmplitude() / 32767.0;
			return Double.valueOf(20 * Math.log10(soundDb)).floatValue();
		} else {
			return 0;
		}
	}

	/**
	 * The callers that wait on this are not blocked by a failed image load, because failure also
	 * sets the flags.
	 */
	@Override
	public boolean isFullyLoaded() {
		return speakerImageLoaded1 && speakerImageLoaded2;
	}

	/**
	 * Leaves the whole drill; stepping through lines goes through play() and nextExercises
	 * instead.
	 */
	@Override
	public void next() {
		getDrillFragmentListener().goToNextDrill();
	}

	/**
	 * Advances to the next line, or hands off to the next drill after the last one. With 5 lines
	 * and index 4, 4 + 1 < 5 is false, so the listener's goToNextDrill is called.
	 */
	public void nextExercises() {
		int currentExercise = SessionDrillsData.getInstance().getCurrentExerciseSequence();
		if (currentExercise + 1 < mLines.size()) {
			SessionDrillsData.getInstance().setCurrentExerciseSequence(currentExercise + 1);
			showCurrentExercise();
		} else {
			getDrillFragmentListener().goToNextDrill();
		}
	}

	/**
	 * Any recording left from an earlier drill is deleted so that replay starts disabled. The file
	 * name is fixed, so every instance of this fragment shares it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mFileName = getActivity().getFilesDir() + "/drill-h1-sound.3gpp";
		mFile = new File(mFileName);

		if (mFile.exists()) {
			boolean success = mFile.delete();
			if (!success) {
				DLog.e(LOG_TAG, "The AudioFile wasn't deleted");
				FirebaseCrashlytics.getInstance().log("The AudioFile wasn't deleted");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		// When the activity is finishing, setup is skipped and the drill fields stay null;
		// onCreateView and onViewCreated also skip their work in that case.
		if (!getActivity().isFinishing()) {

			// The shared current drill is assumed to be a conversation drill; the cast throws
			// otherwise.
			mDrillParser = (DrillConversationParser) SessionDrillsData.getInstance().getCurrentDrill();
			mLines = mDrillParser.getExercises().getLines();

			SpeakersParser parserSpeaker = mDrillParser.getExercises().getSpeakers();
			if (parserSpeaker.getSpeaker1() != null) {
				speakerUrl1 = parserSpeaker.getSpeaker1().getImage();
				speakerName1 = parserSpeaker.getSpeaker1().getName();
			}
			if (parserSpeaker.getSpeaker2() != null) {
				speakerUrl2 = parserSpeaker.getSpeaker2().getImage();
			}

			mSoundMeterHandler = new Handler();
			// Samples the level meter and reposts itself every 30 ms; only removeCallbacks ends
			// the loop.
			mSoundMeterRunnable = new Runnable() {
				@Override
				public void run() {
					refreshSoundMeter();
					mSoundMeterHandler.postDelayed(this, SOUND_METER_REFRESH_MILLIS);
				}
			};

			// Marks the exercise at the current index as answered correctly as soon as the
			// fragment is created.
			storeUserAnswerProgress(mDrillParser.getId(), "" + SessionDrillsData.getInstance().getCurrentExerciseSequence(), ANSWER_CORRECTNESS.CORRECT);
		} else {
			DLog.d("TRACK", "Conversation is finishing");
		}
		super.onCreate(savedInstance);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mConversationView = inflater.inflate(R.layout.fragment_drill_conversation, container, false);
		if (!getActivity().isFinishing()) {
			if (mConversationView != null) {
				mSpeaker1 = (PhotoView) mConversationView.findViewById(R.id.conversation_h1_speaker1);
				mSpeaker2 = (PhotoView) mConversationView.findViewById(R.id.conversation_h1_speaker2);

				mPlay = (Button) mConversationView.findViewById(R.id.conversation_h1_play);
				mPhrase = (AutoResizeTextView) mConversationView.findViewById(R.id.conversation_h1_phrase);
				mPhraseWrapper = (RelativeLayout) mConversationView.findViewById(R.id.conversation_h1_phrase_wrapper);
				mSoundMeter = (ProgressBar) mConversationView.findViewById(R.id.conversation_h1_sound_meter);
				mControllerPlay = (ImageButton) mConversationView.findViewById(R.id.conversation_h1_controller_play);
				mControllerPlayWrapper = (RelativeLayout) mConversationView.findViewById(R.id.conversation_h1_controller_play_wrapper);
				mControllerRecord = (ImageButton) mConversationView.findViewById(R.id.conversation_h1_controller_record);
				mControllerStop = (ImageButton) mConversationView.findViewById(R.id.conversation_h1_controller_stop);
				mControllerStopWrapper = (RelativeLayout) mConversationView.findViewById(R.id.conversation_h1_controller_stop_wrapper);
			}

			if (mPlay != null) {
				mPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Replays the phrase: an ongoing recording is stopped and the buttons
						// return to idle; replay is enabled only if a recording file exists.
						if (mFadedIn) {
							mControllerPlay.setEnabled(mFile.exists());
							mControllerStop.setEnabled(false);
							mControllerRecord.setEnabled(true);
							mControllerRecord.getDrawable().setAlpha(255);
							stopRecordingSound();
							playPhrase();
						}
					}
				});
			}

			if (mControllerPlay != null) {
				mControllerPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Replaying the recording disables replay and enables stop; the completion
						// listener in playRecordedSound restores replay when playback ends.
						if (mFadedIn) {
							mControllerPlay.setEnabled(false);
							mControllerStop.setEnabled(true);
							mControllerRecord.setEnabled(true);
							mControllerRecord.getDrawable().setAlpha(255);
							stopSoundPlayback();
							stopRecordingSound();
							playRecordedSound();
						}
					}
				});
			}

			if (mControllerStop != null) {
				mControllerStop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mFadedIn) {
							mControllerPlay.setEnabled(true);
							mControllerStop.setEnabled(false);
							mControllerRecord.setEnabled(true);
							mControllerRecord.getDrawable().setAlpha(255);
							stopSoundPlayback();
							stopRecordingSound();
						}
					}
				});
			}

			if (mControllerRecord != null) {
				mControllerRecord.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPressRecord();
					}
				});
			}

			if (mSoundMeter != null) {
				// 270 is the bar's full scale; refreshSoundMeter multiplies its 0..1 ratio by the
				// same 270.
				mSoundMeter.setMax(270);
			}
			// Same userId/level/session directory that playPhrase uses for audio assets.
			String userDirectory = String.valueOf(Preferences.getInstance(getActivity()).getUserInfo().getId())+ File.separator +
					UserSessionData.getInstance().getLevelFluenzId() + File.separator +
					UserSessionData.getInstance().getSessionId();
			if (speakerUrl1 != null) {
				if (AssetFileSystem.existsAsset(getActivity(), userDirectory, speakerUrl1)) {
					// Points the view at the local copy when the image is already stored, before
					// the URL is set.
					mSpeaker1.setImageLocalDir(userDirectory);
				}
				mSpeaker1.setImageURL(getActivity(), speakerUrl1, false);
				mSpeaker1.setImageLoadedBackground(R.color.conversation_h1_speaker_background);
				mSpeaker1.setOnImageLoadedCommand(new Command<Void>() {
					@Override
					public void execute(Void param) {
						speakerImageLoaded1 = true;
					}
				});
				mSpeaker1.setOnImageLoadFailureCommand(new Command<Void>() {
					@Override
					public void execute(Void param) {
						speakerImageLoaded1 = true;
					}
				});

				// Once speaker 1 is laid out, its current size is fixed into its layout params so
				// the image loads at those final dimensions; the listener then removes itself so
				// it loads only once.
				mSpeaker1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mSpeaker1.getHeight() > 0 && mSpeaker1.getWidth() > 0) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSpeaker1.getLayoutParams();
							params.height = mSpeaker1.getHeight();
							params.width = mSpeaker1.getWidth();
							mSpeaker1.setLayoutParams(params);

							mSpeaker1.loadImage(getActivity());

							mSpeaker1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});
			} else {
				speakerImageLoaded1 = true;
			}
			if (speakerUrl2 != null) {
				if (AssetFileSystem.existsAsset(getActivity(), userDirectory, speakerUrl2)) {
					mSpeaker2.setImageLocalDir(userDirectory);
				}
				mSpeaker2.setImageURL(getActivity(), speakerUrl2, false);
				mSpeaker2.setImageLoadedBackground(R.color.conversation_h1_speaker_background);
				mSpeaker2.setOnImageLoadedCommand(new Command<Void>() {
					@Override
					public void execute(Void param) {
						speakerImageLoaded2 = true;
					}
				});
				mSpeaker2.setOnImageLoadFailureCommand(new Command<Void>() {
					@Override
					public void execute(Void param) {
						speakerImageLoaded2 = true;
					}
				});

				mSpeaker2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (mSpeaker2.getHeight() > 0 && mSpeaker2.getWidth() > 0) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSpeaker2.getLayoutParams();
							params.height = mSpeaker2.getHeight();
							params.width = mSpeaker2.getWidth();
							mSpeaker2.setLayoutParams(params);

							mSpeaker2.loadImage(getActivity());

							mSpeaker2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});
			} else {
				speakerImageLoaded2 = true;
			}

			// Starts hidden behind the spinner; onViewCreated or the background update leads to
			// fadeIn.
			fadeOut();
			retrieveColorConfiguration();

			GA_SCREEN_NAME = String.format(getString(R.string.ga_screen_drill), UserSessionData.getInstance().getLanguageTitle(), UserSessionData.getInstance().getLevelTitle(), UserSessionData.getInstance().getSessionTitle(), SessionDrillsData.getInstance().getCurrentDrillTitle());
			DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

			if (getActivity() != null) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			getDrillFragmentListener().updateDrillExerciseTitleVisibility(true);
			getDrillFragmentListener().updateDrillExerciseTitle();
			getDrillFragmentListener().updateAnswerButtonState(false);
			getDrillFragmentListener().updatePlayButtonState(true);
		}

		return mConversationView;
	}

	@Override
	public void onDestroy() {

		// The runnable is removed and both references cleared, so no meter tick runs after
		// destruction.
		if (mSoundMeterHandler != null) {
			if (mSoundMeterRunnable != null) {
				mSoundMeterHandler.removeCallbacks(mSoundMeterRunnable);
				mSoundMeterRunnable = null;
			}
			mSoundMeterHandler = null;
		}

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults
	) {
		switch (requestCode) {
			// Must match the request code used in onPressRecord.
			case 3:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					onPressRecord();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Report.navigation(getClass().getSimpleName());
	}

	@Override
	public void onStart() {
		if (mControllerPlay != null) {
			mControllerPlay.setEnabled(mFile.exists());
		}
		if (mControllerStop != null) {
			mControllerStop.setEnabled(mFile.exists());
		}

		// A new player and recorder are created on every start, because onStop releases and nulls
		// them.
		mPlayer = new MediaPlayer();
		mPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());

		mRecorder = new MediaRecorder();

		// Shows the line at the saved index, so returning to the fragment resumes the same line.
		showCurrentExercise();

		super.onStart();
	}

	@Override
	public void onStop() {
		// Recording is stopped before the recorder is released, which also ends the meter loop.
		stopRecordingSound();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}

		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!getActivity().isFinishing()) {

			// With a configured background picture, the first one is sent to the listener; without
			// one, the view fades in straight away.
			DrillConfigurationParser conf = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(mDrillParser.getType());
			ArrayList<String> drillImages = conf.getBackgroundPicturesFiles();

			if (drillImages != null && drillImages.size() > 0) {
				drillFragmentListener.updateDrillBackground(drillImages.get(0));
			} else {
				fadeIn();
			}
		}
	}

	@Override
	public void play() {
		nextExercises();
	}

	@Override
	public void previous() {
		previousExercises();
	}

	/**
	 * Steps back one line; at index 0 it hands off to the previous drill instead.
	 */
	public void previousExercises() {
		int currentExercise = SessionDrillsData.getInstance().getCurrentExerciseSequence();
		if (currentExercise > 0) {
			SessionDrillsData.getInstance().setCurrentExerciseSequence(currentExercise - 1);
			showCurrentExercise();
		} else {
			getDrillFragmentListener().goToPreviousDrill();
		}
	}

	/**
	 * Maps the decibel level to a 0..1 fill with a -80 dB floor, then animates the bar to ratio *
	 * 270. Between the limits, ratio = (10^(dB/20) - 10^-4) / (1 - 10^-4), followed by a square
	 * root that makes quiet input more visible. At -20 dB: 10^-1 = 0.1, (0.1 - 0.0001) / 0.9999 ≈
	 * 0.0999, the square root ≈ 0.316, and 0.316 * 270 ≈ 85.3, which truncates to 85. At -80 dB
	 * the ratio is exactly 0, so the curve meets the floor with no jump.
	 */
	public void refreshSoundMeter() {
		double ratio = 0.0;

		double decibels = getSoundDecibels();

		// Also catches -Infinity from a zero amplitude.
		if (decibels < -80) {
			ratio = 0.0;
		} else {
			if (decibels >= 0) {
				ratio = 1.0;
			} else {
				double limit_ratio = Math.pow(10.0, (-80.0 / 20)/* -80.0 This is the limit. e.g., min*/);
				double amount = (1.0 / (1.0 - limit_ratio));
				double d_db = Math.pow(10.0, (decibels * 0.05));
				double offset = amount * limit_ratio;
				ratio = amount * d_db - offset;
				ratio = Math.pow(ratio, 0.5);
			}
		}

		ObjectAnimator animation = ObjectAnimator.ofInt(mSoundMeter, "progress", Float.valueOf(Double.valueOf(ratio).floatValue() * 270f).intValue());
		animation.setDuration(SOUND_METER_REFRESH_MILLIS);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
	}

	@Override
	public void retrieveColorConfiguration() {
		String drillType = SessionDrillsData.getInstance().getCurrentDrill().getType();
		int background1 = getResources().getColor(R.color.conversation_h1_playback_background);
		String confColor1 = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(drillType).getColor1();
		String confColor1Valid = DroidUtil.validateColorStringFormat(confColor1);
		if (confColor1Valid != null) {
			background1 = Color.parseColor(confColor1Valid);
		}
		int background2 = getResources().getColor(R.color.conversation_h1_phrase_background);
		String confColor2 = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(drillType).getColor2();
		String confColor2Valid = DroidUtil.validateColorStringFormat(confColor2);
		if (confColor2Valid != null) {
			background2 = Color.parseColor(confColor2Valid);
		}
		int background3 = getResources().getColor(R.color.conversation_h1_controller_play_background);
		String confColor3 = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(drillType).getColor3();
		String confColor3Valid = DroidUtil.validateColorStringFormat(confColor3);
		if (confColor3Valid != null) {
			background3 = Color.parseColor(confColor3Valid);
		}
		int text1 = getResources().getColor(R.color.conversation_h1_playback_text);
		String confTextColor1 = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(drillType).getTextColor1();
		String confTextColor1Valid = DroidUtil.validateColorStringFormat(confTextColor1);
		if (confTextColor1Valid != null) {
			text1 = Color.parseColor(confTextColor1Valid);
		}
		int text4 = getResources().getColor(R.color.conversation_h1_phrase_text);
		String confTextColor4 = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(drillType).getTextColor4();
		String confTextColor4Valid = DroidUtil.validateColorStringFormat(confTextColor4);
		if (confTextColor4Valid != null) {
			text4 = Color.parseColor(confTextColor4Valid);
		}
		int record = getResources().getColor(R.color.conversation_h1_controller_record_background);
		String confRecordColor = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(drillType).getColor4();
		String confRecordColorValid = DroidUtil.validateColorStringFormat(confRecordColor);
		if (confRecordColorValid != null) {
			record = Color.parseColor(confRecordColorValid);
		}
		// The meter's background and its fill share the same default color; only configuration
		// values color5 and color6 set them apart.
		int oscilloscope = getResources().getColor(R.color.conversation_h1_osciloscope_background);
		String confoscilloscopeColor = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(drillType).getColor5();
		String confoscilloscopeColorValid = DroidUtil.validateColorStringFormat(confoscilloscopeColor);
		if (confoscilloscopeColorValid != null) {
			oscilloscope = Color.parseColor(confoscilloscopeColorValid);
		}
		int wave = getResources().getColor(R.color.conversation_h1_osciloscope_background);
		String confWaveColor = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(drillType).getColor6();
		String confWaveColorValid = DroidUtil.validateColorStringFormat(confWaveColor);
		if (confWaveColorValid != null) {
			wave = Color.parseColor(confWaveColorValid);
		}
		// The speaker background always comes from the resource and is not configurable.
		int speaker = getResources().getColor(R.color.conversation_h1_speaker_background);
		LayerDrawable soundMeterLayerDrawable = (LayerDrawable) mSoundMeter.getProgressDrawable();
		ClipDrawable soundMeterClipDrawable = (ClipDrawable) soundMeterLayerDrawable.findDrawableByLayerId(android.R.id.progress);
		// Tints only the progress layer of the meter's drawable, so the fill takes the wave color
		// and its track is left untouched.
		soundMeterClipDrawable.setColorFilter(wave, PorterDuff.Mode.SRC_IN);

		mPlay.setBackgroundColor(background1);
		mPhraseWrapper.setBackgroundColor(background2);
		mControllerPlayWrapper.setBackgroundColor(background3);
		mControllerStopWrapper.setBackgroundColor(background3);
		mPlay.setTextColor(text1);
		mPhrase.setTextColor(text4);
		mControllerRecord.setBackgroundColor(record);
		mSoundMeter.setBackgroundColor(oscilloscope);
		mSpeaker1.setBackgroundColor(speaker);
		mSpeaker2.setBackgroundColor(speaker);
	}

	@Override
	public void answer() {
	}

	@Override
	public void startAutoStart() {
	}

	@Override
	public void stopAutoStart() {
	}
}
