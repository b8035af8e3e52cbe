package com.lansalio.fluenz.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LanguageDictionary;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.activity.DrillActivity;
import com.lansalio.fluenz.manager.DrillAssetManager;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.DrillTranslateAudioParser;
import com.lansalio.fluenz.parser.ExerciseTranslateAudioParser;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This Fragment will display an audio on different languages and let the user
 * to type a translation according to it.
 */
public class DrillTranslateAudioFragment extends DrillFragment {
    private static final String LOG_TAG = DrillTranslateAudioFragment.class.getName();

    private static String GA_SCREEN_NAME;

    /**
     * The offset needed to display and use the exercise sequence.
     */
    public static final int EXERCISE_OFFSET = 1;

    public static final int NEXT_EXERCISE_TIMEOUT = 1000;

    //Views
    /**
     * The main view of the Fragment.
     */
    private View mTranslateAudioView;

    /**
     * The view that contains the exercise drill boxes.
     */
    private View mTranslateAudioBoxes;

    /**
     * The Play TextView.
     */
    private TextView mPlay;

    /**
     * The User Input EditText.
     */
    private EditText mUserInput;

    private ArrayList<String> answers;

    private Handler mHandler;

    private Runnable mRunnableNextExercise;

    /**
     * The User Input wrapper.
     */
    private RelativeLayout mUserInputWrapper;

    /**
     * The translation text.
     */
    private TextView mAnswer;

    /**
     * This boolean tells if the answer is being shown or not.
     */
    private boolean mAnswerShown = false;

    private boolean mAnswered = false;

    private boolean mDrillBoxesTranslated = false;

    private LinearLayout mExtraKeyboardRow;

    /**
     * The Drill to be rendered.
     */
    private DrillTranslateAudioParser mDrillParser;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    private MediaPlayer mPlayer;

    private String mPhraseUrl = "";

    private boolean mFadedIn = false;


    /**
     * Builds the extra key row from the language's dictionary, keeping only the keys that appear
     * in this exercise's answers. Must run after answers is set.
     */
    private void configureExtraKeyRow() {

        // the language's extra letters, filtered to the ones needed by this exercise
        ArrayList<String> extraKeys = ViewUtil.extractExerciseHelpKeys(LanguageDictionary.getInstance().getLanguageDictionary(
                UserSessionData.getInstance().getLanguageFluenzId()), answers);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clickedItem = ((Button) view).getText().toString();
                // first we figure out where to insert the new text in the edittext string
                int currentCursor = mUserInput.getSelectionStart();
                // Inserts at the cursor, not at the end, so text after the cursor is kept.
                mUserInput.getText().insert(currentCursor, clickedItem);
            }
        };

        ViewUtil.prepareKeyboardExtraRow(getActivity(), extraKeys, mExtraKeyboardRow, clickListener);

    }

    /**
     * Performs the different steps to be executed according to a correct answer.
     */
    private void correctAnswerProtocol() {
        playAnsweredSound();

        // mAnswered makes sure the move to the next exercise is scheduled only once, even if the
        // same correct answer is sent again before the 1000 ms delay has passed. The sound still
        // plays every time.
        if (!mAnswered) {
            mHandler.postDelayed(mRunnableNextExercise, NEXT_EXERCISE_TIMEOUT);
            mAnswered = true;
        }
    }

    /**
     * Animates the boxes' translationY to toY over 300 ms. fromY is not used; the animation always
     * starts from the current translation.
     */
    private void correctDrillBoxesPosition(int fromY, final int toY) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTranslateAudioBoxes, "translationY", toY);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The flag is flipped when the animation starts, not when it ends, so layout
                // passes during the 300 ms animation already see the new state and start no second
                // animation. Each call toggles it, so calls must alternate between moving up and
                // moving back to 0.
                mDrillBoxesTranslated = !mDrillBoxesTranslated;
            }
            @Override
            public void onAnimationEnd(Animator animator) {

                // The store button is shown again only once the boxes are back at 0; moving them
                // up leaves it hidden.
                if (toY == 0) {
                    Activity activity = getActivity();
                    if (activity instanceof DrillActivity) {
                        ((DrillActivity) activity).showStoreButton();
                    }
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        objectAnimator.start();
    }

    /**
     * Hides the translation and resets the state variable.
     */
    private void hideAnswer() {
        mAnswerShown = false;

        // A 0 ms animation with fill-after snaps the answer back to its starting place at once. It
        // runs even if the answer is not shown.
        Animation anim = new TranslateAnimation(0, 0, mAnswer.getHeight(), 0);
        anim.setDuration(0);
        anim.setFillAfter(true);
        mAnswer.startAnimation(anim);
    }

    /**
     * Hides the software keyboard.
     */
    private void hideSoftwareKeyboard() {
        if (null != getActivity()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mUserInput.getWindowToken(), 0);
        }
    }

    /**
     * Performs the different steps to be executed according to a incorrect answer.
     */
    private void incorrectAnswerProtocol() {
        playIncorrectSound();

        if (getActivity() != null) {
            // Shake the whole view
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            if (shake != null) {
                mTranslateAudioView.startAnimation(shake);
            }
        }
    }

    private void playAssetFile(byte[] file){

        // Does nothing when the player was released in onStop, so a phrase that loads late does
        // not play after the fragment stops.
        if (mPlayer != null) {

            try {
                // The bytes are written to a temporary file in the cache dir so MediaPlayer can
                // read them from a path. A new file is made on each play and removed only on JVM
                // exit.
                File phrasefile = File.createTempFile("assetAudio", "mp3", getActivity().getCacheDir());
                phrasefile.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(phrasefile);
                fos.write(file);
                fos.close();

                // reset() is needed before setDataSource, since the player may already hold a
                // source from an earlier sound or phrase.
                mPlayer.reset();
                mPlayer.setDataSource(phrasefile.getPath());

                // The prepared listener is set right after prepareAsync, and both run on this
                // thread, so it is set before the prepared event arrives.
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                    }
                });

            }catch(IOException e){
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error Playing the AssetFile");
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    /**
     * Handles the way the Sounds are played.
     */
    private void playAssetSound(AssetFileDescriptor descriptor) throws IOException {
        // Shares the player with the phrase; a feedback sound stops any phrase that is playing,
        // and the reverse. mPlayer must not be null here.
        mPlayer.reset();
        mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

        mPlayer.prepareAsync();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer.start();
            }
        });
    }

    private void playPhrase(){

        String userId = Preferences.getInstance(getActivity()).getUserInfo().getId().toString();


        // The path is user id, level id and session id joined by the file separator. A stored
        // phrase plays from disk; otherwise it is loaded through DrillAssetManager and played from
        // the callback.
        if(AssetFileSystem.existsAsset(getActivity(), userId + File.separator +
                UserSessionData.getInstance().getLevelFluenzId() + File.separator +
                UserSessionData.getInstance().getSessionId(), mPhraseUrl)) {

            try {
                File phrasefile = AssetFileSystem.getAsset(getActivity(), userId + File.separator +
                        UserSessionData.getInstance().getLevelFluenzId() + File.separator +
                        UserSessionData.getInstance().getSessionId(), mPhraseUrl);
                FileInputStream inputStream = new FileInputStream(phrasefile);
                // The buffer is sized from the file length, cast to int. One read() fills it, and
                // it plays only when at least one byte was read, so an empty file plays nothing.
                byte assetFileData[] = new byte[(int) phrasefile.length()];
                int result = inputStream.read(assetFileData);

                if (result > 0) {
                    playAssetFile(assetFileData);
                }
            } catch (Exception e) {
                DLog.e(LOG_TAG, "Occurred an error trying to retrieve the asset data from the File System: " + e);
                FirebaseCrashlytics.getInstance().log("Error trying to retrieve the asset data from the File System");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }else{

            Command assetLoadCallbackCommand = new Command<Integer>() {
                @Override
                public void execute(Integer assetLoadStatus) {
                    // Other statuses from the loader are ignored.
                    switch (assetLoadStatus) {
                        // the asset was loaded
                        case DrillAssetManager.DOWNLOAD_COMPLETE:
                            FirebaseCrashlytics.getInstance().log("phrase url: "+ mPhraseUrl);
                            byte[] assetFileData = DrillAssetManager.getInstance().retrieveAssetFile(mPhraseUrl);
                            if (assetFileData != null) {
                                playAssetFile(assetFileData);
                            }
                            break;
                        // the asset could not be loaded
                        case DrillAssetManager.DOWNLOAD_FAILED:
                            showConnectionErrorToast();
                            break;
                    }
                }
            };

            // The callback reads mPhraseUrl when it runs, not when the load starts, so if the
            // exercise changes first, the data for the new url is asked for; until that url's own
            // load is done there is none, and nothing plays.
            DrillAssetManager.getInstance().loadSingleAsset(getActivity(), mPhraseUrl, UserSessionData.getInstance().getLevelFluenzId(),
                    UserSessionData.getInstance().getSessionId(), true, assetLoadCallbackCommand, true);
        }
    }

    /**
     * Shows the translation and sets the state variable.
     */
    private void showAnswer() {
        mAnswerShown = true;

        // Slides the answer down by its own height over 300 ms and keeps it there through
        // fill-after.
        Animation anim = new TranslateAnimation(0, 0, 0, mAnswer.getHeight());
        anim.setDuration(300);
        anim.setFillAfter(true);
        mAnswer.startAnimation(anim);
    }

    /**
     * Displays the exercise data related with the configured Drill and the configured Exercise.
     */
    private void showCurrentExercise() {
        // Resets the per-exercise state before the next exercise is shown; otherwise the answered
        // flag from the last exercise would block the auto-advance.
        mAnswered = false;
        hideAnswer();

        //Retrieves the exercise information.
        ExerciseTranslateAudioParser currentExercise = (ExerciseTranslateAudioParser) mDrillParser.getExercises().get(
                SessionDrillsData.getInstance().getCurrentExerciseSequence());

        //If the current exercise content is valid, display it.
        if (currentExercise.isValid()) {
            //The audio url.
            mPhraseUrl = currentExercise.getAudio();
            //The translation.
            answers = currentExercise.getTexts();

            //Clear the user input.
            mUserInput.setText("");

            // only the first answer is relevant
            if(answers.size() > 0)
                mAnswer.setText(answers.get(0));

            // The phrase plays only once the fragment has faded in. Before that, fadeIn() starts
            // it, so it is not heard twice or behind the loader.
            if (mFadedIn){
                playPhrase();
            }

            configureExtraKeyRow();
        } else {
            FirebaseCrashlytics.getInstance().recordException(
                    new Throwable("Invalid exercise: " + currentExercise.toString()));

            // An invalid exercise is reported and skipped. This can call back into
            // showCurrentExercise, so a run of invalid exercises is skipped one after another
            // until a valid one or the end of the drill.
            nextExercises();
        }
    }

    /**
     * Makes the checking of the answer and counts errors and success.
     */
    private void validateUserInput() {
        hideSoftwareKeyboard();

        if (mUserInput == null || mUserInput.getText() == null){
            return;
        }

        String userInput = mUserInput.getText().toString();

        DrillFragment.ANSWER_CORRECTNESS answerStatus = DrillFragment.ANSWER_CORRECTNESS.INCORRECT;

        // we need to validate against every answer on the list
        for(String translation: answers){
            if(DroidUtil.validateUserInput(getActivity(), userInput, translation)){
                // A match while the answer is shown is stored as ANSWER instead of CORRECT, so
                // revealed answers are counted apart from ones the user solved alone.
                answerStatus =  mAnswerShown ? DrillFragment.ANSWER_CORRECTNESS.ANSWER : DrillFragment.ANSWER_CORRECTNESS.CORRECT;
                correctAnswerProtocol();
                break;
            }
        }
        // if no matches were found this point...
        if(!mAnswered){
            incorrectAnswerProtocol();
            // answerStatus variable = DrillFragment.ANSWER_CORRECTNESS.INCORRECT (default value)
        }

        //Stores the user answer progress.
        storeUserAnswerProgress(mDrillParser.getId(), SessionDrillsData.getInstance().getCurrentExerciseSequence() + "", answerStatus);
    }

    @Override
    public void answer() {
        // Fills the input with the first answer only when it is empty, so text the user typed is
        // kept. answers must not be empty here.
        if (mUserInput != null && mUserInput.getText() != null && mUserInput.getText().toString().isEmpty())
            mUserInput.setText(answers.get(0));

        // The slide-down animation runs only once; a second call while shown would move the answer
        // by its height again.
        if (!mAnswerShown) {
            //Display the translation.
            mAnswer.setText(answers.get(0));
            showAnswer();
        }
    }

    /**
     * Performs the action regarding a FadeIn.
     */
    @Override
    public void fadeIn() {

        // The flag is set before playPhrase so that later showCurrentExercise calls play the
        // phrase right away.
        mFadedIn = true;
        ViewUtil.fadeIn(mTranslateAudioView, 300, true, null);
        drillFragmentListener.hideLoaderSpinner();
        playPhrase();
    }

    /**
     * Performs the action regarding a FadeOut.
     */
    @Override
    public void fadeOut() {
        mFadedIn = false;
        // Fading out with a 0 ms duration hides the drill at once while the loader spinner is
        // shown.
        ViewUtil.fadeOut(mTranslateAudioView, 0, true, null);
        drillFragmentListener.showLoaderSpinner();
    }

    /**
     * Will pass the app to the next drill.
     */
    @Override
    public void next() {
        //Go to the next drill.
        getDrillFragmentListener().goToNextDrill();
    }

    /**
     * Will pass to the next exercise or will pass to the next drill when it reached the last exercise.
     */
    public void nextExercises() {
        //Retrieves the current exercise sequence number and adds 1 to reach the next exercise.
        int currentSequence = SessionDrillsData.getInstance().getCurrentExerciseSequence() + EXERCISE_OFFSET;

        //Valided that the next exercise exists.
        if (currentSequence < mDrillParser.getExercises().size()) {
            //If so, set the next sequence as the current exercise sequence.
            SessionDrillsData.getInstance().setCurrentExerciseSequence(currentSequence);

            //Displays the next exercise.
            showCurrentExercise();
        } else {
            //Go to the next drill.
            getDrillFragmentListener().goToNextDrill();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // When the activity is finishing, nothing is set up; onCreateView then returns right after
        // inflating and the other fields stay null.
        if (!getActivity().isFinishing()) {
            // Retrieves the current Drill.
            mDrillParser = (DrillTranslateAudioParser) SessionDrillsData.getInstance().getCurrentDrill();

            //Starts the user answer collection.
            answers = new ArrayList<>();


            // The handler is made on the thread running onCreate, so the next-exercise runnable
            // runs on that thread's looper.
            mHandler = new Handler();
            mRunnableNextExercise = new Runnable() {
                @Override
                public void run() {
                    nextExercises();
                }
            };


            // this is used to detect the keyboard display/hidden events and rearrange the views accordingly
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    final Rect r = new Rect();

                    Activity activity = getActivity();
                    if (activity == null || activity.getWindow() == null) {
                        return;
                    }

                    View decor = activity.getWindow().getDecorView();
                    decor.getWindowVisibleDisplayFrame(r);

                    if (getView() == null || getView().getRootView() == null) {
                        return;
                    }


                    // The root view height minus the bottom of the visible frame is the part of
                    // the screen covered by the keyboard; with a 2000 px root and a visible frame
                    // ending at 1200, the difference is 800 and the keyboard branch runs.
                    // Differences of 200 or less are taken as no keyboard, so small bars alone do
                    // not trigger it.
                    int heightDiff = getView().getRootView().getHeight() - r.bottom;
                    if (heightDiff > 200) {
                        // entramos cuando hay caja arriba

                        int keyboardHeight = r.bottom - r.top;

                        mExtraKeyboardRow.setVisibility(View.VISIBLE);

                        if (activity instanceof DrillActivity) {
                            ((DrillActivity) activity).hideStoreButton();
                        }

                        int navBarHeight = 0;
                        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
                        if (insets != null) {
                            navBarHeight = insets
                                    .getInsets(WindowInsetsCompat.Type.navigationBars())
                                    .bottom;
                        }

                        // Places the extra key row from the visible frame height, less the row's
                        // own height, plus the navigation bar inset. The inset stays 0 when the
                        // root window insets are not available.
                        mExtraKeyboardRow.setTranslationY(keyboardHeight - mExtraKeyboardRow.getHeight() + navBarHeight);

                        // check for position overlaps
                        int[] drawBoxLocation = {0, 0};
                        mUserInputWrapper.getLocationOnScreen(drawBoxLocation);
                        int drawBoxBottom = drawBoxLocation[1] + mUserInputWrapper.getHeight();
                        if (mAnswerShown) {
                            // When the answer is shown it is slid down by its own height under the
                            // input wrapper. This adds the part of the answer that ends up below
                            // the wrapper's bottom, so the overlap test uses the lowest visible
                            // edge.
                            int siblingAnswerBoxOffset = mAnswer.getHeight() - (mUserInputWrapper.getBottom() - mAnswer.getBottom());
                            drawBoxBottom = drawBoxBottom + siblingAnswerBoxOffset;
                        }


                        int[] extraRowLocation = {0, 0};
                        mExtraKeyboardRow.getLocationOnScreen(extraRowLocation);
                        int extraRowTop = extraRowLocation[1];

                        // mDrillBoxesTranslated is checked so the boxes are moved up only once per
                        // keyboard appearance, because this listener fires on every layout pass.
                        // The offset is negative, so the boxes rise until their bottom meets the
                        // top of the extra key row; a bottom at 1500 and a row top at 1300 give
                        // -200.
                        if (!mDrillBoxesTranslated && drawBoxBottom > extraRowTop) {
                            // we need to correct position of the boxes
                            int upBoxMoveOffset = extraRowTop - drawBoxBottom;
                            correctDrillBoxesPosition(0, upBoxMoveOffset);
                        }

                    } else {

                        // entramos cuando teclado se oculta, hay que alinear de vuelta las cajas!
                        if (mDrillBoxesTranslated) {

                            int[] drawBoxLocation = {0, 0};
                            mUserInputWrapper.getLocationOnScreen(drawBoxLocation);
                            int drawBoxBottom = drawBoxLocation[1] + mUserInputWrapper.getHeight();
                            if (mAnswerShown) {
                                int siblingAnswerBoxOffset = mAnswer.getHeight() - (mUserInputWrapper.getBottom() - mAnswer.getBottom());
                                drawBoxBottom = drawBoxBottom + siblingAnswerBoxOffset;
                            }

                            int[] extraRowLocation = {0, 0};
                            mExtraKeyboardRow.getLocationOnScreen(extraRowLocation);
                            int extraRowTop = extraRowLocation[1];
                            int downBoxMoveOffset = extraRowTop - drawBoxBottom;

                            correctDrillBoxesPosition(downBoxMoveOffset, 0);
                        }

                        mExtraKeyboardRow.setVisibility(View.GONE);
                        // While hidden, the row is pushed to the bottom of the visible frame so
                        // the next keyboard pass places it again from a known start.
                        mExtraKeyboardRow.setTranslationY(r.bottom);
                    }
                }
            };
        }

        super.onCreate(savedInstanceState);
    }


    /**
     * Initiates the view information.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate.
     *                           any views in the fragment.
     * @param container          If non-null, this is the parent view that the fragment's UI should
     *                           be attached to. The fragment should not add the view itself, but this can be used to generate
     *                           the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflates the main View and keep it to manipulate it.
        mTranslateAudioView = inflater.inflate(R.layout.fragment_drill_translate_audio, container, false);

        // Stops before finding the views, so no listener or lookup uses state onCreate did not set
        // up.
        if (getActivity().isFinishing()) {
            return mTranslateAudioView;
        }


        if (mTranslateAudioView != null) {
            mTranslateAudioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUserInput == null || getActivity() == null) {
                        return;
                    }
                    hideSoftwareKeyboard();
                }
            });

            mPlay = (TextView) mTranslateAudioView.findViewById(R.id.translate_audio_play);
            mUserInput = (EditText) mTranslateAudioView.findViewById(R.id.translate_audio_user_input);
            mUserInputWrapper = (RelativeLayout) mTranslateAudioView.findViewById(R.id.translate_audio_user_input_wrapper);
            mAnswer = (TextView) mTranslateAudioView.findViewById(R.id.translate_audio_answer);
            mExtraKeyboardRow = (LinearLayout) mTranslateAudioView.findViewById(R.id.keyboard_extra_row);
            mTranslateAudioBoxes = (View) mTranslateAudioView.findViewById(R.id.translate_audio_boxes);

            mPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    playPhrase();
                }
            });
        }
        if (mUserInput != null) {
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
        }

        if (mExtraKeyboardRow != null) {
            // consumes the clicks on the row so they don't reach the main view
            mExtraKeyboardRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


        // The drill stays hidden behind the spinner until fadeIn runs, either right away below or
        // after the background is ready.
        fadeOut();
        retrieveColorConfiguration();

        GA_SCREEN_NAME = String.format(getString(R.string.ga_screen_drill),
                UserSessionData.getInstance().getLanguageTitle(),
                UserSessionData.getInstance().getLevelTitle(),
                UserSessionData.getInstance().getSessionTitle(),
                SessionDrillsData.getInstance().getCurrentDrillTitle());
        DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

        if (getActivity() != null) {
            // Locks portrait so the layout math for the keyboard row and boxes stays the same.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Change the Exercise Drill title text.
        getDrillFragmentListener().updateDrillExerciseTitleVisibility(true);
        getDrillFragmentListener().updateDrillExerciseTitle();


        getDrillFragmentListener().updateAnswerButtonState(true);
        getDrillFragmentListener().updatePlayButtonState(true);


        // Only the first background file is used. When there is one, fadeIn is expected to come
        // after the background update.
        ArrayList<String> bgs = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(mDrillParser.getType()).getBackgroundPicturesFiles();
        if (bgs != null && bgs.size() > 0) {
            drillFragmentListener.updateDrillBackground(bgs.get(0));
        } else {
            // if there is no background, the drill can be displayed right away
            fadeIn();
        }

        return mTranslateAudioView;
    }

    @Override
    public void onDestroy() {

        // Cleared after onStop has removed any pending callback; correctAnswerProtocol must not
        // run after this.
        mHandler = null;
        mRunnableNextExercise = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        // A new player is made on every start since onStop releases it. It must exist before
        // showCurrentExercise, which may play the phrase.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());

        //Displays the current exercise.
        showCurrentExercise();

        if (getView() != null && getView().getViewTreeObserver() != null) {
            // Added on start and removed on stop, so it reacts to the keyboard only while the
            // fragment is visible.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }

        super.onStart();
    }

    @SuppressLint("NewApi")
    @Override
    public void onStop() {

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }


        if (mHandler != null && mRunnableNextExercise != null) {

            // Drops a pending move to the next exercise so it does not run while the fragment is
            // stopped.
            mHandler.removeCallbacks(mRunnableNextExercise);
        }

        View rootView = getView();
        if (rootView != null && rootView.getViewTreeObserver() != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }

        super.onStop();
    }

    @Override
    public void play() {
        validateUserInput();
    }

    /**
     * Plays a sound meaning that the answer was correct.
     */
    public void playAnsweredSound() {
        if (mPlayer != null) {
            try {
                //Gets the sound from the Assets.
                if (getActivity() != null && getActivity().getAssets() != null) {
                    AssetFileDescriptor descriptor = getActivity().getAssets().openFd("audio/complete.mp3");
                    //Plays the sound given its AssetFileDescriptor.
                    playAssetSound(descriptor);
                }
            } catch (IOException e) {
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error Playing the Answered Sound");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Plays a sound meaning that the answer was wrong.
     */
    public void playIncorrectSound() {
        if (mPlayer != null) {
            try {
                //Gets the sound from the Assets.
                if (getActivity() != null && getActivity().getAssets() != null) {
                    AssetFileDescriptor descriptor = getActivity().getAssets().openFd("audio/incorrect.mp3");
                    //Plays the sound given its AssetFileDescriptor.
                    playAssetSound(descriptor);
                }
            } catch (IOException e) {
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error Playing the Incorrect Sound");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void previous() {
        //Goes to previous exercises.
        previousExercises();
    }

    /**
     * Will pass to the previous exercise or will return to the previous drill when it reaches the first exercise.
     */
    public void previousExercises() {
        //Retrieves the current exercise sequence and subtract 1 to resume the previous exercise
        int sequence = SessionDrillsData.getInstance().getCurrentExerciseSequence();
        // At sequence 0 this goes back to the previous drill, not to an earlier exercise.
        if (sequence > 0) {
            //As long as there is a previous exercise, passes to it.
            SessionDrillsData.getInstance().setCurrentExerciseSequence(sequence - 1);
            //Displays the current exercise.
            showCurrentExercise();
        } else
            //Go to the previous drill.
            getDrillFragmentListener().goToPreviousDrill();
    }

    @Override
    public void retrieveColorConfiguration() {

        String drillType = SessionDrillsData.getInstance().getCurrentDrill().getType();
        DrillConfigurationParser config = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(drillType);

        int mainColor;
        // The drill's first color is used when its format is accepted; otherwise the play-button
        // color is parsed, which must then be a valid color string.
        String colorValue = DroidUtil.validateColorStringFormat(config.getColor1());
        if (colorValue != null)
            mainColor = Color.parseColor(colorValue);
        else
            mainColor = Color.parseColor(config.getPlayButtonColor());


        int answerBgColor = getResources().getColor(R.color.translate_audio_answer_background);

        int mainTextColor;
        // Falls back to the resource text color when the configured one is not accepted.
        String mainTextColorValue = DroidUtil.validateColorStringFormat(config.getTextColor1());
        if (mainTextColorValue != null) {
            mainTextColor = Color.parseColor(mainTextColorValue);
        } else {
            mainTextColor = getResources().getColor(R.color.translate_audio_phrase_text);
        }

        int userInputTextColor = getResources().getColor(R.color.translate_audio_user_input_text);
        int answerTextColor = getResources().getColor(R.color.translate_audio_answer_text);

        mPlay.setBackgroundColor(mainColor);
        mUserInputWrapper.setBackgroundColor(mainColor);
        mAnswer.setBackgroundColor(answerBgColor);

        mPlay.setTextColor(mainTextColor);
        mUserInput.setTextColor(userInputTextColor);
        mAnswer.setTextColor(answerTextColor);

    }

    @Override
    public boolean isFullyLoaded() {
        return true;
    }

    @Override
    public void startAutoStart() {

    }

    @Override
    public void stopAutoStart(){

    }

}
