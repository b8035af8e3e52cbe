/*
 * Holds one JSON line record as Gson reads it: its text, translation, speaker, audio value and
 * sequence number, exposed through plain getters and setters.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

public class LineParser {

	/**
	 * Kept as the raw string from the JSON; nothing in this class resolves it further.
	 */
	@SerializedName("audio")
	private String audio;

	/**
	 * Boxed, so a record without a sequence key reads as null instead of 0.
	 */
	@SerializedName("sequence")
	private Integer sequence;

	@SerializedName("speaker")
	private String speaker;

	@SerializedName("text")
	private String text;

	@SerializedName("translation")
	private String translation;

	public String getAudio() {
		return audio;
	}

	public Integer getSequence() {
		return sequence;
	}

	public String getSpeaker() {
		return speaker;
	}

	public String getText() {
		return text;
	}

	public String getTranslation() {
		return translation;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	@Override
	public String toString() {
		return "LineParser{" +
				"sequence=" + sequence +
				", speaker='" + speaker + '\'' +
				", text='" + text + '\'' +
				", translation='" + translation + '\'' +
				", audio='" + audio + '\'' +
				'}';
	}
}
