/*
 * Maps the current row of an Android Cursor to domain objects, resolving each column by name with
 * getColumnIndex and reading it with the typed getter. Callers must position the cursor on a row
 * first; no method moves or closes it. The plain extractors read every column unconditionally. The
 * two extended bookmark extractors check each index for -1 and leave absent columns null, so they
 * accept joined rows with only some tables present. Stored long timestamps pass through
 * DroidUtil.getDateFromSQLDate, and flags are true only when the stored integer is exactly 1.
 */
package com.lansalio.fluenz.persistence;

import android.database.Cursor;

import com.lansalio.android.commons.DroidUtil;
import com.lansalio.fluenz.domain.Bookmark;
import com.lansalio.fluenz.domain.Glossary;
import com.lansalio.fluenz.domain.Help;
import com.lansalio.fluenz.domain.Language;
import com.lansalio.fluenz.domain.Level;
import com.lansalio.fluenz.domain.Session;
import com.lansalio.fluenz.parser.DrillConfigurationParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Stateless: every method is static and no fields are shared between calls.
 */
public class CursorUtil {
		
	/**
	 * Builds a Bookmark from the five bookmark_* columns only; language, level and session details
	 * stay unset.
	 */
	public static Bookmark extractBookmarkFromCursor(Cursor cursor) {
		int bookmarkIdColId = cursor.getColumnIndex("bookmark_id");
		int sessionIdColId = cursor.getColumnIndex("bookmark_session_id");
		int drillIdColId = cursor.getColumnIndex("bookmark_drill_id");
		int drillTypeColId = cursor.getColumnIndex("bookmark_drill_type");
		int timestampColId = cursor.getColumnIndex("bookmark_timestamp");
					
		// getLong returns a primitive, so the boxed id is never null here, unlike in
		// extractExtendedBookmarkInfoFromCursor.
		Long id = cursor.getLong(bookmarkIdColId);
		String sessionId = cursor.getString(sessionIdColId);
		String drillId = cursor.getString(drillIdColId);
		String drillType = cursor.getString(drillTypeColId);
		// Timestamps are stored as longs and converted to a Date by DroidUtil.
		Date timestamp = DroidUtil.getDateFromSQLDate(cursor.getLong(
				timestampColId));
		
		Bookmark bookmark = new Bookmark(id, sessionId, drillId, drillType, timestamp);
		
		return bookmark;
	}
	
	/**
	 * Parses the level's drill configuration JSON into an insertion-ordered map keyed by the JSON
	 * object's keys, so iteration follows the key order of the JSON.
	 */
	public static LinkedHashMap<String, DrillConfigurationParser> extractDrillConfigurationsDataFromCursor(
			Cursor cursor) {
		int configurationJSONColId = cursor.getColumnIndex("level_drill_configuration_json");
		
		String configurationJSON = cursor.getString(configurationJSONColId);
		// A new Gson is created per call. The TypeToken subclass carries the full generic map
		// type, which a plain LinkedHashMap.class would lose, leaving values without the
		// DrillConfigurationParser type.
		Gson gson = new Gson();
		
		// Gson returns null for a null or empty JSON string, in which case an empty map is used.
		LinkedHashMap<String, DrillConfigurationParser> tempDrillConfigurations = gson.fromJson(configurationJSON, (new TypeToken<LinkedHashMap<String, DrillConfigurationParser>>() {}).getType());
		if (tempDrillConfigurations == null) {
			tempDrillConfigurations = new LinkedHashMap<String, DrillConfigurationParser>();
		}
		
		// The "H2" entry is always dropped before returning; remove does nothing when the key is
		// absent, including for the empty map.
		tempDrillConfigurations.remove("H2");
				
		return tempDrillConfigurations;
	}
	
	/**
	 * Extract bookmark info from cursor including session, level, language, etc data.
	 * 
	 * @param cursor
	 * @return
	 */
	public static Bookmark extractExtendedBookmarkInfoFromCursor(Cursor cursor) {
		// Each index is -1 when the query did not select that column; the checks below turn such
		// columns into nulls instead of reading them.
		int bookmarkIdColId = cursor.getColumnIndex("bookmark_id");
		
		int languageIdColId = cursor.getColumnIndex("language_id");
		int languageFluenzIdColId = cursor.getColumnIndex("language_fluenz_id");
		int languageTitleColId = cursor.getColumnIndex("language_title");
		
		int levelIdColId = cursor.getColumnIndex("level_id");
		int levelFluenzIdColId = cursor.getColumnIndex("level_fluenz_id");
		int levelNumberColId = cursor.getColumnIndex("level_number");
		
		int sessionIdColId = cursor.getColumnIndex("bookmark_session_id");
		int sessionTitleColId = cursor.getColumnIndex("session_title");
		int sessionSequenceColId = cursor.getColumnIndex("session_sequence");
		
		int drillIdColId = cursor.getColumnIndex("bookmark_drill_id");
		int drillTypeColId = cursor.getColumnIndex("bookmark_drill_type");
		int timestampColId = cursor.getColumnIndex("bookmark_timestamp");
					
		Long id = null;
		String languageId = null;
		String languageFluenzId = null;
		String languageTitle = null;
		String levelId = null;
		String levelFluenzId = null;
		String levelNumber = null;
		String sessionId = null;
		String sessionTitle = null;
		String sessionSequence = null;
		String drillId = null;
		String drillType = null;	
		Date timestamp = null;
		
		// id decides whether any Bookmark is built. It is null only when bookmark_id is missing
		// from the cursor, because getLong returns a primitive.
		if(bookmarkIdColId >= 0) {
			id = cursor.getLong(bookmarkIdColId);
		}
		if(languageIdColId >= 0) {
			languageId = cursor.getString(languageIdColId);
		}
		if(languageFluenzIdColId >= 0) {
			languageFluenzId = cursor.getString(languageFluenzIdColId);
		}
		if(languageTitleColId >= 0) {
			languageTitle = cursor.getString(languageTitleColId);
		}
		if(levelIdColId >= 0) {
			levelId = cursor.getString(levelIdColId);
		}
		if(levelFluenzIdColId >= 0) {
			levelFluenzId = cursor.getString(levelFluenzIdColId);
		}
		if(levelNumberColId >= 0) {
			levelNumber = cursor.getString(levelNumberColId);
		}
		if(sessionIdColId >= 0) {
			sessionId = cursor.getString(sessionIdColId);
		}
		if(sessionTitleColId >= 0) {
			sessionTitle = cursor.getString(sessionTitleColId);
		}
		if(sessionSequenceColId >= 0) {
			sessionSequence = cursor.getString(sessionSequenceColId);
		}
		if(drillIdColId >= 0) {
			drillId = cursor.getString(drillIdColId);
		}
		if(drillTypeColId >= 0) {
			drillType = cursor.getString(drillTypeColId);
		}
		if(timestampColId >= 0) {
			timestamp = DroidUtil.getDateFromSQLDate(cursor.getLong(
					timestampColId));
		}
		
		// Without a bookmark_id column this method returns null, so callers must check the result.
		Bookmark bookmark = null;		
		if(id != null) {
			// The constructor takes only id, session, drill, type and timestamp. The joined
			// language, level and session data go through setters, with level_number stored as the
			// level name and session_sequence as the session number.
			bookmark = new Bookmark(id, sessionId, drillId, drillType, timestamp);
			
			bookmark.setLanguageId(languageId);
			bookmark.setLanguageFluenzId(languageFluenzId);
			bookmark.setLanguageName(languageTitle);
			
			bookmark.setLevelId(levelId);
			bookmark.setLevelFluenzId(levelFluenzId);
			bookmark.setLevelName(levelNumber);
			
			bookmark.setSessionName(sessionTitle);
			bookmark.setSessionNumber(sessionSequence);
		}
		
		return bookmark;
	}

	/**
	 * Builds a Bookmark describing a session rather than a stored bookmark. It has no id, drill,
	 * type or timestamp, and its session id slot holds session_fluenz_id instead of
	 * bookmark_session_id.
	 */
	public static Bookmark extractExtendedSessionBookmarkInfoFromCursor(Cursor cursor) {		
		int languageIdColId = cursor.getColumnIndex("language_id");
		int languageFluenzIdColId = cursor.getColumnIndex("language_fluenz_id");
		int languageTitleColId = cursor.getColumnIndex("language_title");
		
		int levelIdColId = cursor.getColumnIndex("level_id");
		int levelFluenzIdColId = cursor.getColumnIndex("level_fluenz_id");
		int levelNumberColId = cursor.getColumnIndex("level_number");
		
		int sessionFluenzIdColId = cursor.getColumnIndex("session_fluenz_id");
		int sessionTitleColId = cursor.getColumnIndex("session_title");
		int sessionSequenceColId = cursor.getColumnIndex("session_sequence");
					
		String languageId = null;
		String languageFluenzId = null;
		String languageTitle = null;
		String levelId = null;
		String levelFluenzId = null;
		String levelNumber = null;
		String sessionFluenzId = null;
		String sessionTitle = null;
		String sessionSequence = null;
		
		if(languageIdColId >= 0) {
			languageId = cursor.getString(languageIdColId);
		}
		if(languageFluenzIdColId >= 0) {
			languageFluenzId = cursor.getString(languageFluenzIdColId);
		}
		if(languageTitleColId >= 0) {
			languageTitle = cursor.getString(languageTitleColId);
		}
		if(levelIdColId >= 0) {
			levelId = cursor.getString(levelIdColId);
		}
		if(levelFluenzIdColId >= 0) {
			levelFluenzId = cursor.getString(levelFluenzIdColId);
		}
		if(levelNumberColId >= 0) {
			levelNumber = cursor.getString(levelNumberColId);
		}
		if(sessionFluenzIdColId >= 0) {
			sessionFluenzId = cursor.getString(sessionFluenzIdColId);
		}
		if(sessionTitleColId >= 0) {
			sessionTitle = cursor.getString(sessionTitleColId);
		}
		if(sessionSequenceColId >= 0) {
			sessionSequence = cursor.getString(sessionSequenceColId);
		}
	
		// Unlike extractExtendedBookmarkInfoFromCursor, this never returns null; when no column
		// matches, the result is a Bookmark whose every passed-in value is null.
		Bookmark bookmark = new Bookmark(null, sessionFluenzId, null, null, null);
		bookmark.setLanguageId(languageId);
		bookmark.setLanguageFluenzId(languageFluenzId);
		bookmark.setLanguageName(languageTitle);
		
		bookmark.setLevelId(levelId);
		bookmark.setLevelFluenzId(levelFluenzId);
		bookmark.setLevelName(levelNumber);
		
		bookmark.setSessionName(sessionTitle);
		bookmark.setSessionNumber(sessionSequence);
		
		return bookmark;
	}
	
	/**
	 * Glossary and help rows share one shape: an id, a level id, a JSON payload kept as an
	 * unparsed string, and a timestamp.
	 */
	public static Glossary extractGlossaryInfoFromCursor(Cursor cursor) {
		int glossaryIdColId = cursor.getColumnIndex("glossary_id");
		int levelIdColId = cursor.getColumnIndex("glossary_level_id");
		int glossaryJSONColId = cursor.getColumnIndex("glossary_json");
		int glossaryTimestampColId = cursor.getColumnIndex("glossary_timestamp");
					
		Long id = cursor.getLong(glossaryIdColId);
		Long levelId = cursor.getLong(levelIdColId);
		String json = cursor.getString(glossaryJSONColId);
		Date glossaryTimestamp = DroidUtil.getDateFromSQLDate(cursor.getLong(
				glossaryTimestampColId));
		
		Glossary glossary = new Glossary(id, levelId, json, glossaryTimestamp);
		
		return glossary;
	}

	/**
	 * Same column layout as the glossary row, read from the help_* columns; the JSON string is
	 * passed through unparsed.
	 */
	public static Help extractHelpInfoFromCursor(Cursor cursor) {
		int helpIdColId = cursor.getColumnIndex("help_id");
		int levelIdColId = cursor.getColumnIndex("help_level_id");
		int helpJSONColId = cursor.getColumnIndex("help_json");
		int helpTimestampColId = cursor.getColumnIndex("help_timestamp");
					
		Long id = cursor.getLong(helpIdColId);
		Long levelId = cursor.getLong(levelIdColId);
		String json = cursor.getString(helpJSONColId);
		Date helpTimestamp = DroidUtil.getDateFromSQLDate(cursor.getLong(
				helpTimestampColId));
		
		Help help = new Help(id, levelId, json, helpTimestamp);
		
		return help;
	}
	
	/**
	 * Reads the language columns into a Language, passing null as the constructor's third
	 * argument. active is true only for a stored 1, so 0 and 2 both read as inactive.
	 */
	public static Language extractLanguageInfoFromCursor(Cursor cursor) {
		int languageIdColId = cursor.getColumnIndex("language_id");
		int languageFluenzIdColId = cursor.getColumnIndex("language_fluenz_id");
		int languageTitleColId = cursor.getColumnIndex("language_title");
		int languageActiveColId = cursor.getColumnIndex("language_active");		
		
		Long languageId = cursor.getLong(languageIdColId);
		String languageFluenzId = cursor.getString(languageFluenzIdColId);
		String languageTitle = cursor.getString(languageTitleColId);
		boolean active = cursor.getInt(languageActiveColId) == 1;		
		
		Language language = new Language(languageId, languageFluenzId, null, languageTitle, active);
		
		return language;
	}
	
	/**
	 * Same pattern for levels: null as the third constructor argument, active only when
	 * level_active is 1, and level_zip passed as a raw string.
	 */
	public static Level extractLevelInfoFromCursor(Cursor cursor) {
		int levelIdColId = cursor.getColumnIndex("level_id");
		int levelFluenzIdColId = cursor.getColumnIndex("level_fluenz_id");
		int levelNumberColId = cursor.getColumnIndex("level_number");
		int levelActiveColId = cursor.getColumnIndex("level_active");
		int levelZipColId = cursor.getColumnIndex("level_zip");
		
		Long levelId = cursor.getLong(levelIdColId);
		String levelFluenzId = cursor.getString(levelFluenzIdColId);
		String levelNumber = cursor.getString(levelNumberColId);
		boolean active = cursor.getInt(levelActiveColId) == 1;
		String levelZip = cursor.getString(levelZipColId);

		Level level = new Level(levelId, levelFluenzId, null, levelNumber, active, levelZip);
				
		return level;
	}
	
	/**
	 * Ten session_* columns feed one Session. The level id is not a constructor parameter, so it
	 * is set afterwards with setLevelId.
	 */
	public static Session extractSessionInfoFromCursor(Cursor cursor) {
		int sessionIdColId = cursor.getColumnIndex("session_id");
		int sessionFluenzIdColId = cursor.getColumnIndex("session_fluenz_id");
		int sessionTitleColId = cursor.getColumnIndex("session_title");
		int sessionSequenceColId = cursor.getColumnIndex("session_sequence");		
		int sessionContentColId = cursor.getColumnIndex("session_content");
		int sessionZipColId = cursor.getColumnIndex("session_zip");
		int sessionLevelIdColId = cursor.getColumnIndex("session_level_id");
		int sessionVersionColId = cursor.getColumnIndex("session_version");
		int sessionTrialVersionColId = cursor.getColumnIndex("session_downloadable_trial");
		int sessionTrialColId = cursor.getColumnIndex("session_trial");
		
		Long sessionId = cursor.getLong(sessionIdColId);
		String sessionFluenzId = cursor.getString(sessionFluenzIdColId);
		String sessionTitle = cursor.getString(sessionTitleColId);
		String sessionSequence = cursor.getString(sessionSequenceColId);
		String sessionContent = cursor.getString(sessionContentColId);
		String sessionZip = cursor.getString(sessionZipColId);
		Long levelId = cursor.getLong(sessionLevelIdColId);
		String sessionVersion = cursor.getString(sessionVersionColId);
		// Note the pairing: session_trial becomes sessionTrial and session_downloadable_trial
		// becomes sessionTrialVersion, and the constructor takes them in that order after the zip.
		boolean sessionTrial = cursor.getInt(sessionTrialColId) == 1;
		boolean sessionTrialVersion = cursor.getInt(sessionTrialVersionColId) == 1;

		// The argument order differs from the order the columns are read in: version comes before
		// content and zip.
		Session session = new Session(sessionId, sessionFluenzId, sessionTitle,
				sessionSequence, sessionVersion, sessionContent, sessionZip, sessionTrial, sessionTrialVersion);
		session.setLevelId(levelId);
		
		return session;
	}
}
