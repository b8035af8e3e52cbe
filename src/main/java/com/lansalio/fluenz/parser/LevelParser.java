/*
 * Holds one level as Gson reads it from JSON, keyed by the @SerializedName names, and flattens its
 * scalar fields into a ContentValues row through getContentValues. The audio tracks, bookmark and
 * sessions are only carried through getters and setters. From designConfiguration the row takes
 * just the background rotation and the drill configuration, with the drill list stored as a JSON
 * string.
 */
package com.lansalio.fluenz.parser;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LevelParser {

	@SerializedName("active")
	private boolean active;

	/**
	 * Not part of the row built by getContentValues; it is only reachable through getAudios and
	 * setAudios.
	 */
	@SerializedName("audios")
	private ArrayList<AudioTrackParser> audios;

	@SerializedName("bookmark")
	private BookmarkParser bookmark;

	@SerializedName("designConfiguration")
	private DesignConfigurationParser designConfiguration;

	@SerializedName("id")
	private String id;

	@SerializedName("number")
	private String number;

	@SerializedName("sessions")
	private ArrayList<SessionParser> sessions;

	@SerializedName("title")
	private String title;

	@SerializedName("zip")
	private String zip;

	public ArrayList<AudioTrackParser> getAudios() {
		return audios;
	}

	public BookmarkParser getBookmark() {
		return bookmark;
	}

	/**
	 * Builds the level row with fixed column keys. designConfiguration is read without a null
	 * check, so it must be set before this call, while languageLevelId may be null.
	 */
	public ContentValues getContentValues(Long languageLevelId) {
		ContentValues values = new ContentValues();

		values.put("level_fluenz_id", this.id);
		values.put("level_title", this.title);
		values.put("level_number", this.number);
		// Stored as an integer flag: true becomes 1 and false becomes 0.
		values.put("level_active", this.active ? 1 : 0);
		values.put("level_background_pictures_rotation", designConfiguration.getBackgroundPicturesRotation());
		values.put("level_zip", this.zip);
		// With a null id the key is left out of the values entirely, so an insert falls back to
		// the column's default and an update leaves the stored value unchanged.
		if (languageLevelId != null) {
			values.put("level_language_id", languageLevelId);
		}
		// A new Gson instance turns the whole drill configuration list into one JSON string, so it
		// fits in a single text column.
		values.put("level_drill_configuration_json", new Gson().toJson(designConfiguration.getDrillConfigurationParsers()));


		return values;
	}

	public DesignConfigurationParser getDesignConfiguration() {
		return designConfiguration;
	}

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public ArrayList<SessionParser> getSessions() {
		return sessions;
	}

	public String getTitle() {
		return title;
	}

	public String getZip() {
		return zip;
	}

	/**
	 * Whether the user owns the level, as the server sent it; getContentValues stores the same
	 * flag.
	 */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAudios(ArrayList<AudioTrackParser> audios) {
		this.audios = audios;
	}

	public void setBookmark(BookmarkParser bookmark) {
		this.bookmark = bookmark;
	}

	public void setDesignConfiguration(DesignConfigurationParser designConfiguration) {
		this.designConfiguration = designConfiguration;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSessions(ArrayList<SessionParser> sessions) {
		this.sessions = sessions;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	@Override
	public String toString() {
		// Leaves out audios.
		return "LevelParser{" +
				"id='" + id + '\'' +
				", active=" + active +
				", title='" + title + '\'' +
				", number='" + number + '\'' +
				", bookmark=" + bookmark +
				", designConfiguration=" + designConfiguration +
				", zip=" + zip +
				", sessions=" + sessions +
				'}';
	}

}
