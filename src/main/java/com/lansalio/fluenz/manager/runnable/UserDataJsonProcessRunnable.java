/*
 * Parses a server JSON reply about the user with Gson and reports the outcome to a task object
 * through numeric process states. Server error codes become the states INVALID_DATA,
 * MAX_TOKEN_REACHED, MAINTENANCE or FAILED, and a required app version above the installed one
 * becomes APP_VERSION_OUTDATED. On a successful login, session invalidation or single sign-on, the
 * user is updated in preferences and the stored content is replaced: storeMainJson builds one
 * ContentProvider batch that deletes six tables and then inserts languages, their levels, and each
 * level's bookmark and sessions, linked by back references. Logout instead clears preferences and
 * the same tables directly. The task supplies the JSON, context, user and process kind, and may
 * interrupt the thread it receives through setProcessThread.
 */
package com.lansalio.fluenz.manager.runnable;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.RemoteException;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.BookmarkMonitor;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LastActivityHandoffMonitor;
import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.interfaces.LastActivity;
import com.lansalio.fluenz.parser.AudioTrackParser;
import com.lansalio.fluenz.parser.BookmarkParser;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.lansalio.fluenz.parser.LanguageParser;
import com.lansalio.fluenz.parser.LevelParser;
import com.lansalio.fluenz.parser.SessionParser;
import com.lansalio.fluenz.parser.UserParser;
import com.lansalio.fluenz.persistence.DatabaseContract;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.BookmarkQueries;
import com.lansalio.fluenz.persistence.queries.GlossaryQueries;
import com.lansalio.fluenz.persistence.queries.HelpQueries;
import com.lansalio.fluenz.persistence.queries.LanguageQueries;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.lansalio.fluenz.persistence.queries.SessionQueries;
import com.lansalio.fluenz.persistence.tracker.SalesTracker;
import com.lansalio.fluenz.protocol.FluenzServiceManager;
import com.lansalio.fluenz.protocol.FluenzSyncManager;
import com.lansalio.fluenz.util.LastBookmarkFinder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class UserDataJsonProcessRunnable implements Runnable {
	private static final String LOG_TAG = UserDataJsonProcessRunnable.class.getSimpleName();

	/**
	 * Server error codes, compared case-insensitively with the parsed error code; "-50" leads to
	 * PROCESS_STATE_MAINTENANCE.
	 */
	private static final String JSON_LOGIN_INVALID_DATA = "-30";
	private static final String JSON_LOGIN_MAX_TOKEN_REACHED = "-60";
	private static final String JSON_LOGIN_MAX_TOKEN_REACHED_TIME_FRAME = "-70";
	private static final String JSON_LOGIN_FLUENZ_ERROR = "-50";

	// States
	public static final int PROCESS_STATE_FAILED = -1;
	public static final int PROCESS_STATE_STARTED = 0;
	public static final int PROCESS_STATE_INVALID_DATA = -2;
	public static final int PROCESS_STATE_MAX_TOKEN_REACHED = -3;
	public static final int PROCESS_STATE_APP_VERSION_OUTDATED = -4;

	/**
	 * COMPLETED is the only positive state and STARTED is zero; every negative value marks a
	 * failure kind.
	 */
	public static final int PROCESS_STATE_COMPLETED = 1;
	public static final int PROCESS_STATE_MAINTENANCE = -50;

	// Interface that defines the callback methods this runnable uses
	public interface TaskJsonProcessMethods {
		Context getContext();

		String getJson();

		/**
		 * Sets the Thread that this instance of Runnable is running on.
		 * @param currentThread the current Thread
		 */
		void setProcessThread(Thread currentThread);

		/**
		 * Defines the actions for each state of the task.
		 *
		 * @param state The state being handled.
		 */
		void handleProcessState(int state);

		/**
		 * Check if process should be cancelled
		 *
		 * @return boolean cancel the process
		 */
		boolean isCancelled();

		User getUser();

		boolean isLoginProcess();

		boolean isSingleSignOnProcess();

		boolean isInvalidateSessionsProcess();

		void setErrorMessage(String message);

		void setErrorTitle(String title);

		boolean isLogoutProcess();
	}

	/**
	 * Source of every input and sink of every state; run() calls it both before and after its
	 * work.
	 */
	private final TaskJsonProcessMethods mMainDataTask;

	public UserDataJsonProcessRunnable(TaskJsonProcessMethods mainDataTask) {
		mMainDataTask = mainDataTask;
	}

	@Override
	public void run() {
		// The JSON is read before the cancel check, but it is only used after that check passes.
		String userJsonData = mMainDataTask.getJson();

		try {
			// A task cancelled before start gets FAILED, and the finally block still clears the
			// process thread.
			if (mMainDataTask.isCancelled()) {
				mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
				return;
			}

			// Once the thread is published the task can interrupt it; Thread.interrupted() tests
			// and clears the flag, and the early return reports no state at all.
			mMainDataTask.setProcessThread(Thread.currentThread());
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			if (Thread.interrupted())
				return;

			mMainDataTask.handleProcessState(PROCESS_STATE_STARTED);
			User user = mMainDataTask.getUser();
			Context context = mMainDataTask.getContext();

			// Null, empty or whitespace-only JSON skips parsing and ends as FAILED.
			if (userJsonData != null && userJsonData.trim().length() > 0) {
				DLog.logMemoryUsage(context, "processingUserJsonData");
				
				// Malformed JSON makes Gson throw, which the catch below turns into FAILED.
				UserParser userParser = new Gson().fromJson(userJsonData, UserParser.class);
				DLog.d("TRACK", "error logout: " + userParser.getError());
				// An error code other than the handled ones is reported to the task as failed.
				if (userParser.getError() != null) {
					// A null error code throws at the comparison below and also ends as FAILED.
					String errorCode = userParser.getErrorCode();
					DLog.d("TRACK", "error logout code: " + userParser.getErrorCode());
					// During logout, code -30 still clears local data and reports COMPLETED;
					// otherwise the server message is passed on as INVALID_DATA.
					if (errorCode.compareToIgnoreCase(JSON_LOGIN_INVALID_DATA) == 0) {
						if (mMainDataTask.isLogoutProcess()) {
							processLogout(context);
							mMainDataTask.handleProcessState(PROCESS_STATE_COMPLETED);
						} else {
							String errorMessage = userParser.getErrorMessage();
							mMainDataTask.setErrorMessage(errorMessage);
							mMainDataTask.handleProcessState(PROCESS_STATE_INVALID_DATA);
						}

					} else if (errorCode.compareToIgnoreCase(JSON_LOGIN_MAX_TOKEN_REACHED) == 0
							|| errorCode.compareToIgnoreCase(JSON_LOGIN_MAX_TOKEN_REACHED_TIME_FRAME) == 0) {
						// For both max-token codes the server's error message becomes the title
						// and its message the body.
						String errorMessage = userParser.getErrorMessage();
						String message = userParser.getMessage();
						mMainDataTask.setErrorTitle(errorMessage);
						mMainDataTask.setErrorMessage(message);
						mMainDataTask.handleProcessState(PROCESS_STATE_MAX_TOKEN_REACHED);
					} else if (errorCode.compareToIgnoreCase(JSON_LOGIN_FLUENZ_ERROR) == 0) {
						DLog.d("TRACK", "error logout proccesing");
						// Same title and body mapping as the max-token case, but reported as
						// MAINTENANCE.
						String errorMessage = userParser.getErrorMessage();
						String message = userParser.getMessage();
						mMainDataTask.setErrorTitle(errorMessage);
						mMainDataTask.setErrorMessage(message);
						mMainDataTask.handleProcessState(PROCESS_STATE_MAINTENANCE);
					} else {
						mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
					}
				} else if (isLocalVersionCodeOutdated(context, userParser)) {
					mMainDataTask.handleProcessState(PROCESS_STATE_APP_VERSION_OUTDATED);
				} else {
					// Login and session invalidation share this path, which writes the user to
					// preferences before storing the content, so a failed batch leaves the updated
					// user in place while FAILED is reported.
					if (mMainDataTask.isLoginProcess() || mMainDataTask.isInvalidateSessionsProcess()) {
						Preferences preferences = Preferences.getInstance(context);

						user.setId(userParser.getId());
						user.setToken(userParser.getToken());
						user.setName(userParser.getName());
						// Records the current time as the moment the user was last verified.
						user.setLastVerification(new Date());
						user.setUserCondition(userParser.getOrigin(), userParser.getMobileIaps(), userParser.getLanguages());

						preferences.updateUserInfo(user);

						storeMainJson(context, userParser);

						// Runs only after storeMainJson returns, so a failed batch skips it.
						UserSessionData.getInstance().loadUserSessionData(context);

						// Only development builds reset the sync and service managers.
						if (DApplication.isDevelopmentBuild()) {
							FluenzSyncManager.reset();
							FluenzServiceManager.reset();
						}

					} else if (mMainDataTask.isSingleSignOnProcess()) {
						// Single sign-on stores the content before writing the user to
						// preferences, the reverse of the login order.
						DLog.d("DEBUG", "processing SSO");
						Preferences preferences = Preferences.getInstance(context);

						user.setId(userParser.getId());
						user.setToken(userParser.getToken());
						user.setName(userParser.getName());

						DLog.d("DEBUG", "Updating SSO data: " + userParser.getOrigin());

						user.setLastVerification(new Date());
						user.setUserCondition(userParser.getOrigin(), userParser.getMobileIaps(), userParser.getLanguages());

						storeMainJson(context, userParser);

						preferences.updateUserInfo(user);

						// Populate UserSessionData
						UserSessionData.getInstance().loadUserSessionData(context);

						// Only the single sign-on path sets the bookmark monitor idle.
						BookmarkMonitor.getInstance().setIdle();

					} else if (mMainDataTask.isLogoutProcess()) {
						// A logout without a server error clears everything exactly like the -30
						// logout case.
						processLogout(context);
					}

					// Also reached when no process flag is set, in which case nothing is stored
					// but COMPLETED is still reported.
					mMainDataTask.handleProcessState(PROCESS_STATE_COMPLETED);
				}
			} else {
				mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
			}
		} catch (Exception e) {
			// In case of some error we log it but we let the process continues
			mMainDataTask.handleProcessState(PROCESS_STATE_FAILED);
			DLog.e(LOG_TAG, "Fail to process the json", e);
			FirebaseCrashlytics.getInstance().log("Error processing the User Data Json");
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			// The finally block also runs on the early cancel and interrupt returns.
			DLog.logMemoryUsage(mMainDataTask.getContext(), "userJsonDataProcessingCompleted");
			/*
			 * Restores the thread identifier to its value at the start of run()
			 */
			mMainDataTask.setProcessThread(null);
			/* Clears the Thread's interrupt flag */
			Thread.interrupted();
		}
	}

	/**
	 * Builds the six delete operations first and appends the inserts after them, so old rows are
	 * removed before new ones go in within the same applyBatch call.
	 */
	private void storeMainJson(Context context, UserParser userParser) {

		ArrayList<ContentProviderOperation> operationsList = getClearDatabaseInformationOps(context);
		Preferences preferences = Preferences.getInstance(DApplication.getInstance());
		// The promotion config is written before the batch runs, so it is kept even if the batch
		// fails.
		preferences.setPromotionConfig(userParser.getPromotion());
		
		addStoreLanguagesOperations(operationsList, userParser.getId(), userParser.getLanguages());

		// A failed batch is rethrown, so the run reports failure instead of completion.
		try {
			context.getContentResolver().applyBatch("com.lansalio.fluenz.provider", operationsList);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes the same six tables as getClearDatabaseInformationOps, but immediately through each
	 * query helper instead of as a batch; used by logout.
	 */
	private void clearDatabaseInformation(Context context) {
		// Delete Languages
		LanguageQueries.deleteLanguages(context);

		// Delete Levels
		LevelQueries.deleteLevels(context);

		// Delete Sessions
		SessionQueries.deleteSessions(context);

		// Delete Bookmarks
		BookmarkQueries.deleteBookmarks(context);

		// Delete Glossaries
		GlossaryQueries.deleteGlossaries(context);
		
		// Delete helps
		HelpQueries.deleteHelps(context);
	}

	/**
	 * These six deletes take batch indices 0 to 5, so the first inserted language lands at index
	 * 6.
	 */
	private ArrayList<ContentProviderOperation> getClearDatabaseInformationOps(Context context) {
		ArrayList<ContentProviderOperation> deleteCPO = new ArrayList<ContentProviderOperation>();

		// Delete Languages
		deleteCPO.add(LanguageQueries.getDeleteLanguagesOp());

		// Delete Levels
		deleteCPO.add(LevelQueries.getDeleteLevelsOp());

		// Delete Sessions
		deleteCPO.add(SessionQueries.getDeleteSessionsOp());

		// Delete Bookmarks
		deleteCPO.add(BookmarkQueries.getDeleteBookmarksOp());

		// Delete Glossaries
		deleteCPO.add(GlossaryQueries.getDeleteGlossariesOp());

		// Delete helps
		deleteCPO.add(HelpQueries.getDeleteHelpsOp());
		
		return deleteCPO;
	}

	/**
	 * Must be called right after a language insert is appended, because that operation's index is
	 * taken as the back-reference target for every level.
	 */
	private LastActivity addStoreLevelsOperations(ArrayList<ContentProviderOperation> operationsList, Integer userId,
			ArrayList<LevelParser> levels) {
		// Example: with six deletes and the first language at index 6, languageTag is 6, and each
		// level's level_language_id receives the id from that insert's result.
		int languageTag = operationsList.size() - 1;

		Preferences preferences = Preferences.getInstance(DApplication.getInstance());
		LastBookmarkFinder lastBookmarkFinder = new LastBookmarkFinder();

		for (LevelParser levelParser : levels) {
			
			// Audio zip URLs go to preferences keyed by level id and track type code, outside the
			// batch.
			if( levelParser.getAudios() != null ) {
				ArrayList<AudioTrackParser> audioParserList = levelParser.getAudios();
				
				for( AudioTrackParser audio : audioParserList ) {
					preferences.setAudioZipUrl(levelParser.getId(), audio.getTypeCode() , audio.getUrl());
				}
			}
			
			// Drop the "H2" drill configuration and store "H" as "H1"
			LinkedHashMap<String, DrillConfigurationParser> drillConfigs = levelParser.getDesignConfiguration().getDrillConfigurationParsers();
			// Example: keys {A, H, B} become {A, H1, B}; {H, H1, B} drops H; any H2 key is always
			// removed.
			if (drillConfigs.containsKey("H2")) {
				drillConfigs.remove("H2");
			}

			if (drillConfigs.containsKey("H") && drillConfigs.containsKey("H1")) {
				drillConfigs.remove("H");
			} else if (drillConfigs.containsKey("H")) {
				// The map is rebuilt instead of renamed in place so H1 keeps H's position in the
				// LinkedHashMap order.
				LinkedHashMap<String, DrillConfigurationParser> newDrillConfigs = new LinkedHashMap<String, DrillConfigurationParser>(drillConfigs.size());
				Iterator<String> it = drillConfigs.keySet().iterator();

				while (it.hasNext()) {
					String key = it.next();
					if (key.compareToIgnoreCase("H") != 0) {
						newDrillConfigs.put(key, drillConfigs.get(key));
					} else {
						newDrillConfigs.put("H1", drillConfigs.get(key));
					}
				}
				levelParser.getDesignConfiguration().setDrillConfigurationParsers(newDrillConfigs);
			}
			
			// Called after the drill keys are normalized, so the tracker sees H1 rather than H or
			// H2.
			SalesTracker.getInstance().processLevel(userId.toString(), levelParser);

			operationsList.add(ContentProviderOperation.newInsert(DatabaseContract.LevelContract.info.URI)
					.withValues(levelParser.getContentValues(null))
					.withValueBackReference("level_language_id", languageTag).build());

			// Example: with language at 6 and this level at 7, its bookmark goes to 8 and its
			// sessions from 9 on, and the next level follows them.
			int levelTag = operationsList.size() - 1;
			
			DLog.d("TAG", "setLAstbookmark: " + levelParser.getBookmark());
			// Each level's bookmark is passed to the finder, whose chosen result is returned to
			// the language loop.
			lastBookmarkFinder.add(levelParser.getBookmark());

			addStoreBookmarkOperation(operationsList, levelParser.getBookmark(), levelTag);

			// Prepare the operations to add the sessions into the list
			addStoreSessionsOperation(operationsList, levelParser.getSessions(), levelTag);
		}

		return lastBookmarkFinder.getLastBookmark();
	}

	/**
	 * Adds nothing for a null bookmark or a null drill type; H is renamed to H1 on the parser
	 * itself, and H2 bookmarks are skipped, matching the drill configuration rules.
	 */
	private void addStoreBookmarkOperation(ArrayList<ContentProviderOperation> operationsList, BookmarkParser bookmark,
			int levelTag) {

		if (bookmark != null) {
			if (bookmark.getDrillType() != null && bookmark.getDrillType().compareToIgnoreCase("H") == 0) {
				bookmark.setDrillType("H1");
			}
			if (bookmark.getDrillType() != null && bookmark.getDrillType().compareToIgnoreCase("H2") != 0) {
				operationsList.add(ContentProviderOperation.newInsert(DatabaseContract.BookmarkContract.info.URI)
						.withValues(bookmark.getContentValues(null))
						.withValueBackReference("bookmark_level_id", levelTag).build());
			}
		}
	}

	private void addStoreSessionsOperation(ArrayList<ContentProviderOperation> operationsList,
			ArrayList<SessionParser> sessions, int levelTag) {

		// A null sessions list throws here, which run reports as FAILED.
		for (SessionParser sessionParser : sessions) {
			operationsList.add(ContentProviderOperation.newInsert(DatabaseContract.SessionContract.info.URI)
					.withValues(sessionParser.getContentValues(null))
					.withValueBackReference("session_level_id", levelTag).build());
		}
	}

	private void addStoreLanguagesOperations(ArrayList<ContentProviderOperation> operationsList, Integer userId,
			ArrayList<LanguageParser> languageParsersList) {
		
		// Collects one chosen bookmark per language so a single one can be handed to
		// LastActivityHandoffMonitor.
		LastBookmarkFinder lastBookmarkFinder = new LastBookmarkFinder();
		
		// Stays true for an empty language list, which therefore turns trial mode on.
		boolean allLanguagesAreInactiveFlag = true;
				
		// Loop languages
		for (LanguageParser languageParser : languageParsersList) {

			if (languageParser.isActive())
				allLanguagesAreInactiveFlag = false;

			// Prepare the operations to insert into languages table
			operationsList.add(ContentProviderOperation.newInsert(DatabaseContract.LanguageContract.info.URI)
					.withValues(languageParser.getContentValues()).build());

			// Prepare the operations to store the levels list
			LastActivity lastBookmarkLevel = addStoreLevelsOperations(operationsList, userId, languageParser.getLevels());
			// Each language insert is followed directly by all of its level operations, which
			// keeps the back-reference indices correct.
			lastBookmarkFinder.add(lastBookmarkLevel);
		}

		// Both settings are written before the batch is applied, so they stay even if applyBatch
		// fails.
		LastActivityHandoffMonitor.getInstance().setLastBookmark(lastBookmarkFinder.getLastBookmark());
		Preferences.getInstance(DApplication.getInstance()).setTrialUserMode(allLanguagesAreInactiveFlag);
	}

	/**
	 * Clears user and all other preferences, then the six tables, then the in-memory session data.
	 */
	private void processLogout(Context context) {
		Preferences preferences = Preferences.getInstance(context);

		preferences.deleteUserInfo();

		preferences.deleteAllInfo();

		clearDatabaseInformation(context);

		UserSessionData.getInstance().clearUserSessionData();
	}

	/**
	 * Example: installed code 40 and required 42 gives true; a null required code gives false.
	 */
	private boolean isLocalVersionCodeOutdated(Context context, UserParser userParser) throws PackageManager.NameNotFoundException {

		boolean result = false;
		try {
			Integer requiredVersionCode = userParser.getVersionCode();
			int localVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

			if (requiredVersionCode != null && localVersionCode < requiredVersionCode)
				result = true;
		} catch (NumberFormatException nfe) {
			// A NumberFormatException is logged and reported, and the version is then treated as
			// not outdated.
			DLog.e(LOG_TAG, "An error occurred trying to check the version of the app" + nfe);
			FirebaseCrashlytics.getInstance().log("An error occurred trying to check the version of the app");
			FirebaseCrashlytics.getInstance().recordException(nfe);
		}

		return result;
	}
}
