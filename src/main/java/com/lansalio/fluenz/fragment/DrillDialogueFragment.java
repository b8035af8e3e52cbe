/*
 * Runs a two-speaker conversation drill: a menu picks whether lines show the target language, the
 * language plus a translation, or no text, and then the dialogue steps through the drill's lines.
 * The current line index lives in SessionDrillsData, so next, previous and play move it and redraw
 * through showCurrentLine. Each line's audio comes from a stored asset file or a download, is
 * written to a temp file and played by a MediaPlayer that onStart creates and onStop releases.
 * Speaker photos load after layout, and the view stays faded out with a spinner until fadeIn runs.
 */
package com.lansalio.fluenz.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.manager.DrillAssetManager;
import com.lansalio.fluenz.parser.DrillConversationParser;
import com.lansalio.fluenz.parser.LineParser;
import com.lansalio.fluenz.parser.SpeakersParser;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.PhotoView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DrillDialogueFragment extends DrillFragment {

    private static final String LOG_TAG = DrillDialogueFragment.class.getName();
    /**
     * Menu view; whether it is shown decides if next and previous move between drills or between
     * lines, and whether the completion listener re-enables the play button.
     */
    private View mConversationMenu;
    private View mConversationDialogue;
    private MediaPlayer mPlayer;
    private ArrayList<LineParser> lines;
    /**
     * True from the moment new audio is handed to the player until playback completes while the
     * dialogue is visible; while true, taps on the dialogue are ignored.
     */
    private boolean firstPlayback = false;
    private TextView mLanguageOriginalMix;
    private TextView mLanguageTranslationMix;
    private TextView mLanguageName;
    /**
     * Set by the three menu buttons: language only is (true, false), mix is (true, true), none is
     * (false, false).
     */
    private boolean mShowLanguage;
    private boolean mShowTranslation;
    private DrillConversationParser mDrillParser;
    /**
     * Becomes true only once the prepared player has started; it tells a dialogue tap whether to
     * replay from the start or load the audio again.
     */
    private boolean audioLoaded = false;
    /**
     * Each flag turns true when its photo loads, fails to load, or has no URL, so isFullyLoaded
     * never waits on a missing speaker.
     */
    private boolean speakerImageLoaded1 = false;
    private boolean speakerImageLoaded2 = false;
    // Set while the current line's audio is being downloaded, so only one
    // download is started at a time.
    private boolean audioDownloading = false;
    private String speakerUrl1;
    private String speakerUrl2;
    /**
     * A line whose speaker equals this name shows photo 1; any other speaker shows photo 2.
     */
    private String speakerName1;
    /**
     * Set by fadeIn and cleared by fadeOut; the menu buttons and dialogue taps do nothing while it
     * is false.
     */
    private boolean mFadedIn = false;
    private TextView mLanguageLine;
    private TextView mTranslationLine;
    private PhotoView mPhotoSpeaker1;
    private PhotoView mPhotoSpeaker2;
    private ImageView mSpeakerIcon;
    private View mButtonLanguage;
    private View mButtonMix;
    private View mButtonNone;
    private View mConversationDrillView;
    private String GA_SCREEN_NAME;

    public DrillDialogueFragment() {
    }

    /**
     * Creates the MediaPlayer with media playback audio attributes if it
     * does not exist yet.
     */
    private void initPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
        }
    }

    private void playCurrentLine() {
        // The line is picked by the shared exercise sequence, so callers must set that index
        // before calling.
        LineParser line = lines.get(SessionDrillsData.getInstance().getCurrentExerciseSequence());
        if (line.getAudio() == null) {
            return;
        }
        final String lineAudio = line.getAudio();
        // Stored assets live under the folder userId/levelId/sessionId, the same path onStart uses
        // for speaker photos.
        String userId = Preferences.getInstance(getActivity()).getUserInfo().getId().toString();

        if (AssetFileSystem.existsAsset(getActivity(), userId + File.separator + UserSessionData.getInstance().getLevelFluenzId() + File.separator + UserSessionData.getInstance().getSessionId(), lineAudio)) {

            try {
                final File assetFile = AssetFileSystem.getAsset(getActivity(), userId + File.separator + UserSessionData.getInstance().getLevelFluenzId() + File.separator + UserSessionData.getInstance().getSessionId(), lineAudio);
                FileInputStream audioInputStream = new FileInputStream(assetFile);
                // The buffer is sized to the file length; for an empty file read returns 0, so
                // nothing is played.
                byte[] audioBytes = new byte[(int) assetFile.length()];

                if (audioInputStream.read(audioBytes) > 0) {
                    prepareAssetFile(audioBytes);
                }

            } catch (Exception e) {
                DLog.e(LOG_TAG, "Occurred an error trying to retrieve the asset file from the File System: " + e);
                FirebaseCrashlytics.getInstance().log("Error trying to retrieve the asset file from the File System");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // A second request while a download is running is dropped, and the line shown when it
            // is done is loaded then; the flag is cleared only by the -1 (error) or 3 (done) state.
            if (!audioDownloading) {
                audioDownloading = true;
                // Only the failed and complete states are handled; any other state value falls
                // through the switch with no effect.
                Command<Integer> stateChangedCommand = new Command<Integer>() {
                    @Override
                    public void execute(Integer state) {
                        switch (state) {
                            case DrillAssetManager.DOWNLOAD_FAILED:
                                audioDownloading = false;
                                showConnectionErrorToast();
                                break;

                            case DrillAssetManager.DOWNLOAD_COMPLETE:
                                audioDownloading = false;
                                // If the shown line changed meanwhile, load that line's audio instead.
                                if (!lineAudio.equals(lines.get(SessionDrillsData.getInstance().getCurrentExerciseSequence()).getAudio())) {
                                    playCurrentLine();
                                    break;
                                }
                                byte[] assetFile = DrillAssetManager.getInstance().retrieveAssetFile(lineAudio);
                                prepareAssetFile(assetFile);
                                break;
                        }
                    }
                };

                // The download runs with the current level and session ids, and its progress comes
                // back through stateChangedCommand.
                DrillAssetManager.getInstance().loadSingleAsset(getActivity(), lineAudio, UserSessionData.getInstance().getLevelFluenzId(), UserSessionData.getInstance().getSessionId(), true, stateChangedCommand, true);
            }
        }
    }

    private void prepareAssetFile(byte[] audioBytes) {
        // A null array, for example when the downloaded asset cannot be retrieved, is skipped and
        // the player keeps its reset state.
        if (audioBytes != null) {
            try {
                // The bytes are written to a cache temp file because the player is given a file
                // path, not a byte array.
                File temp = File.createTempFile("assetAudio", "mp3", getActivity().getCacheDir());

                temp.deleteOnExit();

                FileOutputStream fos = new FileOutputStream(temp);
                fos.write(audioBytes);
                fos.close();
                // Playback starts once the player is prepared asynchronously.
                firstPlayback = true;
                initPlayerIfNeeded();
                // Reset returns the player to the idle state, which is the state setDataSource
                // requires, whatever the player was doing before.
                mPlayer.reset();
                mPlayer.setDataSource(temp.getPath());
                mPlayer.prepareAsync();

                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                        audioLoaded = true;
                    }
                });

                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // If the menu is shown when playback ends, firstPlayback stays true and
                        // the play button stays disabled.
                        if (!mConversationMenu.isShown()) {
                            getDrillFragmentListener().updatePlayButtonState(true);

                            firstPlayback = false;
                        }
                    }
                });
            } catch (IOException e) {
                // Any I/O failure in creating or writing the temp file or setting the data source
                // is logged and reported, and nothing plays.
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error preparing the asset file");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void readjustDialogueUI() {
        // Runs only once both photos have loaded or failed; otherwise the layout is left as is.
        if (speakerImageLoaded1 && speakerImageLoaded2) {
            PhotoView widerPhotoSpeaker = mPhotoSpeaker1.getWidth() >= mPhotoSpeaker2.getWidth() ? mPhotoSpeaker1 : mPhotoSpeaker2;
            // Shift is 27.3% of the wider photo, rounded down: a 400 px photo gives floor(109.2) =
            // 109.
            int speakerWith = Double.valueOf(Math.floor((widerPhotoSpeaker.getWidth() * 0.273))).intValue();

            mPhotoSpeaker1.setTranslationX(-speakerWith);
            mPhotoSpeaker2.setTranslationX(-speakerWith);

            // getRight is the layout position without the translation, so the shift is subtracted
            // here: a right edge of 400 with shift 109 pads the text by 291 px.
            widerPhotoSpeaker = mPhotoSpeaker1.getRight() >= mPhotoSpeaker2.getRight() ? mPhotoSpeaker1 : mPhotoSpeaker2;
            int leftPadding = widerPhotoSpeaker.getRight() - speakerWith;

            // Left padding starts both text lines where the shifted photos end, so the text does
            // not overlap them.
            mLanguageLine.setPadding(leftPadding, 0, 0, 0);
            mTranslationLine.setPadding(leftPadding, 0, 0, 0);
        }
    }


    /**
     * Redraws the line at the shared index, records it as seen, and starts its audio; used by
     * startDialogue, nextDialogue and previousDialogue.
     */
    private void showCurrentLine() {

        // Reset the playback state synchronously. audioLoaded will be
        // flipped back to true only by the async OnPreparedListener in
        // prepareAssetFile().
        audioLoaded = false;

        // Reset the player before loading the new line.
        if (mPlayer != null) {
            mPlayer.reset();
        }

        // Each line reached is stored as a correct answer, keyed by the drill id and the line
        // index as a string.
        storeUserAnswerProgress(mDrillParser.getId(), SessionDrillsData.getInstance().getCurrentExerciseSequence() + "", ANSWER_CORRECTNESS.CORRECT);

        // The play button stays disabled until the new line's audio completes.
        getDrillFragmentListener().updatePlayButtonState(false);

        LineParser line = lines.get(SessionDrillsData.getInstance().getCurrentExerciseSequence());

        // Text is only set on the views startDialogue made visible; hidden views keep their old
        // text.
        if (mShowLanguage) {
            mLanguageLine.setText(line.getText());
        }
        if (mShowTranslation) {
            mTranslationLine.setText(line.getTranslation());
        }

        if (line.getSpeaker().compareTo(speakerName1) == 0) {
            mPhotoSpeaker1.setVisibility(View.VISIBLE);
            mPhotoSpeaker2.setVisibility(View.INVISIBLE);
        } else {
            mPhotoSpeaker1.setVisibility(View.INVISIBLE);
            mPhotoSpeaker2.setVisibility(View.VISIBLE);
        }

        playCurrentLine();
    }

    private void showDialogue() {
        mConversationMenu.setVisibility(View.GONE);
        mConversationDialogue.setVisibility(View.VISIBLE);
    }

    /**
     * Also disables the play button, since the menu has no audio to advance.
     */
    private void showMenu() {

        getDrillFragmentListener().updatePlayButtonState(false);

        mConversationDialogue.setVisibility(View.GONE);
        mConversationMenu.setVisibility(View.VISIBLE);
    }

    @Override
    @SuppressLint("NewApi")
    public void fadeIn() {
        // Waits until the first photo has a nonzero measured size, then lays out the text padding
        // once and removes the listener so it runs a single time.
        mPhotoSpeaker1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPhotoSpeaker1.getMeasuredHeight() > 0 && mPhotoSpeaker1.getMeasuredWidth() > 0) {
                    readjustDialogueUI();

                    // Remove the global layout listener
                    mPhotoSpeaker1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        mFadedIn = true;
        // Showing the view also hides the loader spinner that fadeOut displayed.
        ViewUtil.fadeIn(mConversationDrillView, 300, true, null);
        drillFragmentListener.hideLoaderSpinner();
    }

    @Override
    public void fadeOut() {
        mFadedIn = false;
        // Hides the view at once and shows the spinner; mFadedIn is cleared first so no tap acts
        // on the hidden view.
        ViewUtil.fadeOut(mConversationDrillView, 0, true, null);
        drillFragmentListener.showLoaderSpinner();
    }

    @Override
    public boolean isFullyLoaded() {
        // Photo flags only; audio is loaded per line later and does not count here.
        return speakerImageLoaded1 && speakerImageLoaded2;
    }

    @Override
    public void next() {
        // From the menu, next leaves for the following drill; from the dialogue, it returns to the
        // menu.
        if (mConversationMenu.isShown()) {
            getDrillFragmentListener().goToNextDrill();
        } else {
            showMenu();
        }
    }

    /**
     * Example with 4 lines (indices 0 to 3): at index 1 it moves to 2 and shows it; at index 3 it
     * shows the menu instead.
     */
    public void nextDialogue() {
        int currentExerciseSequence = SessionDrillsData.getInstance().getCurrentExerciseSequence();
        if (currentExerciseSequence < lines.size() - 1) {
            SessionDrillsData.getInstance().setCurrentExerciseSequence(currentExerciseSequence + 1);
            showCurrentLine();
        } else {
            showMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Drill data is read before super.onCreate; if the activity is finishing, the fields stay
        // null and the later lifecycle steps depend on that not happening.
        if (!getActivity().isFinishing()) {
            mDrillParser = (DrillConversationParser) SessionDrillsData.getInstance().getCurrentDrill();

            SpeakersParser speakers = mDrillParser.getExercises().getSpeakers();
            if (speakers.getSpeaker1() != null) {
                speakerUrl1 = speakers.getSpeaker1().getImage();
                speakerName1 = speakers.getSpeaker1().getName();
            }

            if (speakers.getSpeaker2() != null) {
                // Only speaker 1's name is kept, because showCurrentLine tells speakers apart by
                // comparing against it alone.
                speakerUrl2 = speakers.getSpeaker2().getImage();
            }

            lines = mDrillParser.getExercises().getLines();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mConversationDrillView = inflater.inflate(R.layout.fragment_drill_dialogue, container, false);

        if (!getActivity().isFinishing()) {
            // Starts hidden behind the spinner; onStart reaches fadeIn directly when there is no
            // background, or calls updateDrillBackground otherwise.
            fadeOut();

            GA_SCREEN_NAME = String.format(getString(R.string.ga_screen_drill),
                    UserSessionData.getInstance().getLanguageTitle(),
                    UserSessionData.getInstance().getLevelTitle(),
                    UserSessionData.getInstance().getSessionTitle(),
                    SessionDrillsData.getInstance().getCurrentDrillTitle());

            DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

            // Forces sensor landscape and disables the answer and play buttons, since this drill
            // has no answer step.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getDrillFragmentListener().updateDrillExerciseTitle();
            getDrillFragmentListener().updateAnswerButtonState(false);
            getDrillFragmentListener().updatePlayButtonState(false);
        }

        return mConversationDrillView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Report.navigation(this.getClass().getSimpleName());
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        // Make sure the player exists before any line is played.
        initPlayerIfNeeded();

        View rootView = getView();

        // View lookups are skipped when there is no root view, and each later use of these views
        // that has a null check stays safe.
        if (rootView != null) {
            mLanguageOriginalMix = (TextView) rootView.findViewById(R.id.conversation_menu_mix_1);
            mLanguageTranslationMix = (TextView) rootView.findViewById(R.id.conversation_menu_mix_2);
            mLanguageName = (TextView) rootView.findViewById(R.id.conversation_menu_language_1);

            mConversationMenu = rootView.findViewById(R.id.conversation_menu);

            mButtonLanguage = rootView.findViewById(R.id.conversation_menu_language);
            mButtonMix = rootView.findViewById(R.id.conversation_menu_mix);
            mButtonNone = rootView.findViewById(R.id.conversation_menu_none);
            mConversationDialogue = rootView.findViewById(R.id.conversation_dialogue);
            mLanguageLine = (TextView) rootView.findViewById(R.id.conversation_dialogue_line_language);
            mTranslationLine = (TextView) rootView.findViewById(R.id.conversation_dialogue_line_translation);
            mSpeakerIcon = (ImageView) rootView.findViewById(R.id.conversation_dialogue_line_speaker);
            mPhotoSpeaker1 = (PhotoView) rootView.findViewById(R.id.conversation_dialogue_speaker_avatar1);
            mPhotoSpeaker2 = (PhotoView) rootView.findViewById(R.id.conversation_dialogue_speaker_avatar2);
        }

        String englishTitle = getString(R.string.drill_conversation_english);
        String languageTitle = UserSessionData.getInstance().getLanguageTitle();

        if (mLanguageOriginalMix != null) {
            mLanguageOriginalMix.setText(languageTitle + "/");
        }
        if (mLanguageTranslationMix != null) {
            mLanguageTranslationMix.setText(englishTitle);
        }
        if (mLanguageName != null) {
            mLanguageName.setText(languageTitle);
        }

        // All three menu buttons do the same thing, set the two display flags and start the
        // dialogue from the first line; they differ only in the flags.
        if (mButtonLanguage != null) {
            mButtonLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mFadedIn) {
                        mShowLanguage = true;
                        mShowTranslation = false;

                        startDialogue();
                    }
                }
            });
        }

        if (mButtonMix != null) {
            mButtonMix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mFadedIn) {
                        mShowLanguage = true;
                        mShowTranslation = true;

                        startDialogue();
                    }
                }
            });
        }

        if (mButtonNone != null) {
            mButtonNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mFadedIn) {
                        mShowLanguage = false;
                        mShowTranslation = false;

                        startDialogue();
                    }
                }
            });
        }

        mConversationDialogue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFadedIn) {
                    // Ignored until the first playback of the current line has ended; after that a
                    // tap restarts loaded audio from 0, or retries loading when the audio is not
                    // ready.
                    if (mPlayer != null && !firstPlayback) {
                        if (audioLoaded) {
                            mPlayer.pause();
                            mPlayer.seekTo(0);
                            mPlayer.start();
                        } else {
                            playCurrentLine();
                        }
                    }
                }
            }
        });

        String userId = String.valueOf(Preferences.getInstance(getActivity()).getUserInfo().getId());
        String localDirectory = userId + File.separator + UserSessionData.getInstance().getLevelFluenzId() + File.separator + UserSessionData.getInstance().getSessionId();

        // A photo stored locally is read from the session folder; in either case the URL is set
        // and the actual load waits for layout.
        if (speakerUrl1 != null) {
            if (AssetFileSystem.existsAsset(getActivity(), localDirectory, speakerUrl1)) {
                mPhotoSpeaker1.setImageLocalDir(localDirectory);
            }

            mPhotoSpeaker1.setImageURL(getActivity(), speakerUrl1, false);
            mPhotoSpeaker1.setImageLoadedBackground(0);
            mPhotoSpeaker1.setOnImageLoadedCommand(new Command<Void>() {
                @Override
                public void execute(Void value) {
                    speakerImageLoaded1 = true;
                }
            });
            // A failure counts as loaded too, so a broken image cannot keep isFullyLoaded false.
            mPhotoSpeaker1.setOnImageLoadFailureCommand(new Command<Void>() {
                @Override
                public void execute(Void value) {
                    speakerImageLoaded1 = true;
                }
            });

            mPhotoSpeaker1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mPhotoSpeaker1.getHeight() > 0) {
                        // Fix the height to the measured one
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPhotoSpeaker1.getLayoutParams();
                        params.height = mPhotoSpeaker1.getHeight();
                        mPhotoSpeaker1.setLayoutParams(params);

                        mPhotoSpeaker1.loadImage(getActivity());

                        // Remove the global layout listener
                        mPhotoSpeaker1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            speakerImageLoaded1 = true;
        }

        if (speakerUrl2 != null) {
            if (AssetFileSystem.existsAsset(getActivity(), localDirectory, speakerUrl2)) {
                mPhotoSpeaker2.setImageLocalDir(localDirectory);
            }

            mPhotoSpeaker2.setImageURL(getActivity(), speakerUrl2, false);
            mPhotoSpeaker2.setImageLoadedBackground(0);
            mPhotoSpeaker2.setOnImageLoadedCommand(new Command<Void>() {
                @Override
                public void execute(Void value) {
                    speakerImageLoaded2 = true;
                }
            });
            mPhotoSpeaker2.setOnImageLoadFailureCommand(new Command<Void>() {
                @Override
                public void execute(Void value) {
                    speakerImageLoaded2 = true;
                }
            });
            mPhotoSpeaker2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mPhotoSpeaker2.getHeight() > 0) {
                        // Fix the height to the measured one
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPhotoSpeaker2.getLayoutParams();
                        params.height = mPhotoSpeaker2.getHeight();
                        mPhotoSpeaker2.setLayoutParams(params);

                        mPhotoSpeaker2.loadImage(getActivity());

                        // Remove the global layout listener
                        mPhotoSpeaker2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            speakerImageLoaded2 = true;
        }

        // With a background, the drill listener receives it; without one, the view fades in right
        // away.
        if (mDrillParser.getExercises().getBackground() != null) {
            getDrillFragmentListener().updateDrillBackground(mDrillParser.getExercises().getBackground());
        } else {
            fadeIn();
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        // Release the native MediaPlayer when the fragment stops.
        if (mPlayer != null) {
            // Release frees the native player, and the field is set to null so initPlayerIfNeeded
            // builds a new one on the next start.
            mPlayer.release();
            mPlayer = null;
        }
        super.onStop();
    }

    @Override
    public void play() {
        // The play button advances to the next line rather than replaying the current one.
        nextDialogue();
    }

    @Override
    public void previous() {
        // Mirror of next: from the menu, previous goes to the previous drill; from the dialogue,
        // it steps back a line.
        if (mConversationMenu.isShown()) {
            getDrillFragmentListener().goToPreviousDrill();
        } else {
            previousDialogue();
        }
    }

    public void previousDialogue() {
        int currentExerciseSequence = SessionDrillsData.getInstance().getCurrentExerciseSequence();
        // At index 0 there is no earlier line, so it returns to the menu.
        if (currentExerciseSequence > 0) {
            SessionDrillsData.getInstance().setCurrentExerciseSequence(currentExerciseSequence - 1);
            showCurrentLine();
        } else {
            showMenu();
        }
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

    public void startDialogue() {
        showDialogue();
        getDrillFragmentListener().updateDrillExerciseTitleVisibility(true);
        // Every start, whatever the mode, begins at the first line.
        SessionDrillsData.getInstance().setCurrentExerciseSequence(0);

        if (mShowLanguage) {
            mLanguageLine.setVisibility(View.VISIBLE);
            // The speaker icon is hidden whenever any text line shows, and shown only in the
            // no-text mode below.
            mSpeakerIcon.setVisibility(View.GONE);
        } else {
            mLanguageLine.setVisibility(View.GONE);
        }

        if (mShowTranslation) {
            mTranslationLine.setVisibility(View.VISIBLE);
            mSpeakerIcon.setVisibility(View.GONE);
        } else {
            mTranslationLine.setVisibility(View.GONE);
        }

        if (!mShowLanguage && !mShowTranslation) {
            mSpeakerIcon.setVisibility(View.VISIBLE);
        }

        showCurrentLine();
    }

    @Override
    public void retrieveColorConfiguration() {

    }
}
