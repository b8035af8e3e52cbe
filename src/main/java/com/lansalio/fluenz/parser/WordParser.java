/*
 * Carries a word and its translation read from JSON, and derives accent-free copies of both the
 * first time they are requested. The copies are cached in strippedName and strippedTranslation.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class WordParser {

	@SerializedName("name")
	private String name;
	private String strippedName;
	private String strippedTranslation;
	@SerializedName("translation")
	private String translation;

	public String getName() {
		return this.name;
	}

	public String getStrippedName() {
		// Computed once and then reused, e.g. "café" becomes "cafe". A null name yields null, so
		// this check and the stripAccents call repeat on every call.
		if(this.strippedName == null) {
			this.strippedName = StringUtils.stripAccents(this.name);
		}
		return this.strippedName;
	}

	public String getStrippedTranslation() {
		if(this.strippedTranslation == null){
			this.strippedTranslation = StringUtils.stripAccents(this.translation);
		}
		return this.strippedTranslation;
	}

	public String getTranslation() {
		return this.translation;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	@Override
	public String toString() {
		return "WordParser{name='" + this.name + "', translation='" + this.translation + "'}";
	}
}
