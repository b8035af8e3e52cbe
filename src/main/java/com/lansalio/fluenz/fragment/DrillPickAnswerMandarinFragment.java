/*
 * Runs one multiple-choice listening drill: each exercise plays a phrase, keeps its question text
 * hidden, and lists the correct answer shuffled among the wrong ones. onCreate takes the drill
 * parser from SessionDrillsData and creates the adapter. onCreateView binds the views, click
 * handlers and colours, then hides the view behind a spinner. onViewCreated shows the first
 * exercise and either hands a background to the listener or fades in directly. The exercise index
 * lives in SessionDrillsData and moves only through nextExercises and previousExercises. One
 * MediaPlayer, alive between onStart and onStop, plays both the feedback sounds and the phrase
 * audio.
 */
package com.lansalio.fluenz.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.adapter.PickAnswerDrillArrayAdapter;
import com.lansalio.fluenz.exception.ContentException;
import com.lansalio.fluenz.manager.DrillAssetManager;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.DrillPickAnswerParser;
import com.lansalio.fluenz.parser.ExercisePickTextParser;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.PickAnswerDrillItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Every navigation, spinner, background and button-state request goes through the DrillFragment
 * listener, reached via getDrillFragmentListener() or the drillFragmentListener field.
 */
public class DrillPickAnswerMandarinFragment extends DrillFragment{

    private static final String LOG_TAG = DrillPickAnswerMandarinFragment.class.getName();
    private static String GA_SCREEN_NAME;
    /**
     * The step added to or taken from the shared exercise sequence, so exercise 3 moves to 4 on
     * next and to 2 on previous.
     */
    public static final int EXERCISE_OFFSET = 1;
    private View mPickAnswerMandarinDrillView;
    private TextView mPlay;
    private TextView mQuestion;

    private String mCorrectAnswer;
    private String mPhraseUrl;
    private ListView mOptionsList;

    /**
     * Set true only when the selected option equals mCorrectAnswer, and cleared by
     * showCurrentExercise. While true, further row clicks are ignored and play() advances instead
     * of rejecting.
     */
    private boolean mExerciseAnswered = false;
    /**
     * Set by answer() before it simulates the click, so play() records ANSWER rather than CORRECT
     * for that exercise. It stays set until showCurrentExercise clears it.
     */
    private boolean mAutoAnswered;

    /**
     * Set once by fadeIn. From then on, showCurrentExercise schedules the phrase for each later
     * exercise itself, because fadeIn plays only the first one.
     */
    private boolean mFadedIn = false;
    /**
     * Only playAssetSound sets this, so it covers the feedback sounds but not the phrase audio.
     * The completion listener clears it, and the delayed runnable in showCurrentExercise polls it.
     */
    private boolean mSoundPlaying = false;

    private PickAnswerDrillArrayAdapter mAdapter;
    private DrillPickAnswerParser mDrillParser;
    private MediaPlayer mPlayer;
    /**
     * The row currently checked, kept so the next pick can uncheck it. It is reset to null for
     * each exercise.
     */
    private PickAnswerDrillItem selectedDrillItem;

    @Override
    public boolean isFullyLoaded() {
        return true;
    }

    @Override
    public void next() {
        // Leaves the whole drill, skipping any remaining exercises. previous() only steps back one
        // exercise.
        getDrillFragmentListener().goToNextDrill();
    }

    @Override
    public void previous() {
        previousExercises();
    }

    @Override
    public void play() {
        // Acts as the check button. An answered exercise is recorded as CORRECT, or as ANSWER when
        // it was auto-answered, then the completion sound plays and the drill advances. An
        // unanswered one is recorded as INCORRECT and the view shakes.
        ANSWER_CORRECTNESS answerCorrectness;
        // the exercise answered, before nextExercises() moves on
        String exercise = SessionDrillsData.getInstance().getCurrentExerciseSequence() + "";

        if (mExerciseAnswered) {
            if(mAutoAnswered) {
                answerCorrectness = ANSWER_CORRECTNESS.ANSWER;
            } else {
                answerCorrectness = ANSWER_CORRECTNESS.CORRECT;
            }

            playAnsweredSound();
            nextExercises();
        } else {
            answerCorrectness = ANSWER_CORRECTNESS.INCORRECT;
            incorrectAnswerProtocol();
        }

        // Runs for both branches, using the sequence captured before nextExercises could change
        // it.
        storeUserAnswerProgress(
                mDrillParser.getId(),
                exercise,
                answerCorrectness);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the activity is finishing, the parser and adapter stay null. onCreateView and
        // onViewCreated return early in that same case, so neither field is touched there.
        if(!this.getActivity().isFinishing()) {
            // The cast requires the session's current drill to be a pick-answer drill, otherwise
            // it throws ClassCastException.
            mDrillParser = (DrillPickAnswerParser) SessionDrillsData.getInstance().getCurrentDrill();
            mAdapter = new PickAnswerDrillArrayAdapter(getActivity(), R.layout.fragment_drill_repeat_item, new ArrayList<String>());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // A fresh player on every start, released in onStop. Each sound method checks mPlayer for
        // null, so sounds requested outside this window are skipped.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes( new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        );

        // Clearing the flag here lets a phrase waiting in showCurrentExercise's runnable start
        // once a feedback sound ends.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mSoundPlaying = false;
            }
        });

        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        if(this.getActivity().isFinishing()) {
            return;
        }
        // Looks up this drill type's configuration to find out whether it has background pictures.
        DrillConfigurationParser drillConfigurationParser = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(mDrillParser.getType());
        ArrayList<String> backgroundPictureFiles = drillConfigurationParser.getBackgroundPicturesFiles();

        // mFadedIn is still false here, so this first exercise schedules no phrase. The phrase
        // starts from fadeIn, which this method calls only when there is no background picture;
        // otherwise the first picture goes to the listener.
        showCurrentExercise();
        if(backgroundPictureFiles!=null && backgroundPictureFiles.size()>0) {
            String currentBackground = backgroundPictureFiles.get(0);
            drillFragmentListener.updateDrillBackground(currentBackground);
        }else {
            fadeIn();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the finishing check so a view is still returned when the activity is
        // closing.
        mPickAnswerMandarinDrillView = inflater.inflate(R.layout.fragment_drill_pick_answer_mandarin, container, false);
        if(this.getActivity().isFinishing()) {
            return mPickAnswerMandarinDrillView;
        }

        mPlay = mPickAnswerMandarinDrillView.findViewById(R.id.pick_answer_mandarin_play);
        mQuestion = mPickAnswerMandarinDrillView.findViewById(R.id.pick_answer_mandarin_question);
        mOptionsList = mPickAnswerMandarinDrillView.findViewById(R.id.pick_answer_mandarin_list);

        if(mPlay!=null){
            mPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPhrase();
                }
            });
        }
        // mAdapter is null when onCreate skipped setup because the activity was finishing.
        if(mOptionsList!=null && mAdapter !=null){
            mOptionsList.setAdapter(mAdapter);
            mOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!mExerciseAnswered) {
                        PickAnswerDrillItem answerDrillItem = ((PickAnswerDrillItem)view);
                        // Tapping an unchecked row unchecks the previous choice and checks this
                        // one. Tapping the already-checked row changes nothing, but validation
                        // still runs, so a wrong pick sounds and shakes again.
                        if(!answerDrillItem.isChecked()) {
                            if (selectedDrillItem != null) {
                                selectedDrillItem.toggle();
                            }
                            answerDrillItem.toggle();
                            selectedDrillItem = answerDrillItem;
                        }
                        validateUserSelection(selectedDrillItem);
                    }
                }
            });
        }
        // A zero-length fade-out hides the content at once and shows the spinner until fadeIn
        // reverses both.
        fadeOut();
        retrieveColorConfiguration();

        // The analytics screen name fills the format resource with the language, level, session
        // and drill titles, in that order.
        GA_SCREEN_NAME = String.format(
                getString(R.string.ga_screen_drill),
                UserSessionData.getInstance().getLanguageTitle(),
                UserSessionData.getInstance().getLevelTitle(),
                UserSessionData.getInstance().getSessionTitle(),
                SessionDrillsData.getInstance().getCurrentDrillTitle());
        DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Update the exercise title and the button states.
        getDrillFragmentListener().updateDrillExerciseTitleVisibility(true);
        // Enables both the answer and play buttons for this drill.
        getDrillFragmentListener().updateDrillExerciseTitle();
        getDrillFragmentListener().updateAnswerButtonState(true);
        getDrillFragmentListener().updatePlayButtonState(true);
        return mPickAnswerMandarinDrillView;
    }

    @Override
    public void stopAutoStart() {
        //unused
    }

    @Override
    public void startAutoStart() {
        //unused
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        if(mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onStop();
    }

    /**
     * compareTo equal to 0 means an exact, case-sensitive string match. A correct pick plays the
     * correct sound, reveals the question text and marks the exercise answered. A wrong pick
     * changes no state, so the user can choose again.
     */
    private void validateUserSelection(PickAnswerDrillItem selectedDrillItem) {
        String userAnswer = selectedDrillItem.getAnswerText();
        if(mCorrectAnswer.compareTo(userAnswer) == 0){
            correctAnswerProtocol();
            mQuestion.setVisibility(View.VISIBLE);
            mExerciseAnswered = true;
        }else{
            incorrectAnswerProtocol();
        }
    }

    private void correctAnswerProtocol(){
        playCorrectSound();
    }

    private void incorrectAnswerProtocol(){
        // getActivity() returns null once the fragment is detached; in that case only the sound is
        // attempted and there is no shake.
        playIncorrectSound();        // Loading shake animation
        if(getActivity() != null) {
            Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            // Generate view animation
            if(shakeAnimation != null) {
                mPickAnswerMandarinDrillView.startAnimation(shakeAnimation);
            }
        }
    }

    @Override
    public void answer() {
        // The flag is set before the click so play() later records ANSWER. performItemClick calls
        // the same listener a tap would, which toggles the matching row and validates it, setting
        // mExerciseAnswered.
        mAutoAnswered = true;
        PickAnswerDrillItem option;
        for(int i = 0; i < mOptionsList.getCount(); i++)
        {
            option = (PickAnswerDrillItem)mOptionsList.getChildAt(i);
            if(mCorrectAnswer.compareTo(option.getAnswerText()) == 0){
                mOptionsList.performItemClick(option, i, 0);
            }
        }
    }

    @Override
    public void fadeIn() {
        // Fades in over 300 ms, hides the spinner and starts the first exercise's phrase.
        mFadedIn = true;
        ViewUtil.fadeIn(mPickAnswerMandarinDrillView, 300, true, null);
        drillFragmentListener.hideLoaderSpinner();
        playPhrase();
    }

    @Override
    public void fadeOut() {
        ViewUtil.fadeOut(mPickAnswerMandarinDrillView, 0, true, null);
        drillFragmentListener.showLoaderSpinner();
    }

    /**
     * The descriptor's offset and length select the asset's bytes within the file it shares.
     * reset() stops whatever was playing, and start() waits until asynchronous preparation
     * completes.
     */
    private void playAssetSound(AssetFileDescriptor afd) throws IOException {
        if(mPlayer != null) {
            mSoundPlaying = true;
            mPlayer.reset();
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                }
            });
        }
    }

    /**
     * The three feedback-sound methods differ only in asset path and log text. An IOException from
     * openFd or setDataSource is logged and sent to Crashlytics, and no sound plays.
     */
    public void playAnsweredSound(){
        if(mPlayer != null) {
            try {
                AssetFileDescriptor afd = getActivity().getAssets().openFd("audio/complete.mp3");
                playAssetSound(afd);
            } catch (IOException ioe) {
                DLog.e(LOG_TAG, ioe.getMessage());
                FirebaseCrashlytics.getInstance().log("Error playing the answered Sound");
                FirebaseCrashlytics.getInstance().recordException(ioe);
            }
        }
    }

    public void playCorrectSound(){
        if(mPlayer != null) {
            try {
                AssetFileDescriptor afd = getActivity().getAssets().openFd("audio/complete_set.mp3");
                playAssetSound(afd);
            } catch (IOException ioe) {
                DLog.e(LOG_TAG, ioe.getMessage());
                FirebaseCrashlytics.getInstance().log("Error playing the correct Sound");
                FirebaseCrashlytics.getInstance().recordException(ioe);
            }
        }
    }

    public void playIncorrectSound(){
        if(mPlayer != null) {
            try {
                AssetFileDescriptor afd = getActivity().getAssets().openFd("audio/incorrect.mp3");
                playAssetSound(afd);
            } catch (IOException ioe) {
                DLog.e(LOG_TAG, ioe.getMessage());
                FirebaseCrashlytics.getInstance().log("Error playing the incorrect Sound");
                FirebaseCrashlytics.getInstance().recordException(ioe);
            }
        }
    }

    /**
     * The bytes are written to a temp file in the cache directory because the player is given a
     * file path. reset() here also cuts off any feedback sound but leaves mSoundPlaying as it was.
     */
    private void playAssetFile(byte[] assetFileData) {
        if(mPlayer != null) {
            try {
                File temp = File.createTempFile("assetAudio", "mp3", getActivity().getCacheDir());
                temp.deleteOnExit();

                FileOutputStream fos = new FileOutputStream(temp);
                fos.write(assetFileData);
                fos.close();

                mPlayer.reset();
                mPlayer.setDataSource(temp.getPath());
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                    }
                });
            } catch (IOException e) {
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error retrieving the asset file");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * A missing URL is only reported to Crashlytics and nothing plays. Otherwise the phrase is
     * looked up under userId/levelId/sessionId and played from disk; if it is absent there, it is
     * downloaded first.
     */
    private void playPhrase() {
        if (mPhraseUrl == null) {
            FirebaseCrashlytics.getInstance().recordException(new ContentException("No Audio Url found"));
        }else {
            String userId = Preferences.getInstance(getActivity()).getUserInfo().getId().toString();
            if (AssetFileSystem.existsAsset(
                    getActivity(),
                    userId
                            + File.separator
                            + UserSessionData.getInstance().getLevelFluenzId()
                            + File.separator
                            + UserSessionData.getInstance().getSessionId(),
                    mPhraseUrl)) {
                try {
                    File file = AssetFileSystem.getAsset(
                            getActivity(),
                            userId
                                    + File.separator
                                    + UserSessionData.getInstance().getLevelFluenzId()
                                    + File.separator
                                    + UserSessionData.getInstance().getSessionId(),
                            mPhraseUrl);

                    FileInputStream readingStream = new FileInputStream(file);
                    // The buffer is sized from the file length. Playback is attempted only when
                    // the read returns at least one byte, so an empty file plays nothing.
                    byte[] assetFileData = new byte[(int) file.length()];
                    final int read = readingStream.read(assetFileData);
                    if(read > 0) {
                        playAssetFile(assetFileData);
                    }
                } catch (Exception e) {
                    DLog.e(LOG_TAG, "Occurred an error trying to retrieve the asset data from the File System: " + e);
                    FirebaseCrashlytics.getInstance().log("Error retrieving the asset data from the file system");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                // The callback receives status codes from the asset manager. Only
                // DOWNLOAD_COMPLETE is acted on, and every other code is ignored.
                Command<Integer> command = new Command<Integer>() {
                    @Override
                    public void execute(Integer Id) {
                        // 3: the asset is ready on disk
                        switch (Id) {
                            case DrillAssetManager.DOWNLOAD_COMPLETE:
                                byte[] assetFileData = DrillAssetManager.getInstance().retrieveAssetFile(mPhraseUrl);
                                // Null when the exercise moved on meanwhile; its own load plays it.
                                if (assetFileData != null) {
                                    playAssetFile(assetFileData);
                                }
                                break;
                        }
                    }
                };
                DrillAssetManager.getInstance().loadSingleAsset(getActivity(), mPhraseUrl, UserSessionData.getInstance().getLevelFluenzId(), UserSessionData.getInstance().getSessionId(), true, command, true);
            }
        }
    }

    /**
     * Resets the per-exercise state, hides the question text until a correct answer, and loads the
     * exercise at the shared sequence. The options are the correct answer plus the others,
     * shuffled. For example, answer "A" with others ["B","C"] gives three rows in random order.
     */
    private void showCurrentExercise(){
        selectedDrillItem = null;
        mExerciseAnswered = false;
        mAutoAnswered = false;
        mQuestion.setVisibility(View.INVISIBLE);
        ExercisePickTextParser exercise = (ExercisePickTextParser)mDrillParser.getExercises().
                get(SessionDrillsData.getInstance().getCurrentExerciseSequence());

        /// display question
        mQuestion.setText(exercise.getQuestionText());

        /// Store correct answer
        mCorrectAnswer = exercise.getAnswer();

        /// Set question audio url
        mPhraseUrl = exercise.getQuestionAudio();

        /// set options
        ArrayList<String> options = new ArrayList<>();
        options.add(mCorrectAnswer);
        options.addAll(exercise.getOtherAnswers());
        Collections.shuffle(options);
        mAdapter.setOptions(options);
        mAdapter.notifyDataSetChanged();
        // After the first exercise, the phrase is delayed 300 ms and rechecked every 300 ms while
        // a feedback sound plays. Without this wait, playAssetFile's reset would cut off the
        // completion sound started in play().
        if(mFadedIn){
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!mSoundPlaying) {
                        playPhrase();
                        // Drops any pending copy of this runnable once the phrase has started.
                        handler.removeCallbacks(this);
                    }else{
                        handler.postDelayed(this, 300);
                    }
                }
            }, 300);
        }
    }

    @Override
    public void retrieveColorConfiguration(){
        // This reads the session's current drill rather than mDrillParser, which onCreate took
        // from the same getCurrentDrill().
        String currentDrillType = SessionDrillsData.getInstance().getCurrentDrill().getType();
        DrillConfigurationParser drillConfigurationParser =
                SessionDrillsData.getInstance().getDrillConfigurationsParser().get(currentDrillType);

        int playBackground;
        String colorStringPlayBackground = DroidUtil.validateColorStringFormat(drillConfigurationParser.getColor3());
        if(colorStringPlayBackground != null)
            playBackground = Color.parseColor(colorStringPlayBackground);
        else
            playBackground = getResources().getColor(R.color.pick_answer_mandarin_play_background);

        int optionSelectedBackground;
        String colorStringSelectedOptionBackground = DroidUtil.validateColorStringFormat(drillConfigurationParser.getColor2());
        if(colorStringSelectedOptionBackground != null)
            optionSelectedBackground = Color.parseColor(colorStringSelectedOptionBackground);
        else
            optionSelectedBackground = getResources().getColor(R.color.pick_answer_mandarin_option_selected_background);

        int optionUnselectedBackground;
        String colorStringUnselectedOptionBackground = DroidUtil.validateColorStringFormat(drillConfigurationParser.getColor1());
        if(colorStringUnselectedOptionBackground != null)
            optionUnselectedBackground = Color.parseColor(colorStringUnselectedOptionBackground);
        else
            optionUnselectedBackground = getResources().getColor(R.color.pick_answer_mandarin_option_unselected_background);

        int questionBackground;
        String colorStringQuestionBackground = DroidUtil.validateColorStringFormat(drillConfigurationParser.getColor4());
        if(colorStringQuestionBackground != null)
            questionBackground = Color.parseColor(colorStringQuestionBackground);
        else
            questionBackground = getResources().getColor(R.color.pick_answer_mandarin_question_background);

        int playText;
        String colorStringPlayText = DroidUtil.validateColorStringFormat(drillConfigurationParser.getTextColor3());
        if(colorStringPlayText != null)
            playText = Color.parseColor(colorStringPlayText);
        else
            playText = getResources().getColor(R.color.pick_answer_mandarin_play_text);

        int optionSelectedText;
        String colorStringSelectedOptionText = DroidUtil.validateColorStringFormat(drillConfigurationParser.getTextColor2());
        if(colorStringSelectedOptionText != null)
            optionSelectedText = Color.parseColor(colorStringSelectedOptionText);
        else
            optionSelectedText = getResources().getColor(R.color.pick_answer_mandarin_option_selected_text);

        int optionUnselectedText;
        String colorStringUnselectedOptionText = DroidUtil.validateColorStringFormat(drillConfigurationParser.getTextColor1());
        if(colorStringUnselectedOptionText != null)
            optionUnselectedText = Color.parseColor(colorStringUnselectedOptionText);
        else
            optionUnselectedText = getResources().getColor(R.color.pick_answer_mandarin_option_unselected_text);

        int questionText;
        String colorStringQuestionText = DroidUtil.validateColorStringFormat(drillConfigurationParser.getTextColor4());
        if(colorStringQuestionText != null)
            questionText = Color.parseColor(colorStringQuestionText);
        else
            questionText = getResources().getColor(R.color.pick_answer_mandarin_question_text);

        int listDivider;
        String colorStringListDivider = DroidUtil.validateColorStringFormat(drillConfigurationParser.getColor5());
        if(colorStringListDivider != null)
            listDivider = Color.parseColor(colorStringListDivider);
        else
            listDivider = getResources().getColor(R.color.pick_answer_mandarin_list_divider);

        // The cast requires the divider resource to be a shape drawable. It is recoloured before
        // being set on the list.
        GradientDrawable divider = (GradientDrawable)getResources().getDrawable(R.drawable.horizontal_divider_pick_answer_mandarin);
        divider.setColor(listDivider);
        mOptionsList.setDivider(divider);

        // The adapter keeps these colours and applies them to rows according to whether each is
        // checked.
        mAdapter.setActiveBackgroundColor(optionSelectedBackground);
        mAdapter.setInactiveBackgroundColor(optionUnselectedBackground);
        mAdapter.setActiveTextColor(optionSelectedText);
        mAdapter.setInactiveTextColor(optionUnselectedText);

        mPlay.setBackgroundColor(playBackground);
        mPlay.setTextColor(playText);

        mQuestion.setBackgroundColor(questionBackground);
        mQuestion.setTextColor(questionText);
    }

    /**
     * With 5 exercises, sequence 3 moves to 4 and shows it. From 4, the next index 5 is not below
     * 5, so the listener moves on to the next drill and the sequence is left unchanged.
     */
    public void nextExercises(){
        int nextExerciseIndex = SessionDrillsData.getInstance().getCurrentExerciseSequence()+EXERCISE_OFFSET;
        if(nextExerciseIndex < mDrillParser.getExercises().size()){
            SessionDrillsData.getInstance().setCurrentExerciseSequence(nextExerciseIndex);
            showCurrentExercise();
        }else{
            this.getDrillFragmentListener().goToNextDrill();
        }
    }

    /**
     * From sequence 2 this shows exercise 1. At 0 there is no earlier exercise, so the listener
     * returns to the previous drill.
     */
    public void previousExercises(){
        int prevExerciseIndex = SessionDrillsData.getInstance().getCurrentExerciseSequence();
        if(prevExerciseIndex > 0){
            SessionDrillsData.getInstance().setCurrentExerciseSequence(prevExerciseIndex-EXERCISE_OFFSET);
            showCurrentExercise();
        }else{
            this.getDrillFragmentListener().goToPreviousDrill();
        }
    }
}
