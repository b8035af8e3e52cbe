/*
 * Copies the current lesson position and user into Firebase Crashlytics custom keys so that crash
 * reports carry that context, and writes navigation breadcrumbs to the Crashlytics log.
 * fillKeysfrom fills thirteen keys from a MenuSubItem, and clear passes null to the same thirteen
 * setters. Each setter writes one key. recordUserId writes the user once per process, guarded by a
 * static flag.
 */
package com.lansalio.fluenz.util;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.persistence.Preferences;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Report {

    /**
     * Once true, recordUserId does nothing for the rest of the process; it is set only after an id
     * has been written.
     */
    private static boolean userRecorded = false;

    /**
     * Must name the same setters as fillKeysfrom, so a key added there should be added here too.
     */
    public static void clear() {
        setDrillId(null);
        setDrillType(null);
        setLanguageId(null);
        setLanguageFluenzId(null);
        setLanguageName(null);
        setLevelName(null);
        setLevelId(null);
        setFluenzLevelId(null);
        setSessionFluenzId(null);
        setSessionName(null);
        setSessionNumber(null);
        setSubmenuId(null);
        setSubmenuTitle(null);
    }

    public static void fillKeysfrom(MenuSubItem subItem) {
        // A null item returns early and leaves the previously set keys unchanged.
        if (subItem == null) {
            return;
        }

        setDrillId(subItem.getDrillId());
        setDrillType(subItem.getDrillType());
        setLanguageId(subItem.getLanguageId());
        setLanguageFluenzId(subItem.getLanguageFluenzId());
        setLanguageName(subItem.getLanguageName());
        setLevelName(subItem.getLevelName());
        setLevelId(subItem.getLevelId());
        // The item's level Fluenz id goes to the key fluenz_level_id; the getter and setter names
        // differ in word order.
        setFluenzLevelId(subItem.getLevelFluenzId());
        setSessionFluenzId(subItem.getSessionFluenzId());
        setSessionName(subItem.getSessionName());
        setSessionNumber(subItem.getSessionNumber());
        // The submenu keys come from the item's own id and title.
        setSubmenuId(subItem.getId());
        setSubmenuTitle(subItem.getTitle());
    }

    /**
     * Adds the message to the Crashlytics log, which is attached to the next report as a
     * breadcrumb.
     */
    public static void navigation(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void recordUserId() {
        if (userRecorded) {
            return;
        }

        Preferences preferences = Preferences.getInstance(DApplication.getInstance());

        // Without stored user info or an id it returns without setting the flag, so a call made
        // after login still records the user.
        if (preferences.getUserInfo() == null || preferences.getUserInfo().getId() == null) {
            return;
        }

        Integer userId = preferences.getUserInfo().getId();
        // The same id is written twice: as an integer custom key and as the Crashlytics user id
        // string.
        FirebaseCrashlytics.getInstance().setCustomKey("user_id", userId);
        FirebaseCrashlytics.getInstance().setUserId(userId.toString());
        userRecorded = true;
    }

    /**
     * Each setter overwrites whatever value its key held before.
     */
    public static void setDrillId(String drillId) {
        FirebaseCrashlytics.getInstance().setCustomKey("drill_id", drillId);
    }

    public static void setDrillType(String drillType) {
        FirebaseCrashlytics.getInstance().setCustomKey("drill_type", drillType);
    }

    public static void setFluenzLevelId(String levelFluenzId) {
        FirebaseCrashlytics.getInstance().setCustomKey("fluenz_level_id", levelFluenzId);
    }

    public static void setLanguageFluenzId(String languageFluenzId) {
        FirebaseCrashlytics.getInstance().setCustomKey("language_fluenz_id", languageFluenzId);
    }

    public static void setLanguageId(String languageId) {
        FirebaseCrashlytics.getInstance().setCustomKey("language_id", languageId);
    }

    public static void setLanguageName(String languageName) {
        FirebaseCrashlytics.getInstance().setCustomKey("language_name", languageName);
    }

    public static void setLevelId(String levelId) {
        FirebaseCrashlytics.getInstance().setCustomKey("level_id", levelId);
    }

    public static void setLevelName(String levelName) {
        FirebaseCrashlytics.getInstance().setCustomKey("level_name", levelName);
    }

    public static void setSessionFluenzId(String sessionFluenzId) {
        FirebaseCrashlytics.getInstance().setCustomKey("session_fluenz_id", sessionFluenzId);
    }

    public static void setSessionName(String sessionName) {
        FirebaseCrashlytics.getInstance().setCustomKey("session_name", sessionName);
    }

    public static void setSessionNumber(String sessionNumber) {
        FirebaseCrashlytics.getInstance().setCustomKey("session_number", sessionNumber);
    }

    public static void setSubmenuId(String submenuId) {
        FirebaseCrashlytics.getInstance().setCustomKey("submenu_id", submenuId);
    }

    public static void setSubmenuTitle(String submenuTitle) {
        FirebaseCrashlytics.getInstance().setCustomKey("submenu_title", submenuTitle);
    }

    public static void setUserToken(String value) {
        // Unlike the other setters, a null value is ignored here, so an earlier token stays in
        // place.
        if (value == null) {
            return;
        }

        FirebaseCrashlytics.getInstance().setCustomKey("user_token", value);
    }
}
