package com.lansalio.fluenz;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.domain.Bookmark;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.exception.UnexpectedException;
import com.lansalio.fluenz.interfaces.LoadingController;
import com.lansalio.fluenz.manager.GlossaryDataManager;
import com.lansalio.fluenz.manager.HelpDataManager;
import com.lansalio.fluenz.manager.SessionDrillsDataManager;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.LanguageParser;
import com.lansalio.fluenz.parser.LevelParser;
import com.lansalio.fluenz.parser.UserParser;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.CursorUtil;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.QueryData;
import com.lansalio.fluenz.persistence.queries.BookmarkQueries;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.lansalio.fluenz.util.JsonProcessResult;
import com.lansalio.fluenz.util.NetworkUtil;
import com.lansalio.fluenz.util.Report;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

/**
 * Loads everything a drill session needs and reports the outcome to the screen that asked for it.
 * Results arrive through callbacks, so the loading dialog is hidden from each outcome branch
 * rather than at the end of a method.
 */
public class SessionLoader {

    private static final String LOG_TAG = SessionLoader.class.getSimpleName();

    private LoadingController mLoadingController;
    /**
     * Held weakly so a pending load never keeps a finished screen alive; every use checks for null
     * and skips the dialog or toast when the screen is gone.
     */
    private WeakReference<Activity> mActivity;
    private SessionLoaderListener mListener;

    public interface SessionLoaderListener {
        void onLastActivityOpened();

        void onLogOut();
    }

    /**
     * Sets the required data for methods initialization
     *
     * @param activity        the possible parent activity (for alert dialog and loading views)
     * @param listener        the listener to perform callbacks outside the class (for performing logouts)
     * @param loadingListener the loader for performing callbacks outside the class (for loading views)
     */
    public SessionLoader(Activity activity, SessionLoaderListener listener, LoadingController loadingListener) {
        mActivity = new WeakReference<>(activity);
        mListener = listener;
        mLoadingController = loadingListener;
    }

    /**
     * Hides the loading dialogs through a callback
     */
    private void hideLoadingDialog() {
        if (mLoadingController != null) {
            mLoadingController.hideLoadingDialog();
        }
    }

    /**
     * Shows the connection problem toast
     */
    private void showConnectionProblemToast() {
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            String connectionProblemTitle = DApplication.getStringFrom(R.string.fluenz_connection_problem);
            String connectionProblemRest = DApplication.getStringFrom(R.string.fluenz_connection_check);
            ViewUtil.createInfoToast(parentActivity, connectionProblemTitle, connectionProblemRest).show();
        }
    }

    /**
     * Loads the drill configurations, help, glossary and session data of the given menu item
     *
     * @param user             the current user program information (of the current user)
     * @param menuBookmarkItem the information about the level, session and drill to load
     */
    public void loadFullSessionData(User user, MenuSubItem menuBookmarkItem) {

        if (mLoadingController != null) {
            mLoadingController.showLoadingDialog();
        }

        Report.fillKeysfrom(menuBookmarkItem);

        DApplication application = DApplication.getInstance();

        // Starts empty rather than null so the design step below can still look up keys when the
        // level has no stored configurations.
        LinkedHashMap<String,DrillConfigurationParser> drillConfigurations = new LinkedHashMap<>();


        //Filling drill CONFIG Menu info
        QueryData query = LevelQueries.getLevelDrillsConfiguration(Long.valueOf(menuBookmarkItem.getLevelId()));
        DLog.d("CHI", "Thread: " + Thread.currentThread().getId());
        Cursor cursor = query.executeQuery(application);
        // With no row the map stays empty and an exception is only recorded, not thrown, so help,
        // glossary and session loading still run.
        if (cursor != null) { // Obtain the drill configurations of the level
            if (cursor.moveToNext()) {
                // The extracted map is never null: a level with no stored configuration gives an
                // empty map, so the design loop below can still look up keys.
                drillConfigurations = CursorUtil.extractDrillConfigurationsDataFromCursor(cursor);
                if (drillConfigurations != null) {
                    FirebaseCrashlytics.getInstance().log("drillConf keys: " + drillConfigurations.keySet());
                }
                DLog.d("CHI", "loaded drill lvl_id: " + menuBookmarkItem.getLevelId() + ", " + menuBookmarkItem.getLanguageName() + " lvl " + menuBookmarkItem.getLevelName() + " - " + menuBookmarkItem.getDrillType());

            } else {
                Throwable e = new UnexpectedException("Bookmark Main Menu is null | id: " + menuBookmarkItem.getLevelId() + ", " + menuBookmarkItem.getLanguageName() + " lvl " + menuBookmarkItem.getLevelName() + " - " + menuBookmarkItem.getDrillType());
                FirebaseCrashlytics.getInstance().recordException(e);
                DLog.d("CHI", "NO NEXT: " + e.getMessage());
            }
            cursor.close();
        }

        //Design Background img URLs
        if (AssetFileSystem.existsAsset(application, user.getId() + File.separator + menuBookmarkItem.getLevelFluenzId(), "designConfiguration.json")) {
            String levelJsonFile = "";
            try {
                Charset UTF8 = Charset.forName("UTF-8");
                byte[] designJsonBytes = AssetFileSystem.getAssetBytes(application, user.getId() + File.separator + menuBookmarkItem.getLevelFluenzId(), "designConfiguration.json");
                levelJsonFile = new String(designJsonBytes, UTF8);
            } catch (Exception e) {
                DLog.e(LOG_TAG, "An error occurred trying to read the level json (" + menuBookmarkItem.getLevelFluenzId() + ") from the File System and turn it into a String: " + e);
                FirebaseCrashlytics.getInstance().log("An error occurred trying to read the level json (" + menuBookmarkItem.getLevelFluenzId() + ") from the File System and turn it into a String");
                FirebaseCrashlytics.getInstance().recordException(e);

            }
            // An empty string means the file could not be read; parsing is skipped and the drills
            // keep no background images.
            if (!levelJsonFile.isEmpty()) {
                UserParser userParser;
                LanguageParser languageParser;
                LevelParser levelParser;
                Gson gson = new Gson();

                userParser = gson.fromJson(levelJsonFile, UserParser.class);
                // Only the first language and the first level of the design file are read; an
                // empty list here throws.
                languageParser = userParser.getLanguages().get(0);
                levelParser = languageParser.getLevels().get(0);

                String message = "Download error: ";

                LinkedHashMap<String,DrillConfigurationParser> drillConfParsers = levelParser.getDesignConfiguration().getDrillConfigurationParsers();
                if (drillConfParsers != null) {
                    FirebaseCrashlytics.getInstance().log("drillConfigurationsLocalUrls keys: " + drillConfParsers.keySet());
                    // Design entries are merged onto the stored configurations by key; stored
                    // entries with no design entry keep their current backgrounds.
                    for (String key : drillConfParsers.keySet()) {
                        DLog.d(LOG_TAG, message + "key: " + key + " drill: " + drillConfigurations.get(key));
                        FirebaseCrashlytics.getInstance().log("Setting Thumbnail key: " + key + " drillConf null?: " + (drillConfigurations.get(key) == null));
                        // design entries without a stored drill configuration are skipped
                        if (drillConfigurations.get(key) == null) {
                            continue;
                        }
                        (drillConfigurations.get(key)).setBackgroundThumbnail((drillConfParsers.get(key)).getBackgroundThumbnail());
                        (drillConfigurations.get(key)).setBackgroundPicturesFiles((drillConfParsers.get(key)).getBackgroundPicturesFiles());
                    }

                }
            }
        }// End Design Background img URLs



        // Stored before help, glossary and session loading so drills opened from those callbacks
        // see the merged configurations.
        SessionDrillsData.getInstance().setDrillConfigurationsParser(drillConfigurations);

        // Help and glossary only react to logout or update results and never touch the loading
        // dialog; only the session callback closes it.
        loadSessionHelp(user, menuBookmarkItem.getLevelId(), menuBookmarkItem.getLevelFluenzId());
        loadSessionGlossary(user, menuBookmarkItem.getLevelId(), menuBookmarkItem.getLevelFluenzId());

        loadSessionData(user, menuBookmarkItem);

    }

    /**
     * Opens the first stored bookmark (if there is one) and loads its information in the session (to resume the drill)
     */
    public void loadLastBookmark() {
        QueryData query = BookmarkQueries.getBookmarksList();
        DApplication application = DApplication.getInstance();
        Cursor cursor = query.executeQuery(application);
        if (cursor != null) { // Obtain the first bookmark of the list
            // Only the first row is used, so which bookmark resumes depends on the order the
            // bookmarks query returns.
            if (cursor.moveToNext()) {
                Bookmark extendedBookmark = CursorUtil.extractExtendedBookmarkInfoFromCursor(cursor);
                if (extendedBookmark != null) {
                    // The empty names are placeholders; fillFrom supplies the real values from the
                    // bookmark.
                    MenuSubItem bookmarkItem = new MenuSubItem("", "");
                    bookmarkItem.fillFrom(extendedBookmark);
                    loadFullSessionData(Preferences.getInstance(application).getUserInfo(), bookmarkItem);

                }
            }
            cursor.close();
        }
    }

    public Activity getActivity() {
        return mActivity.get();
    }

    /**
     * Loads the session data of a specific level
     *
     * @param user             the user to that the session will be loaded
     * @param menuBookmarkItem the information of the level to be loaded
     */
    public void loadSessionData(User user, MenuSubItem menuBookmarkItem) {
        Command callback = new Command<JsonProcessResult>() {

            @Override
            public void execute(JsonProcessResult jsonProcessResult) {
                // Result codes: -5 asks for an app update, -1 hides the dialog only, 7 is success,
                // -3 means login failed, -50 means maintenance; any other code just hides the
                // dialog.
                switch (jsonProcessResult.getOperationResult()) {
                    case -5: {
                        hideLoadingDialog();
                        if (getActivity() != null) {
                            Dialog dialog = ViewUtil.createUpdateAlertDialog(getActivity());

                            //This dialog cannot be cancelled by the user
                            dialog.setCancelable(false);

                            dialog.show();
                        }
                        break;
                    }

                    case -1: {
                        hideLoadingDialog();
                        break;
                    }

                    // Session details are written to the shared session data before
                    // onLastActivityOpened, so the opened screen reads the new values. With no
                    // listener nothing is stored.
                    case 7: {
                        if (mListener != null) {
                            String sessionName = menuBookmarkItem.getSessionName();
                            // Adds the localized session word only once, e.g. "3" becomes "Session
                            // 3", while "Session 3" stays as it is.
                            if (!sessionName.contains(DApplication.getStringFrom(R.string.session_menu_session))) {
                                sessionName = DApplication.getStringFrom(R.string.session_menu_session) + " " + sessionName.trim();
                            }

                            UserSessionData.getInstance().setLanguageTitle(menuBookmarkItem.getLanguageName());
                            UserSessionData.getInstance().setLanguageFluenzId(menuBookmarkItem.getLanguageFluenzId());
                            UserSessionData.getInstance().setLevelTitle(menuBookmarkItem.getLevelName());
                            UserSessionData.getInstance().setLevelId(menuBookmarkItem.getLevelId());
                            UserSessionData.getInstance().setLevelFluenzId(menuBookmarkItem.getLevelFluenzId());
                            UserSessionData.getInstance().setSessionTitle(sessionName);
                            UserSessionData.getInstance().setSessionId(menuBookmarkItem.getSessionFluenzId());
                            UserSessionData.getInstance().setDrillId(menuBookmarkItem.getDrillId());
                            UserSessionData.getInstance().setDrillType(menuBookmarkItem.getDrillType());
                            mListener.onLastActivityOpened();
                        }
                        hideLoadingDialog();
                        break;
                    }

                    case -3: {
                        hideLoadingDialog();

                        if (getActivity() != null) {
                            ViewUtil.createInfoToast(getActivity(), DApplication.getStringFrom(R.string.login_failed), jsonProcessResult.getErrorMessage()).show();
                        }
                        // A rejected login ends the user's session through the listener; the toast
                        // shows the server's message first.
                        if (mListener != null) {
                            mListener.onLogOut();
                        }
                        break;
                    }

                    case -50: {
                        hideLoadingDialog();

                        Activity parentActivity = getActivity();
                        if (parentActivity != null) {
                            ViewUtil.createMaintenanceAlertDialog(parentActivity, null, jsonProcessResult.getErrorMessage()).show();
                        }

                        break;
                    }

                    default: {
                        hideLoadingDialog();
                        break;
                    }
                }
            }
        };

        // An offline load is still allowed when this session is already downloaded; otherwise the
        // dialog closes and a connection toast is shown.
        if (NetworkUtil.checkAvailableNetwork(DApplication.getInstance()) || SessionDrillsDataManager.getInstance().isSessionDownloaded(DApplication.getInstance(), user, menuBookmarkItem.getLevelFluenzId(), menuBookmarkItem.getSessionFluenzId(), menuBookmarkItem.getSessionNumber())) {
            SessionDrillsDataManager.getInstance().getSessionDrills(DApplication.getInstance(), user, menuBookmarkItem.getLevelFluenzId(), menuBookmarkItem.getSessionFluenzId(), menuBookmarkItem.getSessionNumber(), callback);
        } else {
            hideLoadingDialog();
            showConnectionProblemToast();
        }
    }

    /**
     * Loads the session glossary of a specific level
     *
     * @param user          the user to that the glossary will be loaded
     * @param levelId       the id of the level that will be loaded (to load its glossary)
     * @param levelFluenzId the id of the level that will be loaded (to load its glossary)
     */
    public void loadSessionGlossary(User user, String levelId, String levelFluenzId) {
        Command callback = new Command<JsonProcessResult>() {

            @Override
            public void execute(JsonProcessResult jsonProcessResult) {
                switch (jsonProcessResult.getOperationResult()) {
                    case -5: {
                        if (getActivity() != null) {
                            Dialog dialog = ViewUtil.createUpdateAlertDialog(getActivity());

                            //This dialog cannot be cancelled by the user
                            dialog.setCancelable(false);

                            dialog.show();
                        }
                        break;
                    }

                    case -3: {
                        if (getActivity() != null) {
                            ViewUtil.createInfoToast(getActivity(), DApplication.getStringFrom(R.string.login_failed), jsonProcessResult.getErrorMessage()).show();
                        }
                        if (mListener != null) {
                            mListener.onLogOut();
                        }
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        };
        GlossaryDataManager.getInstance().getGlossaryData(DApplication.getInstance(), user, levelId, levelFluenzId, callback);
    }

    /**
     * Loads the session help information of a specific level
     *
     * @param user          the user to that the session will be loaded
     * @param levelId       the id of the level that will be loaded (to load its information)
     * @param levelFluenzId the id of the level that will be loaded (to load its information)
     */
    public void loadSessionHelp(User user, String levelId, String levelFluenzId) {
        Command callback = new Command<JsonProcessResult>() {

            @Override
            public void execute(JsonProcessResult jsonProcessResult) {
                // Help results only matter on login failure; every other code, success included,
                // is ignored.
                if (jsonProcessResult.getOperationResult().intValue() == -3) {
                    if (getActivity() != null) {
                        ViewUtil.createInfoToast(getActivity(), DApplication.getStringFrom(R.string.login_failed), jsonProcessResult.getErrorMessage()).show();
                    }
                    if (mListener != null) {
                        mListener.onLogOut();
                    }
                }
            }
        };
        HelpDataManager.getInstance().getHelpData(DApplication.getInstance(), user, levelId, levelFluenzId, callback);
    }
}
