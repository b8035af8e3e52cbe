/*
 * Runs one translate-text drill: it takes the current drill from SessionDrillsData, shows the
 * exercise at the shared exercise sequence, and checks what the user types when the keyboard's
 * done action or play is used. Every check stores progress; the first right answer schedules a
 * move to the next exercise after a delay, and past the last exercise that move asks the listener
 * for the next drill. The exercise index lives in SessionDrillsData, so next, previous and the
 * listener all see the same position.
 */
package com.lansalio.fluenz.fragment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansalio.android.commons.DroidUtil;
import com.lansalio.fluenz.LanguageDictionary;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.DrillTranslateTextParser;
import com.lansalio.fluenz.parser.ExerciseTranslateTextParser;
import com.lansalio.fluenz.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Drills D and E: a phrase in the user's language to write in the language learnt. The typed
 * answer is checked against each accepted text, as in DrillTranslateAudioFragment; a right one
 * moves on to the next exercise, a wrong one shakes the drill.
 */
public class DrillTranslateTextFragment extends DrillFragment {

    /**
     * Milliseconds between a right answer and the next exercise.
     */
    private static final int NEXT_EXERCISE_TIMEOUT = 1000;

    private View mView;
    private TextView mPhrase;
    private EditText mUserInput;
    private TextView mAnswer;
    private LinearLayout mExtraKeyboardRow;
    private DrillTranslateTextParser mDrillParser;
    private ArrayList<String> answers = new ArrayList<>();
    /**
     * Set on the first right answer for the shown exercise so a repeated check does not schedule a
     * second move; reset by showCurrentExercise.
     */
    private boolean mAnswered;
    /**
     * Set once the answer has been revealed, so a later right answer is stored as ANSWER instead
     * of CORRECT.
     */
    private boolean mAnswerShown;
    /**
     * Created with the no-argument Handler constructor, so it posts to the thread that builds the
     * fragment.
     */
    private final Handler mHandler = new Handler();
    private MediaPlayer mPlayer;
    private final Runnable mRunnableNextExercise = new Runnable() {
        @Override
        public void run() {
            nextExercises();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_drill_translate_text, container, false);
        // The cast assumes the current drill is a DrillTranslateTextParser; another drill type
        // throws ClassCastException here.
        mDrillParser = (DrillTranslateTextParser) SessionDrillsData.getInstance().getCurrentDrill();
        mPhrase = mView.findViewById(R.id.translate_text_phrase);
        mUserInput = mView.findViewById(R.id.translate_text_user_input);
        mAnswer = mView.findViewById(R.id.translate_text_answer);
        mExtraKeyboardRow = mView.findViewById(R.id.keyboard_extra_row);
        mUserInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateUserInput();
                    return true;
                }
                return false;
            }
        });
        retrieveColorConfiguration();
        showCurrentExercise();
        getDrillFragmentListener().updateDrillExerciseTitleVisibility(true);
        getDrillFragmentListener().updateDrillExerciseTitle();
        getDrillFragmentListener().updateAnswerButtonState(true);
        getDrillFragmentListener().updatePlayButtonState(true);
        ArrayList<String> bgs = SessionDrillsData.getInstance().getDrillConfigurationsParser()
                .get(mDrillParser.getType()).getBackgroundPicturesFiles();
        // With a background picture the listener is asked to show it; without one the fragment
        // fades itself in and hides the spinner.
        if (bgs != null && bgs.size() > 0) {
            drillFragmentListener.updateDrillBackground(bgs.get(0));
        } else {
            fadeIn();
        }
        return mView;
    }

    private void showCurrentExercise() {
        // Both flags restart for each shown exercise, and the answer is hidden again.
        mAnswered = false;
        mAnswerShown = false;
        mAnswer.setVisibility(View.INVISIBLE);
        ExerciseTranslateTextParser exercise = mDrillParser.getExercises().get(SessionDrillsData.getInstance().getCurrentExerciseSequence());
        // An exercise with no accepted text or no translation is reported and skipped; if it is
        // the last one, the skip leads to the next drill.
        if (exercise.getTexts() == null || exercise.getTexts().isEmpty() || exercise.getTranslation() == null) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("Invalid exercise: " + exercise));
            nextExercises();
            return;
        }
        answers = exercise.getTexts();
        mPhrase.setText(exercise.getTranslation());
        // The first accepted text is the one revealed and the one filled in by answer.
        mAnswer.setText(answers.get(0));
        mUserInput.setText("");
        ArrayList<String> extraKeys = ViewUtil.extractExerciseHelpKeys(LanguageDictionary.getInstance().getLanguageDictionary(
                UserSessionData.getInstance().getLanguageFluenzId()), answers);
        ViewUtil.prepareKeyboardExtraRow(getActivity(), extraKeys, mExtraKeyboardRow, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inserts the key's label at the cursor start instead of appending it.
                mUserInput.getText().insert(mUserInput.getSelectionStart(), ((Button) view).getText().toString());
            }
        });
    }

    private void validateUserInput() {
        // Hides the soft keyboard first, whether the answer turns out right or wrong.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(mUserInput.getWindowToken(), 0);
        String userInput = mUserInput.getText().toString();
        ANSWER_CORRECTNESS answerStatus = ANSWER_CORRECTNESS.INCORRECT;
        // Stops at the first accepted text that DroidUtil.validateUserInput matches; if none does,
        // the status stays INCORRECT.
        for (String text : answers) {
            if (DroidUtil.validateUserInput(getActivity(), userInput, text)) {
                answerStatus = mAnswerShown ? ANSWER_CORRECTNESS.ANSWER : ANSWER_CORRECTNESS.CORRECT;
                if (!mAnswered) {
                    mHandler.postDelayed(mRunnableNextExercise, NEXT_EXERCISE_TIMEOUT);
                    mAnswered = true;
                }
                break;
            }
        }
        // Only while no right answer has been given: after one, a wrong retry plays no sound and
        // no shake but is still stored.
        if (!mAnswered) {
            playIncorrectSound();
            mView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
        }
        // Every check is stored, right or wrong, with the exercise sequence turned into a string
        // such as "3".
        storeUserAnswerProgress(mDrillParser.getId(), SessionDrillsData.getInstance().getCurrentExerciseSequence() + "", answerStatus);
    }

    private void nextExercises() {
        // With 5 exercises and sequence 3, the next is 4 and is shown; at sequence 4 the next is
        // 5, which is not below 5, so the drill ends.
        int next = SessionDrillsData.getInstance().getCurrentExerciseSequence() + 1;
        if (next < mDrillParser.getExercises().size()) {
            SessionDrillsData.getInstance().setCurrentExerciseSequence(next);
            showCurrentExercise();
        } else {
            getDrillFragmentListener().goToNextDrill();
        }
    }

    @Override
    public void answer() {
        // Fills the input only when it is empty, so typed text is kept; nothing is checked until
        // play or done.
        if (mUserInput.getText().toString().isEmpty()) {
            mUserInput.setText(answers.get(0));
        }
        mAnswerShown = true;
        mAnswer.setVisibility(View.VISIBLE);
    }

    @Override
    public void play() {
        validateUserInput();
    }

    @Override
    public void next() {
        getDrillFragmentListener().goToNextDrill();
    }

    @Override
    public void previous() {
        int sequence = SessionDrillsData.getInstance().getCurrentExerciseSequence();
        // Steps back within the drill, or from the first exercise back to the previous drill.
        if (sequence > 0) {
            SessionDrillsData.getInstance().setCurrentExerciseSequence(sequence - 1);
            showCurrentExercise();
        } else {
            getDrillFragmentListener().goToPreviousDrill();
        }
    }

    @Override
    public void fadeIn() {
        ViewUtil.fadeIn(mView, 300, true, null);
        drillFragmentListener.hideLoaderSpinner();
    }

    @Override
    public void fadeOut() {
        // Fading out takes no time, while fading in takes 300 milliseconds.
        ViewUtil.fadeOut(mView, 0, true, null);
        drillFragmentListener.showLoaderSpinner();
    }

    /** Plays the sound that tells a wrong answer, as the other checked drills do. */
    private void playIncorrectSound() {
        try {
            AssetFileDescriptor descriptor = getActivity().getAssets().openFd("audio/incorrect.mp3");
            // One player is kept and reset for each sound, and released in onStop.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            mPlayer.reset();
            mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onStop() {
        // Removing the pending move stops it from changing the exercise after the fragment has
        // stopped.
        mHandler.removeCallbacks(mRunnableNextExercise);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onStop();
    }

    /** The drill's first colour behind the phrase, its first text colour on it. */
    @Override
    public void retrieveColorConfiguration() {
        DrillConfigurationParser config = SessionDrillsData.getInstance().getDrillConfigurationsParser()
                .get(mDrillParser.getType());
        // A missing configuration, or a colour that validateColorStringFormat turns into null,
        // leaves the phrase background alone and falls back to the resource colour for the text.
        String mainColor = config == null ? null : DroidUtil.validateColorStringFormat(config.getColor1());
        String textColor = config == null ? null : DroidUtil.validateColorStringFormat(config.getTextColor1());
        if (mainColor != null) {
            mPhrase.setBackgroundColor(Color.parseColor(mainColor));
        }
        mPhrase.setTextColor(textColor != null ? Color.parseColor(textColor) : getResources().getColor(R.color.translate_audio_phrase_text));
        mUserInput.setTextColor(getResources().getColor(R.color.translate_audio_user_input_text));
        mAnswer.setBackgroundColor(getResources().getColor(R.color.translate_audio_answer_background));
        mAnswer.setTextColor(getResources().getColor(R.color.translate_audio_answer_text));
    }

    @Override
    public boolean isFullyLoaded() {
        // The drill has nothing to load, so it always reports ready.
        return true;
    }

    @Override
    public void startAutoStart() {
    }

    @Override
    public void stopAutoStart() {
    }
}
