/*
 * Runs a four-choice picture drill: it shows a phrase and four photo views, one of which holds the
 * exercise's answer image at a random position. onCreate takes the current drill from
 * SessionDrillsData and builds the handler runnables, onCreateView wires the views, and onStart
 * creates the MediaPlayer and calls showCurrentExercise. showCurrentExercise resets the
 * per-exercise state, starts the image loads once layout gives the views a size, and posts a
 * monitor that fades the images in after all four have finished loading. Taps go through
 * validateUserSelection, which plays a sound, animates, stores progress and, on a correct answer,
 * schedules nextExercises. onStop releases the player and removes pending callbacks.
 */
package com.lansalio.fluenz.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.parser.DrillCParser;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.ExerciseChooseImageParser;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.PhotoView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class DrillPickImageFragment extends DrillFragment {

    /**
     * Delay in milliseconds between a correct answer and the posted mRunnableNextExercise, so the
     * next exercise appears 2 seconds later.
     */
    public static final int NEXT_EXERCISE_TIMEOUT = 2000;
    public static final int EXERCISE_OFFSET = 1;

    private final static String LOG_TAG = DrillPickImageFragment.class.getCanonicalName();
    /**
     * Built in onCreateView from the language, level, session and drill titles, then sent as the
     * analytics screen view.
     */
    private static String GA_SCREEN_NAME;

    /**
     * Current drill, cast from SessionDrillsData in onCreate; its exercise list is indexed by the
     * session's current exercise sequence.
     */
    private DrillCParser mDrillParser;
    private TextView mPhrase;
    /**
     * Filled for each exercise from the shuffled image list, with index 0 to 3 going to mPhoto1 to
     * mPhoto4.
     */
    private PhotoView mPhoto1,mPhoto2,mPhoto3,mPhoto4;
    /**
     * Created in onCreate and nulled in onDestroy; it runs both runnables below.
     */
    private Handler mHandler;
    private Runnable mRunnableNextExercise;
    private Runnable mRunnableImageMonitor;
    /**
     * Exists only from onStart to onStop; every play*Sound method checks it for null first.
     */
    private MediaPlayer mPlayer;

    /**
     * Each flag is set false at the start of an exercise and true when its image loads or fails;
     * the monitor waits for all four, and onStart rebuilds the exercise while any is false.
     */
    private boolean mPhotoLoaded1 = false;
    private boolean mPhotoLoaded2 = false;
    private boolean mPhotoLoaded3 = false;
    private boolean mPhotoLoaded4 = false;

    /**
     * Set true only by a correct answer; after that, taps only play the answered sound and store
     * nothing.
     */
    private boolean mExerciseAnswered = false;
    /**
     * Set by answer() so that a correct selection is recorded as ANSWER rather than CORRECT; it is
     * cleared for each new exercise.
     */
    private boolean mAutoAnswered;
    /**
     * Click listeners ignore taps while this is false; only fadeIn and fadeOut change it.
     */
    private boolean mFadedIn = false;

    private View mPickImageDrillView;
    /**
     * Compared with PhotoView.getImageUrl() using compareTo, so the match must be exact.
     */
    private String mAnswerImage;

    /**
     * Repeat taps after a correct answer give audible feedback only.
     */
    private void alreadyAnsweredProtocol(){
        playAnsweredSound();
    }

    /**
     * Plays the complete sound, disables all four views, dims the three others to 0.25 alpha and
     * schedules the next exercise.
     */
    private void correctAnswerProtocol(final PhotoView photoView){

        playCompleteSound();

        //Animate
        mPhoto1.setClickable(false);
        mPhoto2.setClickable(false);
        mPhoto3.setClickable(false);
        mPhoto4.setClickable(false);

        // One Animation instance is started on up to three views, and its end listener re-enables
        // only the chosen view.
        Animation outAnimation;

        outAnimation = new AlphaAnimation(1f, 0.25f);
        outAnimation.setFillAfter(true);
        outAnimation.setDuration(150);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the chosen view becomes tappable again; because mExerciseAnswered is
                // already true, its taps reach alreadyAnsweredProtocol.
                photoView.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Nothing
            }
        });

        if (photoView != mPhoto1) {
            mPhoto1.startAnimation(outAnimation);
        }

        if(photoView != mPhoto2){
            mPhoto2.startAnimation(outAnimation);
        }

        if(photoView != mPhoto3){
            mPhoto3.startAnimation(outAnimation);
        }

        if(photoView != mPhoto4) {
            mPhoto4.startAnimation(outAnimation);
        }

        // After 2000 ms nextExercises advances; onStop removes this callback, so leaving the
        // screen drops the pending advance.
        mHandler.postDelayed(mRunnableNextExercise, NEXT_EXERCISE_TIMEOUT);
    }

    /**
     * The 300 ms fade from 0 to 1 uses fillAfter so the views stay visible; the image monitor
     * calls it once all four images are done.
     */
    private void fadeInImages(){
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setFillAfter(true);
        fadeIn.setDuration(300);

        mPhoto1.startAnimation(fadeIn);
        mPhoto2.startAnimation(fadeIn);
        mPhoto3.startAnimation(fadeIn);
        mPhoto4.startAnimation(fadeIn);
    }

    /**
     * Zero duration with fillAfter hides the views immediately, so new images stay unseen while
     * they load.
     */
    private void fadeOutImages(){
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(0);

        mPhoto1.startAnimation(fadeOut);
        mPhoto2.startAnimation(fadeOut);
        mPhoto3.startAnimation(fadeOut);
        mPhoto4.startAnimation(fadeOut);
    }

    /**
     * Dims the tapped view to 0.25 over 150 ms and then back to full over 150 ms. The view stays
     * unclickable until the back animation starts. The other views are untouched, so the user can
     * keep guessing while mExerciseAnswered stays false.
     */
    private void incorrectAnswerProtocol(final PhotoView photoView){
        playIncorrectSound();

        //Animate
        photoView.setClickable(false);

        final Animation outAnimation = new AlphaAnimation(1f, 0.25f);
        outAnimation.setFillAfter(true);
        outAnimation.setDuration(150);

        final Animation backAnimation = new AlphaAnimation(0.25f, 1f);
        backAnimation.setFillAfter(true);
        backAnimation.setDuration(150);

        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                photoView.startAnimation(backAnimation);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Nothing
            }
        });

        backAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                photoView.setClickable(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Nothing
            }
        });
        photoView.startAnimation(outAnimation);

    }

    /**
     * reset() returns the reused player to the idle state so setDataSource is allowed; the offset
     * and length select the sound inside the packed asset, and playback starts in onPrepared once
     * asynchronous preparation ends.
     */
    private void playAssetSound(final AssetFileDescriptor soundPathDescriptor) throws IOException {
        mPlayer.reset();
        mPlayer.setDataSource(soundPathDescriptor.getFileDescriptor(), soundPathDescriptor.getStartOffset(),
                soundPathDescriptor.getLength());
        mPlayer.prepareAsync();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mPlayer.start();
            }
        });
    }

    /**
     * Sets up the exercise at the current session sequence; onStart, nextExercises and
     * previousExercises call it.
     */
    @SuppressLint("NewApi")
    private void showCurrentExercise(){
        // Cleared here so a new exercise accepts an answer and records CORRECT unless answer() is
        // used again.
        mExerciseAnswered = false;
        mAutoAnswered = false;

        int currentExerciseSequence = SessionDrillsData.getInstance().getCurrentExerciseSequence();
        // The cast requires each exercise of this drill to be an ExerciseChooseImageParser.
        ExerciseChooseImageParser exercise = ((ExerciseChooseImageParser)mDrillParser.getExercises().get(currentExerciseSequence));

        mAnswerImage = exercise.getAnswerImage();

        //Order in a random position 
        ArrayList<String> imagesList = new ArrayList<>(4);
        imagesList.add(mAnswerImage);
        imagesList.addAll(exercise.getOtherImages());
        Collections.shuffle(imagesList);

        // Reset before the monitor is posted, so it waits for this exercise's loads and not the
        // previous ones.
        mPhotoLoaded1 = false;
        mPhotoLoaded2 = false;
        mPhotoLoaded3 = false;
        mPhotoLoaded4 = false;

        fadeOutImages();

        //Set the text
        mPhrase.setText(exercise.getText());

        // Clears the previous exercise's pictures before the new URLs are set.
        mPhoto1.clearView();
        mPhoto2.clearView();
        mPhoto3.clearView();
        mPhoto4.clearView();
        
        //Show the photos
        mPhoto1.setOnImageLoadedCommand(new Command<Void>() {
            @Override
            public void execute(Void input) {
                mPhotoLoaded1 = true;
                mPhoto1.setClickable(true);
            }
        });

        mPhoto1.setOnImageLoadFailureCommand(new Command<Void>() {
            @Override
            public void execute(Void toExecute) {

                mPhotoLoaded1 = true;
                mPhoto1.setClickable(true);

                DLog.w(LOG_TAG, "PhotoView1 Failed Loading, Showing it Anyways");

                FirebaseCrashlytics.getInstance().log("PhotoView1(" + mPhoto1.getImageUrl() +
                        ") Failed Loading, Showing it Anyways");
            }
        });
        
        mPhoto2.setOnImageLoadedCommand(new Command<Void>() { 
            @Override
            public void execute(Void input) {
                mPhotoLoaded2 = true;
                mPhoto2.setClickable(true);
            }
        });
        
        mPhoto2.setOnImageLoadFailureCommand(new Command<Void>() {
            @Override
            public void execute(Void toExecute) {
                mPhotoLoaded2 = true;
                mPhoto2.setClickable(true);

                DLog.w(LOG_TAG, "PhotoView2 Failed Loading, Showing it Anyways");
                FirebaseCrashlytics.getInstance().log("PhotoView2(" + mPhoto2.getImageUrl() +
                        ") Failed Loading, Showing it Anyways");
            }
        });

        mPhoto3.setOnImageLoadedCommand(new Command<Void>() {
            @Override
            public void execute(Void input) {
                mPhotoLoaded3 = true;
                mPhoto3.setClickable(true);
            }
        });
        
        mPhoto3.setOnImageLoadFailureCommand(new Command<Void>() {
            @Override
            public void execute(Void toExecute) {
                mPhotoLoaded3 = true;
                mPhoto3.setClickable(true);

                DLog.w(LOG_TAG, "PhotoView3 Failed Loading, Showing it Anyways");
                FirebaseCrashlytics.getInstance().log("PhotoView3(" + mPhoto3.getImageUrl() +
                        ") Failed Loading, Showing it Anyways");
            }
        });

        mPhoto4.setOnImageLoadedCommand(new Command<Void>() {
            @Override
            public void execute(Void input) {
                mPhotoLoaded4 = true;
                mPhoto4.setClickable(true);
            }
        });
        
        mPhoto4.setOnImageLoadFailureCommand(new Command<Void>() {
            @Override
            public void execute(Void toExecute) {
                mPhotoLoaded4 = true;
                mPhoto4.setClickable(true);

                DLog.w(LOG_TAG, "PhotoView4 Failed Loading, Showing it Anyways");
                FirebaseCrashlytics.getInstance().log("PhotoView4(" + mPhoto4.getImageUrl() +
                        ") Failed Loading, Showing it Anyways");
            }
        });

        // Per-user, per-level, per-session folder, joined with File.separator; a view is pointed
        // at it only when the image asset exists there.
        String localDir = Preferences.getInstance(getActivity()).getUserInfo().getId() + File.separator +
                UserSessionData.getInstance().getLevelFluenzId() + File.separator +
                UserSessionData.getInstance().getSessionId();

        if (AssetFileSystem.existsAsset(getActivity(), localDir, imagesList.get(0))){
            mPhoto1.setImageLocalDir(localDir);
        }

        mPhoto1.setImageURL(getActivity(), imagesList.get(0), false);

        // The image loads only after layout gives the view a nonzero size; the width is then fixed
        // to that measured width. The listener removes itself, so it runs once per exercise.
        mPhoto1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(mPhoto1.getHeight() > 0 && mPhoto1.getWidth() > 0) {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPhoto1.getLayoutParams();
                    params.width = mPhoto1.getWidth();

                    mPhoto1.setLayoutParams(params);

                    mPhoto1.loadImage(getActivity());

                    mPhoto1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }

            }
        });

        if (AssetFileSystem.existsAsset(getActivity(), localDir, imagesList.get(1))){
            mPhoto2.setImageLocalDir(localDir);
        }

        mPhoto2.setImageURL(getActivity(), imagesList.get(1), false);

        mPhoto2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(mPhoto2.getHeight() > 0 && mPhoto2.getWidth() > 0) {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPhoto2.getLayoutParams();
                    params.width = mPhoto2.getWidth();

                    mPhoto2.setLayoutParams(params);

                    mPhoto2.loadImage(getActivity());

                    mPhoto2.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }

            }
        });

        if (AssetFileSystem.existsAsset(getActivity(), localDir, imagesList.get(2))){
            mPhoto3.setImageLocalDir(localDir);
        }

        mPhoto3.setImageURL(getActivity(), imagesList.get(2), false);

        mPhoto3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(mPhoto3.getHeight() > 0 && mPhoto3.getWidth() > 0) {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPhoto3.getLayoutParams();
                    params.width = mPhoto3.getWidth();

                    mPhoto3.setLayoutParams(params);

                    mPhoto3.loadImage(getActivity());

                    mPhoto3.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }

            }
        });

        if (AssetFileSystem.existsAsset(getActivity(), localDir, imagesList.get(3))){
            mPhoto4.setImageLocalDir(localDir);
        }

        mPhoto4.setImageURL(getActivity(), imagesList.get(3), false);

        mPhoto4.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(mPhoto4.getHeight() > 0 && mPhoto4.getWidth() > 0) {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPhoto4.getLayoutParams();
                    params.width = mPhoto4.getWidth();

                    mPhoto4.setLayoutParams(params);

                    mPhoto4.loadImage(getActivity());

                    mPhoto4.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }

            }
        });

        //Monitor with a runnable when the pictures are loaded or not
        mHandler.postDelayed(mRunnableImageMonitor, 300);
    }

    /**
     * Checks a tapped or auto-selected view against the answer image and stores the outcome for
     * the current exercise.
     */
    private void validateUserSelection(PhotoView view){
        if (mExerciseAnswered) {
            alreadyAnsweredProtocol();
        } else {
            //Store users answer
            String exerciseCorrectSelection;
            ANSWER_CORRECTNESS answerCorrectness;
            // The exercise index, turned into a string, is stored as the selection key.
            exerciseCorrectSelection = "" + SessionDrillsData.getInstance().getCurrentExerciseSequence();

            if(view.getImageUrl().compareTo(mAnswerImage) == 0){
                correctAnswerProtocol(view);

                mExerciseAnswered = true;

                // A correct pick made through answer() is stored as ANSWER, so it is not counted
                // as the user's own correct choice.
                if(mAutoAnswered){
                    answerCorrectness = ANSWER_CORRECTNESS.ANSWER;
                }else {
                    answerCorrectness = ANSWER_CORRECTNESS.CORRECT;
                }

            } else {
                // Each wrong tap is stored as INCORRECT, and the exercise stays open.
                answerCorrectness = ANSWER_CORRECTNESS.INCORRECT;
                incorrectAnswerProtocol(view);
            }

            // Runs for both correct and incorrect picks, but never when the exercise was already
            // answered.
            storeUserAnswerProgress(mDrillParser.getId(), exerciseCorrectSelection, answerCorrectness);
        }
    }


    /**
     * Finds the view that shows the answer image and validates it as an auto answer. If the
     * exercise is already answered, this only plays the answered sound. If no URL matches, only
     * the flag is set.
     */
    @Override
    public void answer() {
        mAutoAnswered = true;
        if (mPhoto1.getImageUrl().compareTo(mAnswerImage) == 0) {
            validateUserSelection(mPhoto1);
        }else if(mPhoto2.getImageUrl().compareTo(mAnswerImage) == 0){
            validateUserSelection(mPhoto2);
        }else if(mPhoto3.getImageUrl().compareTo(mAnswerImage) == 0){
            validateUserSelection(mPhoto3);
        }else if(mPhoto4.getImageUrl().compareTo(mAnswerImage) == 0){
            validateUserSelection(mPhoto4);
        }
    }

    /**
     * Shows the root view over 300 ms, enables taps through mFadedIn and hides the spinner;
     * onCreateView calls it directly when no background is configured.
     */
    @Override
    public void fadeIn() {

        ViewUtil.fadeIn(mPickImageDrillView, 300, true, null);

        mFadedIn = true;

        drillFragmentListener.hideLoaderSpinner();
    }

    /**
     * Hides the root view at once, blocks taps and shows the spinner until fadeIn is called.
     */
    @Override
    public void fadeOut() {

        ViewUtil.fadeOut(mPickImageDrillView, 0, true, null);

        mFadedIn = false;

        drillFragmentListener.showLoaderSpinner();
    }

    /**
     * Always reports ready; image loading is tracked separately by the monitor.
     */
    @Override
    public boolean isFullyLoaded() {
        return true;
    }

    /**
     * Skips the remaining exercises and moves to the next drill.
     */
    @Override
    public void next() {
        getDrillFragmentListener().goToNextDrill();
    }

    /**
     * Advances within the drill or leaves it. With 5 exercises, sequence 3 becomes 4 and is shown,
     * while sequence 4 gives 5, which is not below 5, so the next drill is opened.
     */
    public void nextExercises() {
        int currentExerciseSequence = SessionDrillsData.getInstance().getCurrentExerciseSequence() + 1;

        if (currentExerciseSequence < mDrillParser.getExercises().size()) {
            SessionDrillsData.getInstance().setCurrentExerciseSequence(currentExerciseSequence);
            showCurrentExercise();
        } else {
            getDrillFragmentListener().goToNextDrill();
        }
    }

    /**
     * Setup runs only while the activity is not finishing; super.onCreate is called afterwards in
     * both cases.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if(!getActivity().isFinishing()) {

            //Setup Drill
            mDrillParser = (DrillCParser) SessionDrillsData.getInstance().getCurrentDrill();
            mHandler = new Handler();

            // Polls every 300 ms until all four load flags are true, then fades the images in and
            // stops reposting itself.
            mRunnableImageMonitor = new Runnable() {
                @Override
                public void run() {
                    if (mPhotoLoaded1 && mPhotoLoaded2
                            && mPhotoLoaded3
							&& mPhotoLoaded4) {
						fadeInImages();
                    } else {
                        mHandler.postDelayed(this, 300);
                    }
                }
            };

            mRunnableNextExercise = new Runnable() {
                @Override
                public void run() {
                    nextExercises();
                }
            };
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated in every case and returned even when the activity is finishing.
        mPickImageDrillView = inflater.inflate(R.layout.fragment_drill_pick_image, container, false);

        if(!getActivity().isFinishing()) {

            mPhrase = (TextView)mPickImageDrillView.findViewById(R.id.pick_image_phrase);

            mPhoto1 = (PhotoView)mPickImageDrillView.findViewById(R.id.pick_image_picture_1);
            mPhoto2 = (PhotoView)mPickImageDrillView.findViewById(R.id.pick_image_picture_2);
            mPhoto3 = (PhotoView)mPickImageDrillView.findViewById(R.id.pick_image_picture_3);
            mPhoto4 = (PhotoView)mPickImageDrillView.findViewById(R.id.pick_image_picture_4);

            // Taps are ignored until fadeIn has set mFadedIn.
            mPhoto1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFadedIn) {
                        validateUserSelection((PhotoView)v);
                    }
                }
            });

            mPhoto2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFadedIn) {
                        validateUserSelection((PhotoView) v);
                    }
                }
            });

            mPhoto3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFadedIn) {
                        validateUserSelection((PhotoView) v);
                    }
                }
            });

            mPhoto4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFadedIn) {
                        validateUserSelection((PhotoView) v);
                    }
                }
            });

            // Keeps the pictures square: height is set to mPhoto1's width, and the same params
            // instance is applied to all four views. For example, a width of 300 px gives each
            // view a height of 300 px. This listener is never removed, so it runs on every layout
            // pass.
            mPhoto1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPhoto1.getLayoutParams();
                    params.height = mPhoto1.getWidth();

                    mPhoto1.setLayoutParams(params);
                    mPhoto2.setLayoutParams(params);
                    mPhoto3.setLayoutParams(params);
                    mPhoto4.setLayoutParams(params);



                }
            });

            // Starts hidden behind the loader spinner until fadeIn.
            fadeOut();

            GA_SCREEN_NAME = String.format(getString(R.string.ga_screen_drill), UserSessionData.getInstance().getLanguageTitle(),
                    UserSessionData.getInstance().getLevelTitle(), UserSessionData.getInstance().getSessionTitle(),
                    SessionDrillsData.getInstance().getCurrentDrillTitle());

            DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

            // The drill screen is locked to portrait orientation.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            getDrillFragmentListener().updateDrillExerciseTitleVisibility(true);
            getDrillFragmentListener().updateDrillExerciseTitle();

            getDrillFragmentListener().updateAnswerButtonState(true);
            getDrillFragmentListener().updatePlayButtonState(true);

            // The drill configuration is looked up by drill type. When it lists backgrounds, the
            // first file goes to the listener; otherwise the view is shown right away.
            DrillConfigurationParser drillCfgParser =
                    SessionDrillsData
                            .getInstance()
                            .getDrillConfigurationsParser()
                            .get(mDrillParser.getType());

            ArrayList<String> backgrounds = drillCfgParser.getBackgroundPicturesFiles();

            if (backgrounds != null && backgrounds.size() > 0) {
                drillFragmentListener.updateDrillBackground(backgrounds.get(0));
            } else {
                fadeIn();
            }
        }

        return mPickImageDrillView;
    }

    /**
     * onStop null-checks these, so it stays valid after they are released here.
     */
    @Override
    public void onDestroy() {

        mHandler = null;
        mRunnableImageMonitor = null;
        mRunnableNextExercise = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Report.navigation(getClass().getSimpleName());
    }

    /**
     * A new player is created on each start because onStop releases it. The exercise is rebuilt
     * only if some image has not finished, so returning after a full load keeps the current
     * pictures.
     */
    @Override
    public void onStart() {

        mPlayer = new MediaPlayer();

        mPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
        );

        if(!mPhotoLoaded1 ||
           !mPhotoLoaded2 ||
           !mPhotoLoaded3 ||
            !mPhotoLoaded4) {

            showCurrentExercise();
        }

        super.onStart();
    }

    /**
     * Releasing the player silences the sound methods until the next onStart. Removing the
     * callbacks stops the monitor and any pending move to the next exercise.
     */
    @Override
    public void onStop() {

        if(mPlayer != null){
            mPlayer.release();
            mPlayer = null;
        }

        if(mHandler != null) {

            if (mRunnableImageMonitor != null) {
                mHandler.removeCallbacks(mRunnableImageMonitor);
            }

            if (mRunnableNextExercise != null) {
                mHandler.removeCallbacks(mRunnableNextExercise);
            }
        }

        super.onStop();
    }

    /**
     * Plays the incorrect sound and records INCORRECT for the current exercise without touching
     * any photo view.
     */
    @Override
    public void play() {

        playIncorrectSound();

        String exerciseCorrectSelection;
        ANSWER_CORRECTNESS answerCorrectness;

        exerciseCorrectSelection = "" + SessionDrillsData.getInstance().getCurrentExerciseSequence();
        answerCorrectness = ANSWER_CORRECTNESS.INCORRECT;

        storeUserAnswerProgress(mDrillParser.getId(), exerciseCorrectSelection, answerCorrectness);

    }

    @Override
    public void previous() {
        previousExercises();
    }

    /**
     * Steps back within the drill, or at sequence 0 moves to the previous drill; for example,
     * sequence 2 becomes 1 and is shown.
     */
    public void previousExercises() {
        int currentExerciseSequence = SessionDrillsData.getInstance().getCurrentExerciseSequence();
        if (currentExerciseSequence > 0) {
            SessionDrillsData.getInstance().setCurrentExerciseSequence(currentExerciseSequence - 1);
            showCurrentExercise();
        } else {
            getDrillFragmentListener().goToPreviousDrill();
        }
    }

    /**
     * This drill uses no color configuration or auto start, so these hooks do nothing.
     */
    @Override
    public void retrieveColorConfiguration() {
        //Empty
    }

    @Override
    public void startAutoStart() {
        //Empty
    }

    @Override
    public void stopAutoStart() {
        //Empty
    }

    /**
     * Does nothing outside onStart to onStop; an IOException from opening or setting the asset is
     * logged and reported, not thrown.
     */
    public void playCompleteSound(){
        if (mPlayer != null) {
            try {
                AssetFileDescriptor sound = getActivity().getAssets().openFd("audio/complete_set.mp3");
                playAssetSound(sound);
            } catch (IOException e) {
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error playing the Complete Sound");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Used for wrong picks and for play(); it fails quietly in the same way as playCompleteSound.
     */
    public void playIncorrectSound(){
        if (mPlayer != null) {
            try {
                AssetFileDescriptor sound = getActivity().getAssets().openFd("audio/incorrect.mp3");
                playAssetSound(sound);
            } catch (IOException e) {
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error playing the Incorrect Sound");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Used for taps after the exercise has already been answered correctly.
     */
    public void playAnsweredSound(){
        if (mPlayer != null) {
            try {
                AssetFileDescriptor sound = getActivity().getAssets().openFd("audio/complete.mp3");
                playAssetSound(sound);
            } catch (IOException e) {
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error playing the Answered Sound");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
