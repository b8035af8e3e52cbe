package com.lansalio.fluenz.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.SessionDrillsData;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.adapter.MatchDrillAnswerArrayAdapter;
import com.lansalio.fluenz.adapter.MatchDrillOptionArrayAdapter;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.DrillMatchParser;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.lansalio.fluenz.view.MatchDrillOptionItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Match drill that shows exercises in groups of EXERCISE_OFFSET. The user drags items between a
 * language list and a translated list. Once every pair in a group is matched, or the answer is
 * revealed, the answers list replaces the option lists.
 */
public class DrillMatchTextFragment extends DrillFragment {
    private static final String LOG_TAG = DrillMatchTextFragment.class.getName();
    /**
     * Group size. Sequence stepping in nextExercises/previousExercises and the completion count in
     * validateDropAction all depend on it.
     */
    public static final int EXERCISE_OFFSET = 3;

    private MediaPlayer mPlayer;
    private DrillMatchParser mDrillParser;                          // Source Data Model for the particular view

    private View mMatchDrillView;                                   // Root of the Fragment ContentView
    private boolean mExerciseAnswered;                              // If user has answered the current group
    private boolean mAutoAnswered;                                  // If the answer for the exercise was
                                                                    // shown without correct matches

    private View mMatchOptionsView;                                 // Wrapper of List Views
    private ListView mLanguageOptionsList;                          // Wrapper of List View
    private ListView mTranslatedOptionsList;                        // Wrapper of List View
    private ListView mAnswersList;                                  // Wrapper of List View

    private MatchDrillOptionArrayAdapter mLanguageOptionsAdapter;   // Source Data Adapter for the first item type
    private MatchDrillOptionArrayAdapter mTranslatedOptionsAdapter; // Source Data Adapter for the second item type
    private MatchDrillAnswerArrayAdapter mAnswersAdapter;           // Source Data Adapter for the Answer Data Model
    private int mMatchesFound;                                      // correct number of paired connections in the current group

    /**
     * Drag and Drop Handle for fragment option items
      */
    private View.OnDragListener mOptionDragListener;

    private static String GA_SCREEN_NAME;

    /**
     * Method that plays a .mp3 Asset Audio file
     * @param fd Asset Audio descriptor
     * @throws IOException Exception thrown when an error happens
     */
    private void playAssetSound(AssetFileDescriptor fd) throws IOException{
        // reset() lets one player be reused for every feedback sound; a sound still playing is cut
        // off by the next one.
        mPlayer.reset();
        mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        // The listener is set after prepareAsync. This relies on preparation finishing on a later
        // callback so the listener is already in place.
        mPlayer.prepareAsync();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mPlayer.start();
            }
        });
    }

    /**
     * Method that displays answered user option
     */
    private void showAnswer() {
        mExerciseAnswered = true;
        playAnsweredSound();
        mMatchOptionsView.setVisibility(View.INVISIBLE);
        mAnswersList.setVisibility(View.VISIBLE);
    }

    /**
     * Method that displays answered and non-answered options to perform the drag and drop matches
     */
    private void showCurrentGroup() {
        // Resetting the answer flags and the match count here means any group navigation starts
        // the group as unanswered.
        mExerciseAnswered = false;
        mAutoAnswered = false;
        mMatchesFound = 0;
        mAnswersList.setVisibility(View.INVISIBLE);
        mMatchOptionsView.setVisibility(View.VISIBLE);

        // The group starts at the shared session sequence. With 7 exercises and sequence 6,
        // endIndex is clipped from 9 to 7, so the final group has a single item.
        int startIndex = SessionDrillsData.getInstance().getCurrentExerciseSequence();
        int endIndex = startIndex + EXERCISE_OFFSET;

        if (endIndex > mDrillParser.getExercises().size())
            endIndex = mDrillParser.getExercises().size();

        List currentLanguageSublist = mDrillParser.getExercises().subList(startIndex, endIndex);
        List currentMeaningSublist = mDrillParser.getExercises().subList(startIndex, endIndex);

        // Copies are taken so the shuffles do not reorder the parser's list. currentMatches stays
        // unshuffled so answers appear in source order.
        ArrayList currentLanguage = new ArrayList<>(currentLanguageSublist);
        ArrayList currentMeaning = new ArrayList<>(currentMeaningSublist);
        ArrayList currentMatches = new ArrayList<>(currentMeaningSublist);

        Collections.shuffle(currentLanguage);
        Collections.shuffle(currentMeaning);

        // Show the three (3) first match options:
        mLanguageOptionsList.setAdapter(mLanguageOptionsAdapter);
        mLanguageOptionsAdapter.setExercises(currentLanguage);
        mLanguageOptionsAdapter.notifyDataSetChanged();

        mTranslatedOptionsList.setAdapter(mTranslatedOptionsAdapter);
        mTranslatedOptionsAdapter.setExercises(currentMeaning);
        mTranslatedOptionsAdapter.notifyDataSetChanged();

        // Show the three (3) first separated match options:
        mAnswersList.setAdapter(mAnswersAdapter);
        mAnswersAdapter.setExercises(currentMatches);
        mAnswersAdapter.notifyDataSetChanged();
    }

    /**
     * Method that moves causes the animation of answering the drill
     * - Display answered view
     * - Provide visual feedback
     */
    @Override
    public void answer() {
        // Set before showAnswer so play() records this group as ANSWER and not CORRECT.
        mAutoAnswered = true;
        showAnswer();
    }

    /**
     * Method that fades in the x3 options of connection parts to display the contents of the exercises
     */
    @Override
    public void fadeIn() {
        ViewUtil.fadeIn(mMatchDrillView, 300, true, null);
        drillFragmentListener.hideLoaderSpinner();
    }

    /**
     * Method that fades out the x3 options of connection parts to display the contents of the exercises
     */
    @Override
    public void fadeOut() {
        ViewUtil.fadeOut(mMatchDrillView, 0, true, null);
        drillFragmentListener.showLoaderSpinner();
    }

    @Override
    public boolean isFullyLoaded() {
        return true;
    }

    /**
     * Goes to the next drill.
     */
    @Override
    public void next() {
        // Skips any groups that remain; nextExercises advances group by group.
        getDrillFragmentListener().goToNextDrill();
    }

    /**
     * Method that shows the next group of exercises, or goes to the next drill
     * when every group of this drill has been shown
     */
    public void nextExercises() {
        // Past the last group this moves to the next drill without changing the stored sequence.
        int sequence = SessionDrillsData.getInstance().getCurrentExerciseSequence() + EXERCISE_OFFSET;
        if (sequence < mDrillParser.getExercises().size()) {
            SessionDrillsData.getInstance().setCurrentExerciseSequence(sequence);
            showCurrentGroup();
        } else {
            getDrillFragmentListener().goToNextDrill();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // When the activity is finishing, setup is skipped and the adapters stay null.
        // onCreateView and onViewCreated make the same check to avoid touching them.
        if (!getActivity().isFinishing()) {
            mDrillParser = ((DrillMatchParser) SessionDrillsData.getInstance().getCurrentDrill());

            mLanguageOptionsAdapter = new MatchDrillOptionArrayAdapter(getActivity(), R.layout.fragment_drill_match_text_option_item, new ArrayList<>(), MatchDrillOptionArrayAdapter.ITEM_TYPE.LANGUAGE, false);
            mTranslatedOptionsAdapter = new MatchDrillOptionArrayAdapter(getActivity(), R.layout.fragment_drill_match_text_option_item, new ArrayList<>(), MatchDrillOptionArrayAdapter.ITEM_TYPE.TRANSLATED, true);

            mOptionDragListener = new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent event) {
                    // The dragged item comes from the local state set when the drag started in the
                    // option adapters. Any other drag source would fail this cast.
                    final MatchDrillOptionItem viewState = (MatchDrillOptionItem) event.getLocalState();
                    final MatchDrillOptionItem targetView = (MatchDrillOptionItem) view;

                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_ENTERED:
                            if (targetView != null && targetView.isDroppableOption(viewState)) {
                                targetView.toggleBackground();
                            }
                            break;
                        case DragEvent.ACTION_DRAG_EXITED:
                            if (targetView != null && targetView.isDroppableOption(viewState)) {
                                targetView.toggleBackground();
                            }
                            break;
                        case DragEvent.ACTION_DROP:
                            validateDropAction(viewState, targetView);
                            break;
                    }
                    // Returning true for every event keeps this view receiving the whole drag,
                    // including DROP.
                    return true;
                }
            };

            mLanguageOptionsAdapter.setOptionDragListener(mOptionDragListener);
            mTranslatedOptionsAdapter.setOptionDragListener(mOptionDragListener);

            mAnswersAdapter = new MatchDrillAnswerArrayAdapter(getActivity(), R.layout.fragment_drill_match_text_answer_item, new ArrayList<>());
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Method that inflates the xml layout and builds the view fragment
     * @param inflater Object that inflates the view given a resource
     * @param container Parent view of the view hierarchy
     * @param savedInstanceState Default restore state operation
     * @return View created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMatchDrillView = inflater.inflate(R.layout.fragment_drill_match_text, container, false);

        // The same finishing check as onCreate. The views are not wired because the adapters were
        // never created.
        if (getActivity().isFinishing())
            return mMatchDrillView;

        if (mMatchDrillView != null) {
            mMatchOptionsView = mMatchDrillView.findViewById(R.id.match_text_lists_wrapper);
            mLanguageOptionsList = (ListView) mMatchDrillView.findViewById(R.id.match_text_language_list);
            mTranslatedOptionsList = (ListView) mMatchDrillView.findViewById(R.id.match_text_translation_list);
            mAnswersList = (ListView) mMatchDrillView.findViewById(R.id.match_text_answer_list);
        }

        // Retrieve Color Configuration
        retrieveColorConfiguration();

        // Display behavior:
        fadeOut();

        GA_SCREEN_NAME = String.format(getString(R.string.ga_screen_drill), UserSessionData.getInstance().getLanguageTitle(), UserSessionData.getInstance().getLevelTitle(),
                UserSessionData.getInstance().getSessionTitle(), SessionDrillsData.getInstance().getCurrentDrillTitle());
        DApplication.sendAnalyticScreenView(GA_SCREEN_NAME);

        getDrillFragmentListener().updateDrillExerciseTitleVisibility(true);

        getDrillFragmentListener().updateDrillExerciseTitle();

        getDrillFragmentListener().updateAnswerButtonState(true);

        getDrillFragmentListener().updatePlayButtonState(true);

        // Locks the host activity to portrait. Nothing here restores the orientation afterwards.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        return mMatchDrillView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Report.navigation(getClass().getSimpleName()); // Report screen
    }

    @Override
    public void onStart() {
        // this will create the object
        mPlayer = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build();
        mPlayer.setAudioAttributes(audioAttributes);
        super.onStart();
    }

    @Override
    public void onStop() {
        // this method will release the media player
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onStop();
    }

    /**
     * Method that loads the drill background and shows the current group of exercises
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity().isFinishing())
            return;

        // Load resources:
        DrillConfigurationParser currentConfiguration = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(mDrillParser.getType());
        // When the configuration lists backgrounds, only the first is used and fadeIn is left to
        // the listener's background handling.
        ArrayList<String> backgroundPictures = currentConfiguration.getBackgroundPicturesFiles();
        if (backgroundPictures != null && backgroundPictures.size() > 0)
            drillFragmentListener.updateDrillBackground(backgroundPictures.get(0));
        else
            fadeIn();

        // Retrieve the exercises from the current group for the particular ListViews:
        showCurrentGroup();
    }

    /**
     * Method that handles drill play navigation
     * - If the current group has been answered, go to the next exercises
     * - Otherwise play the incorrect sound
     * The progress of the current exercise is stored in both cases
     */
    @Override
    public void play() {
        // The sequence is read before nextExercises moves it, so progress is saved against the
        // group just finished.
        String exerciseId = SessionDrillsData.getInstance().getCurrentExerciseSequence() + "";
        ANSWER_CORRECTNESS answerCorrectness = ANSWER_CORRECTNESS.CORRECT;
        // Pressing play on an unanswered group records INCORRECT and stays on it. An answered
        // group records CORRECT, or ANSWER if it was revealed, and then advances.
        if (mExerciseAnswered) {
            if(mAutoAnswered)
                answerCorrectness = ANSWER_CORRECTNESS.ANSWER;
            else answerCorrectness = ANSWER_CORRECTNESS.CORRECT;
            nextExercises();
        } else {
            answerCorrectness = ANSWER_CORRECTNESS.INCORRECT;
            playIncorrectSound();
        }

        storeUserAnswerProgress(mDrillParser.getId(), exerciseId, answerCorrectness);
    }

    /* Play audio feedback for Answered Set matches
     * @return void
     */
    public void playAnsweredSound() {
        if (mPlayer != null) {
            try {
                AssetFileDescriptor fd = getActivity().getAssets().openFd("audio/complete_set.mp3");
                playAssetSound(fd);
            } catch (IOException e) {
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error playing the Answered Sound");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /* Play audio feedback for Correct matches
     * @return void
     */
    public void playCorrectSound() {
        if (mPlayer != null) {
            try {
                AssetFileDescriptor fd = getActivity().getAssets().openFd("audio/complete.mp3");
                playAssetSound(fd);
            } catch (IOException e) {
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error playing the correct Sound");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /* Play audio feedback for Incorrect matches
     * @return void
     */
    public void playIncorrectSound() {
        if (mPlayer != null) {
            try {
                AssetFileDescriptor fd = getActivity().getAssets().openFd("audio/incorrect.mp3");
                playAssetSound(fd);
            } catch (IOException e) {
                DLog.e(LOG_TAG, e.getMessage());
                FirebaseCrashlytics.getInstance().log("Error playing the incorrect Sound");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Clicking previous will happen in two ways:
     *
     * Case 1:
     * Go to the previous drill by moving to the previous pager item (it helps to
     * maintain the structure of the ViewPager Activity). This happens only if there is
     * no previous drill.
     *
     * Case 2:
     * Exercise screen is still not completely answered so it will
     * show the previous exercises again. If the first exercise has been
     * visited in this drill then the previous drills behavior will be as explained
     * above.
     */
    @Override
    public void previous() {
        previousExercises();
    }

    /**
     * Method that shows the previous group of exercises, or goes to the previous drill
     * when the first group is shown
     */
    public void previousExercises() {
        int sequence = SessionDrillsData.getInstance().getCurrentExerciseSequence();
        // Going back from a middle group steps back by EXERCISE_OFFSET. This assumes the sequence
        // is a multiple of EXERCISE_OFFSET so it never goes below 0.
        if (sequence > 0) {
            SessionDrillsData.getInstance().setCurrentExerciseSequence(sequence - EXERCISE_OFFSET);
            showCurrentGroup();
        } else {
            getDrillFragmentListener().goToPreviousDrill();
        }
    }

    /**
     * Method that retrieves locale/drills/configurations file and sets configured color for
     * background and text color
     */
    @Override
    public void retrieveColorConfiguration() {
        // Retrieve drill Configuration (from static data):
        String currentDrillType = SessionDrillsData.getInstance().getCurrentDrill().getType();
        DrillConfigurationParser drillCurrentConfig = SessionDrillsData.getInstance().getDrillConfigurationsParser().get(currentDrillType);
        String colorHex;
        int optionOddBackgroundColor;
        int optionEvenBackgroundColor;
        int optionOverBackgroundColor;
        int answerTextColor;
        int optionTextColor;

        // Each configured colour falls back to its resource default when the string does not pass
        // validation, so a missing colour does not stop the drill.
        colorHex = DroidUtil.validateColorStringFormat(drillCurrentConfig.getColor1());
        if (colorHex != null)
            optionOddBackgroundColor = Color.parseColor(colorHex);
        else
            optionOddBackgroundColor = getResources().getColor(R.color.match_text_option_background_odd);  // default

        colorHex = DroidUtil.validateColorStringFormat(drillCurrentConfig.getColor2());
        if (colorHex != null)
            optionEvenBackgroundColor = Color.parseColor(colorHex);
        else
            optionEvenBackgroundColor = getResources().getColor(R.color.match_text_option_background_even);   // default

        colorHex = DroidUtil.validateColorStringFormat(drillCurrentConfig.getColor3());
        if (colorHex != null)
            optionOverBackgroundColor = Color.parseColor(colorHex);
        else
            optionOverBackgroundColor = getResources().getColor(R.color.match_text_option_background_over);   // default

        colorHex = DroidUtil.validateColorStringFormat(drillCurrentConfig.getTextColor1());
        if (colorHex != null)
            optionTextColor = Color.parseColor(colorHex);
        else
            optionTextColor = getResources().getColor(R.color.match_text_option_text); // default

        colorHex = DroidUtil.validateColorStringFormat(drillCurrentConfig.getTextColor2());
        if (colorHex != null)
            answerTextColor = Color.parseColor(colorHex);
        else
            answerTextColor = getResources().getColor(R.color.match_text_answer_text); // default

        // Apply Color configuration into the Option container:
        mTranslatedOptionsAdapter.setOddBackgroundColor(optionOddBackgroundColor);
        mTranslatedOptionsAdapter.setEvenBackgroundColor(optionEvenBackgroundColor);
        mTranslatedOptionsAdapter.setOverBackgroundColor(optionOverBackgroundColor);
        mTranslatedOptionsAdapter.setNormalTextColor(optionTextColor);

        // Apply Color configuration into the Option container:
        mLanguageOptionsAdapter.setOddBackgroundColor(optionOddBackgroundColor);
        mLanguageOptionsAdapter.setEvenBackgroundColor(optionEvenBackgroundColor);
        mLanguageOptionsAdapter.setOverBackgroundColor(optionOverBackgroundColor);
        mLanguageOptionsAdapter.setNormalTextColor(optionTextColor);

        // Apply Color configuration into the Answer container:
        mAnswersAdapter.setOddBackgroundColor(optionOddBackgroundColor);
        mAnswersAdapter.setEvenBackgroundColor(optionEvenBackgroundColor);
        mAnswersAdapter.setAnswerTextColor(answerTextColor);
    }

    @Override
    public void startAutoStart() {

    }

    @Override
    public void stopAutoStart() {

    }

    /**
     * Method for handling Business logic:
     * - increase the number of correct matches by the user
     * - detect a correct match
     * - match a set of correct matches with the number of correct matches
     * - automatically lead to the show answer
     * - indicate the incorrect match (if any) by playing the proper sound
     *
     * @param dragged Item being dragged across the list views
     * @param targetOption Current option matched with the particular option
     */
    public void validateDropAction(MatchDrillOptionItem dragged, MatchDrillOptionItem targetOption) {
        // Only a droppable target is handled. The toggle undoes the highlight set on DRAG_ENTERED,
        // because an accepted drop is not followed by DRAG_EXITED.
        if (targetOption!=null && targetOption.isDroppableOption(dragged)) {
            targetOption.toggleBackground();
            // Flags the option item has been matched:
            if (targetOption.validateDragAndDrop(dragged)) {
                playCorrectSound();
                targetOption.setMatched(true);
                dragged.setMatched(true);
                mMatchesFound++;
                // The group completes when all its pairs are found; the last group may be shorter.
                if(mMatchesFound == Math.min(EXERCISE_OFFSET, mDrillParser.getExercises().size()
                        - SessionDrillsData.getInstance().getCurrentExerciseSequence())) {
                    showAnswer();
                }
            } else {
                playIncorrectSound();
            }
        }
    }
}
