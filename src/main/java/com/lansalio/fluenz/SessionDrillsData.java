/*
 * Holds, for the whole process, the current session's parsed drills, glossary, help and drill
 * configurations keyed by drill type, plus a current drill index and exercise index. Only
 * updateSessionDrillsData and clearSessionDrillsData notify Observable observers, and both reset
 * the two indexes to 0. The drill navigation methods keep the drill index within the drills list
 * and reset the exercise index, but they read the list's size, so session data must be set before
 * they are called. getCurrentDrillTitle looks up the current drill's type in the configurations,
 * so setDrillConfigurationsParser must run before it is called. Crashlytics log lines record
 * navigation steps as crash-report context.
 */
package com.lansalio.fluenz;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.DrillParser;
import com.lansalio.fluenz.parser.GlossaryParser;
import com.lansalio.fluenz.parser.HelpParser;
import com.lansalio.fluenz.parser.SessionDrillsParser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.LinkedHashMap;
import java.util.Observable;

/**
 * Singleton to hold the current session drill data
 */
public class SessionDrillsData extends Observable {
    private static SessionDrillsData instance;
    /**
     * Zero-based index into the session's drills list.
     */
    private int mCurrentDrillSequence;
    /**
     * Exercise index within the current drill. It is reset to 0 whenever the drill changes through
     * goTo*, update or clear, but not through setCurrentDrillSequence.
     */
    private int mCurrentExerciseSequence;
    private GlossaryParser mGlossaryData;
    private HelpParser mHelpData;
    private SessionDrillsParser mSessionDrillsData;
    /**
     * Keyed by drill type string, the same value returned by a drill's getType.
     */
    private LinkedHashMap<String, DrillConfigurationParser> mDrillConfigurationsParser;

    private SessionDrillsData() {}

    /**
     * Singleton to avoid the need to pass reference
     */
    public static SessionDrillsData getInstance() {
        if(instance == null) {
            instance = new SessionDrillsData();
        }
        return instance;
    }

    /**
     * Unlike clearSessionDrillsData, this does not notify observers.
     */
    public void clearGlossaryData() {
        mGlossaryData = null;
    }

    public void clearHelpData() {
        mHelpData = null;
    }

    public void clearSessionDrillsData() {
        mSessionDrillsData = null;
        mCurrentDrillSequence = 0;
        mCurrentExerciseSequence = 0;
        // Observable only delivers notifications after setChanged, so without it notifyObservers
        // would do nothing.
        setChanged();
        notifyObservers();
    }

    /**
     * @return the current drill
     */
    public DrillParser getCurrentDrill() {
        // Logged before the null check, so a crash report shows whether the data was missing and
        // which index was in use.
        FirebaseCrashlytics.getInstance().log("drillData null: " + (mSessionDrillsData == null) + " Sequence: "+ mCurrentDrillSequence);

        if(mSessionDrillsData == null) {
            return null;
        }

        // The log shows "Unknown" when the entry at the current index is null.
        String id = "Unknown";

        if (mSessionDrillsData.getDrills().get(mCurrentDrillSequence) != null) {
            id = mSessionDrillsData.getDrills().get(mCurrentDrillSequence).getId();
        }

        FirebaseCrashlytics.getInstance().log("id drill: "+ id) ;

        // Returns the entry at the current index, which is the same entry logged above and may be
        // null.
        return mSessionDrillsData.getDrills().get(mCurrentDrillSequence);
    }

    public int getCurrentDrillSequence() {
        return mCurrentDrillSequence;
    }

    public String getCurrentDrillTitle() {
        // The drill type is the key into the configuration map, which gives the section title.
        String drillType = mSessionDrillsData.getDrills().get(mCurrentDrillSequence).getType();

        // Debug output listing the map size, the matched configuration and every key, to help when
        // a type has no match.
        DLog.d("TRACK", "type: " + drillType + " size: " + mDrillConfigurationsParser.size() + " / " + mDrillConfigurationsParser.get(drillType));
        for (String key : mDrillConfigurationsParser.keySet()) {
            DLog.d("TRACK", "Key: " + key);
        }
        // Get section title, based on drill type
        return mDrillConfigurationsParser.get(drillType).getTitle();
    }

    public int getCurrentExerciseSequence() {
        return mCurrentExerciseSequence;
    }

    public LinkedHashMap<String, DrillConfigurationParser> getDrillConfigurationsParser() {
        return mDrillConfigurationsParser;
    }

    public GlossaryParser getGlossaryData() {
        return mGlossaryData;
    }

    public HelpParser getHelpData() {
        return mHelpData;
    }

    public SessionDrillsParser getSessionDrillsData() {
        return mSessionDrillsData;
    }

    /**
     * Change the current drill
     *
     * @param drillSequence the new drill sequence
     * @return if the drill was correctly changed
     */
    public boolean goToDrill(int drillSequence) {
        FirebaseCrashlytics.getInstance().log("goToDrill: " + drillSequence);
        // The valid range is 0 to size-1. With 5 drills, 4 is accepted and 5 is rejected, and on
        // rejection both indexes stay unchanged.
        if (drillSequence < 0 || drillSequence >= mSessionDrillsData.getDrills().size()) {
            FirebaseCrashlytics.getInstance().log("goToDrill: " + drillSequence + " out of range");
            return false;
        }

        mCurrentDrillSequence = drillSequence;
        mCurrentExerciseSequence = 0;

        return true;
    }

    public boolean goToNextDrill() {
        FirebaseCrashlytics.getInstance().log("goToNextDrill - current: " + mCurrentDrillSequence);
        // Advances only while below the last index. With 5 drills, at index 4 it returns false and
        // stays there.
        if (mCurrentDrillSequence < (mSessionDrillsData.getDrills().size() - 1)) {
            mCurrentDrillSequence++;
            mCurrentExerciseSequence = 0;
            FirebaseCrashlytics.getInstance().log("goToNextDrill - next: " + mCurrentDrillSequence);
            return true;
        }

        FirebaseCrashlytics.getInstance().log("goToNextDrill - no next");
        return false;
    }

    public boolean goToPreviousDrill() {
        FirebaseCrashlytics.getInstance().log("goToPreviousDrill - current: " + mCurrentDrillSequence);

        // Stops at the first drill. At index 0 it returns false and changes nothing.
        if (mCurrentDrillSequence > 0) {
            mCurrentDrillSequence--;
            mCurrentExerciseSequence = 0;
            FirebaseCrashlytics.getInstance().log("goToPreviousDrill - previous: " + mCurrentDrillSequence);
            return true;
        }
        FirebaseCrashlytics.getInstance().log("goToPreviousDrill - no previous");
        return false;
    }

    /**
     * @return boolean if the session drill data is set or not
     */
    public boolean isSessionDrillDataSet() {
        DLog.d("TRACK", "isSet:" + (mSessionDrillsData != null));
        FirebaseCrashlytics.getInstance().log("isSessionDrillDataSet: " + (mSessionDrillsData != null));
        return mSessionDrillsData != null;
    }

    /**
     * Sets the index without the range check that goToDrill applies and without resetting the
     * exercise index.
     */
    public void setCurrentDrillSequence(int currentDrillSequence) {
        mCurrentDrillSequence = currentDrillSequence;
    }

    public void setCurrentExerciseSequence(int currentExerciseSequence) {
        this.mCurrentExerciseSequence = currentExerciseSequence;
    }

    /**
     * Replaces the map reference that getCurrentDrillTitle reads, and does not notify observers.
     */
    public void setDrillConfigurationsParser(LinkedHashMap<String, DrillConfigurationParser> drillConfigurationsParser) {
        mDrillConfigurationsParser = drillConfigurationsParser;
    }

    public void updateGlossaryData(GlossaryParser glossaryData) {
        mGlossaryData = glossaryData;
    }

    public void updateHelpData(HelpParser helpData) {
        mHelpData = helpData;
    }

    /**
     * This method updates the session drill data and when it is updated we assume is a new session
     * drill and then current sequence numbers needs to be reset
     */
    public void updateSessionDrillsData(SessionDrillsParser sessionDrillsData) {
        DLog.d("TRACK", "update session drill data!");
        // New data always starts at the first drill and first exercise, and observers are then
        // notified.
        mSessionDrillsData = sessionDrillsData;
        mCurrentDrillSequence = 0;
        mCurrentExerciseSequence = 0;

        setChanged();
        notifyObservers();
    }
}
