/*
 * Holds one process-wide record of the user's current language, level, session and drill
 * selection, plus the user's languages with their levels and bookmarks, and lets observers follow
 * changes. getInstance creates the shared object lazily. loadUserSessionData fills the language
 * list from a persistence query and sets session validity from the stored user's token. Most
 * selection setters also pass the value on to Report. Only clearUserSessionData and
 * updateUserSessionData call notifyObservers, so loading data or changing the selection notifies
 * nobody.
 */
package com.lansalio.fluenz;

import android.content.Context;
import android.database.Cursor;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.domain.Bookmark;
import com.lansalio.fluenz.domain.Language;
import com.lansalio.fluenz.domain.Level;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.QueryData;
import com.lansalio.fluenz.persistence.queries.LanguageQueries;
import com.lansalio.fluenz.util.Report;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Observable;

/**
 * Class that holds the information about the current session (i.e.: current selected options) of the user.
 *
 * It follows the Singleton pattern in order to be shared and access the last known session information in the application
 */
public class UserSessionData extends Observable {

    /**
     * The shared instance, created on the first getInstance call and never reset here.
     */
    private static UserSessionData instance = null;

    private String mLanguageFluenzId;
    private String mLanguageId;
    private String mLanguageTitle;

    private String mLevelId;
    private String mLevelFluenzId;
    private String mLevelTitle;
    private String mSessionId;
    private String mSessionTitle;
    private String mLevelZipUrl;
    private String mDrillType;
    private String mDrillId;

    /**
     * True only after loadUserSessionData finds a non-null token, or when updateUserSessionData
     * passes true; false after construction and after clearUserSessionData.
     */
    private boolean mValidSession;
    /**
     * Starts empty but becomes null after clearUserSessionData, so getUserLanguages callers must
     * handle null.
     */
    private ArrayList<Language> mUserLanguages;

    // When true, a sync of the user information is always required (see isSyncRequired)
    private Boolean mInitialSync;


    private UserSessionData() {
        super();
        mUserLanguages = new ArrayList<>();
        mValidSession = false;
        mInitialSync = false;
    }


    /**
     * Returns the user session information storage instance
     *
     * @return the user session information storage instance
     */
    public static UserSessionData getInstance() {
        // Locking on the class keeps two first callers from each building an instance.
        synchronized (UserSessionData.class) {
            if (instance == null) {
                instance = new UserSessionData();
            }
            return instance;
        }
    }

    /**
     * Returns if the user session information storage instance is already created
     *
     * @return true if the instance is initialized and can be used, false otherwise
     */
    public static boolean isInitialized() {
        // Uses the same lock as getInstance but only checks the instance, never creating it.
        synchronized (UserSessionData.class) {
            return instance != null;
        }

    }

    /**
     * Obtains the user languages, levels and bookmarks from persistence
     */
    private ArrayList<Language> retrieveLanguagesLevelsBookmarkList(Context context) {
        // Each row carries one level, with its language columns repeated and an optional bookmark.
        QueryData query = LanguageQueries.getLanguagesWithLevelsBookmarksList();
        Cursor cursor = query.executeQuery(context);

        ArrayList<Language> currentUserLanguageList = new ArrayList<>();

        if (cursor != null) {
            // obtain the user product list
            cursor.moveToFirst();

            Language languageWithLevels = null;
            Language languageWithLevelsAux;
            Level levelInLanguage;

            // Walks every row once, starting from the first; an empty cursor skips the loop and
            // yields an empty list.
            while (!cursor.isAfterLast()) {

                languageWithLevelsAux = CursorUtil.extractLanguageInfoFromCursor(cursor);

                // A new Language is appended only when the id differs from the previous row's, so
                // rows must arrive grouped by language; ids 1,1,2,1 would give three entries.
                if ((languageWithLevels == null) || (languageWithLevels.getId().longValue() != languageWithLevelsAux.getId().longValue())) {
                    languageWithLevels = languageWithLevelsAux;
                    currentUserLanguageList.add(languageWithLevels);
                }

                levelInLanguage = CursorUtil.extractLevelInfoFromCursor(cursor);
                Bookmark bookmark = CursorUtil.extractBookmarkFromCursor(cursor);
                // A level keeps no bookmark when its row has none.
                if (bookmark != null) {
                    levelInLanguage.setBookmark(bookmark);
                }
                languageWithLevels.addLevel(levelInLanguage);

                cursor.moveToNext();
            }
            // Closed only when the query returned a cursor; a null cursor just yields the empty
            // list.
            cursor.close();
        }

        // we use this comparator, to sort the languages
        Collections.sort(currentUserLanguageList, new Comparator<Language>() {
            // Delegates ordering to Language.compareTo, after all rows have been grouped.
            @Override
            public int compare(Language leftLanguage, Language rightLanguage) {
                return leftLanguage.compareTo(rightLanguage);
            }
        });
        return currentUserLanguageList;
    }

    /**
     * Deletes the information from the user, so the session wont be valid anymore (used when the user logs out)
     */
    public void clearUserSessionData() {
        // The list is set to null rather than emptied, and the language, level, session and drill
        // fields are left as they were.
        mUserLanguages = null;


        mValidSession = false;

        // Observable delivers nothing unless setChanged is called before notifyObservers.
        setChanged();
        notifyObservers();
    }

    public String getDrillId(){ return mDrillId; }

    public String getDrillType(){ return mDrillType; }

    public String getFullLevelTitle() {
        return mLanguageTitle + " " + mLevelTitle;
    }

    public Boolean getInitialSync() {
        return mInitialSync;
    }

    public String getLanguageFluenzId() {
        return mLanguageFluenzId;
    }

    public String getLanguageId() {
        return mLanguageId;
    }

    public String getLanguageTitle() {
        return mLanguageTitle;
    }

    public String getLevelFluenzId() {
        return mLevelFluenzId;
    }

    public String getLevelId() {
        return mLevelId;
    }

    public String getLevelTitle() {
        return mLevelTitle;
    }

    public String getLevelZipUrl() {
        return mLevelZipUrl;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getSessionTitle() {
        return mSessionTitle;
    }

    public ArrayList<Language> getUserLanguages() {
        return mUserLanguages;
    }

    public boolean isSyncRequired(Context context) {
        // The Boolean is unboxed here, so mInitialSync must be non-null.
        if (mInitialSync) {
            return true;
        } else {
            User user = Preferences.getInstance(context).getUserInfo();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(user.getLastVerification());
            // The sync is due 24 hours after the last verification. A check at 10:00 makes it due
            // at 10:00 next day: 09:59 gives false and 10:00 gives true because of >=.
            calendar.add(Calendar.HOUR, 24);
            Date lastVerification = calendar.getTime();

            Date currentDate = Calendar.getInstance().getTime();

            DLog.d("DEBUG", "Check SSO - current time: " + currentDate.getTime() + " update time: " + lastVerification.getTime());
            return (currentDate.getTime() >= lastVerification.getTime());
        }
    }

    public boolean isValidSession() {
        return mValidSession;
    }

    /**
     * Loads the user session data
     */
    public void loadUserSessionData(Context context) {
        // Replaces the language list without notifying observers, unlike updateUserSessionData.
        mUserLanguages = retrieveLanguagesLevelsBookmarkList(context);
        User user = Preferences.getInstance(context).getUserInfo();
        // Validity depends only on whether the stored user's token is non-null.
        mValidSession = (user.getToken() != null);
    }


    public void setDrillId(String drillId) {
        mDrillId = drillId;
        // Each setter also forwards its value to Report, except setInitialSync and setLevelZipUrl.
        Report.setDrillId(drillId);
    }

    public void setDrillType(String drillType) {
        mDrillType = drillType;
        Report.setDrillType(drillType);
    }


    public void setInitialSync(Boolean initialSync) {
        mInitialSync = initialSync;
    }

    public void setLanguageFluenzId(String languageFluenzId) {
        mLanguageFluenzId = languageFluenzId;
        Report.setLanguageFluenzId(languageFluenzId);
    }

    public void setLanguageId(String languageId) {
        mLanguageId = languageId;
        Report.setLanguageId(languageId);
    }

    public void setLanguageTitle(String languageTitle) {
        mLanguageTitle = languageTitle;
        Report.setLanguageName(languageTitle);
    }

    public void setLevelFluenzId(String levelFluenzId) {
        mLevelFluenzId = levelFluenzId;
        Report.setFluenzLevelId(levelFluenzId);
    }

    public void setLevelId(String levelId) {
        mLevelId = levelId;
        Report.setLevelId(levelId);
    }

    public void setLevelTitle(String levelTitle) {
        mLevelTitle = levelTitle;
        Report.setLevelName(levelTitle);
    }

    public void setLevelZipUrl(String levelZipUrl) {
        mLevelZipUrl = levelZipUrl;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
        // The session id is reported through Report.setSessionNumber.
        Report.setSessionNumber(sessionId);
    }

    public void setSessionTitle(String sessionTitle) {
        mSessionTitle = sessionTitle;
        Report.setSessionName(sessionTitle);
    }

    /**
     * Takes the given list as is, replaces the validity flag, then notifies observers after
     * setChanged.
     */
    public void updateUserSessionData(ArrayList<Language> languageArrayList, boolean isValidSession) {
        mUserLanguages = languageArrayList;
        mValidSession = isValidSession;
        setChanged();
        notifyObservers();
    }

}
