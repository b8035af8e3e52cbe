/*
 * Base for drill screens, where a static factory turns a parsed drill's type code into a concrete
 * subclass and decides whether that screen shows the store button. Subclasses supply the controls
 * the host calls (fade, answer, play, previous, next, auto start), while the host activity,
 * checked on attach, must implement DrillFragmentListener so the fragment can drive its buttons,
 * titles, background and spinner. Shared helpers reuse one connection-error toast and record each
 * exercise's answer result through ProgressManager, keyed by drill id plus a zero-padded exercise
 * number.
 */
package com.lansalio.fluenz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Toast;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.manager.ProgressManager;
import com.lansalio.fluenz.parser.DrillParser;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class DrillFragment extends Fragment {

    /**
     * Outcome of one exercise; storeUserAnswerProgress maps each value to its own string resource
     * before saving.
     */
    public enum ANSWER_CORRECTNESS{
        CORRECT,
        INCORRECT,
        ANSWER
    }

    /**
     * Callbacks into the host activity; onAttach casts the activity to this type, so every drill
     * can call them without null checks once attached.
     */
    public interface DrillFragmentListener {
        void goToPreviousDrill();

        void goToNextDrill();

        void updateDrillBackground(String fileName);

        void updateDrillExerciseTitle();

        void updateDrillExerciseTitleVisibility(boolean visibility);

        void updateAnswerButtonState(boolean isActive);

        void updatePlayButtonState(boolean isActive);

        void showLoaderSpinner();

        void hideLoaderSpinner();
    }

    protected static final String LOG_TAG = DrillFragment.class.getName();
    protected final int heightDiffThreshold = 200;
    protected DrillFragmentListener drillFragmentListener;
    protected Toast connectionErrorToast;
    /**
     * False until the factory sets it per drill type.
     */
    protected boolean shouldShowStoreButton = false;

    /**
     * Matches the type code case-insensitively, so "h1" picks the same branch as "H1"; a code
     * matching no branch leaves the result null, so callers must handle a null fragment.
     */
    public static DrillFragment createDrillFragment(DrillParser drillFile) {
        DrillFragment fragment = null;

        FirebaseCrashlytics.getInstance().log("Creating Drill: " + drillFile.getType());

        // Video and dialogue types are the only ones that hide the store button; every other
        // recognized type shows it.
        if (drillFile.getType().compareToIgnoreCase("Y") == 0 ||
                drillFile.getType().compareToIgnoreCase("W") == 0 ||
                drillFile.getType().compareToIgnoreCase("Z") == 0){
            /**
             * DrillVideoFragment
             */
            fragment = new DrillVideoFragment();
            fragment.shouldShowStoreButton = false;
        }else if (drillFile.getType().compareToIgnoreCase("X") == 0){
            fragment = new DrillDialogueFragment();
            fragment.shouldShowStoreButton = false;
        }else if (drillFile.getType().compareToIgnoreCase("A") == 0 ||
                drillFile.getType().compareToIgnoreCase("N") == 0){
            /**
             * DrillRepeatFragment
             */
            fragment = new DrillRepeatFragment();
            fragment.shouldShowStoreButton = true;
        }else if (drillFile.getType().compareToIgnoreCase("C") == 0){
            /**
             * DrillPickImageFragment
             */
            fragment = new DrillPickImageFragment();
            fragment.shouldShowStoreButton = true;
        }else if (drillFile.getType().compareToIgnoreCase("D") == 0 ||
                drillFile.getType().compareToIgnoreCase("E") == 0){
            /**
             * DrillTranslateTextFragment
             */
            fragment = new DrillTranslateTextFragment();
            fragment.shouldShowStoreButton = true;
        }else if (drillFile.getType().compareToIgnoreCase("F") == 0 ||
                drillFile.getType().compareToIgnoreCase("G") == 0 ||
                drillFile.getType().compareToIgnoreCase("L") == 0){
            /**
             * DrillTranslateAudioFragment
             */
            fragment = new DrillTranslateAudioFragment();
            fragment.shouldShowStoreButton = true;
        }else if (drillFile.getType().compareToIgnoreCase("K") == 0){
            /**
             * DrillPickAnswerFragment
             */
            fragment = new DrillPickAnswerFragment();
            fragment.shouldShowStoreButton = true;
        }else if (drillFile.getType().compareToIgnoreCase("J") == 0){
            /**
             * DrillPickAnswerMandarinFragment
             */
            fragment = new DrillPickAnswerMandarinFragment();
            fragment.shouldShowStoreButton = true;
        }else if (drillFile.getType().compareToIgnoreCase("B") == 0 ||
                drillFile.getType().compareToIgnoreCase("M") == 0){
            /**
             * DrillMatchTextFragment
             */
            fragment = new DrillMatchTextFragment();
            fragment.shouldShowStoreButton = true;
        }else if (drillFile.getType().compareToIgnoreCase("H1") == 0){
            /**
             * DrillConversationFragment
             */
            fragment = new DrillConversationFragment();
            fragment.shouldShowStoreButton = true;
        }
        // Null when the type code matched none of the branches above.
        return fragment;
    }

    public abstract void fadeIn();

    public abstract void fadeOut();

    public abstract void answer();

    public abstract void next();

    public abstract void previous();

    public abstract void play();

    public abstract boolean isFullyLoaded();

    public abstract void startAutoStart();

    public abstract void stopAutoStart();

    public DrillFragmentListener getDrillFragmentListener() {
        return drillFragmentListener;
    }

    public abstract void retrieveColorConfiguration();

    public boolean isShouldShowStoreButton() {
        // Logs on every call, so frequent polling adds log lines.
        DLog.d("TRACK", "show store button " + shouldShowStoreButton);
        return shouldShowStoreButton;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Makes sure the container activity has implemented
        // the interface. If not, it throws an exception
        try {
            // The cast fails with ClassCastException when the activity lacks the interface; the
            // catch reports it to Crashlytics and rethrows with a clearer message, so attaching
            // still fails.
            drillFragmentListener = (DrillFragmentListener) activity;
        } catch (ClassCastException e) {
            FirebaseCrashlytics.getInstance().log("Activity (" + activity.getLocalClassName() + ") doesn't implement " + DrillFragmentListener.class.getName());
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new ClassCastException(activity.toString() + " must implement " + DrillFragmentListener.class.getName());
        }
    }

    /**
     * Creates the toast lazily once per fragment and shows it only when not already visible, so
     * repeated connection errors don't queue several toasts.
     */
    public void showConnectionErrorToast() {
        if (connectionErrorToast == null)
            connectionErrorToast = ViewUtil.createConnectionErrorToast(getActivity());
        if (!ViewUtil.isToastVisible(connectionErrorToast))
            connectionErrorToast.show();
    }

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric id, so exerciseId must be a
     * decimal number; values up to 9 gain a leading zero, e.g. "3" becomes "03" while "12" stays
     * as is.
     */
    public void storeUserAnswerProgress(String userId, String exerciseId, ANSWER_CORRECTNESS answerCorrectness) {
        // Validate 1-digit exercise sequences:
        if (Integer.parseInt(exerciseId) <= 9) {
            exerciseId = "0" + exerciseId;
        }

        // Store user progress:
        Preferences prefs = Preferences.getInstance(getActivity());
        // Progress is saved only when a Preferences instance is available; otherwise the result is
        // silently dropped.
        if (prefs != null) {
            String progressValue = "";
            switch (answerCorrectness){
                case CORRECT:
                    progressValue = getString(R.string.progress_answer_correct);
                    break;
                case INCORRECT:
                    progressValue = getString(R.string.progress_answer_incorrect);
                    break;
                case ANSWER:
                    progressValue = getString(R.string.progress_answer_answer);
                    break;
            }
            // The key is the drill id with the padded exercise number appended and no separator,
            // e.g. id "M7" and exercise "03" give "M703".
            userId = userId + exerciseId;

            DLog.d("TRACK", "save progress for exercise: " + userId + " result: " + progressValue);
            ProgressManager.saveProgress(userId, progressValue);
        }
    }
}
