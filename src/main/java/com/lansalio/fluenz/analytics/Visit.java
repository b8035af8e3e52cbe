/*
 * Serializable state of one trial visit, as Analytics keeps it in Preferences between calls.
 * Foreground seconds build up in duration. startingTime marks the start of the current foreground
 * stretch, and backgroundTime is set while the app is paused and null otherwise. getBundle turns
 * the visit into Firebase event parameters.
 */
package com.lansalio.fluenz.analytics;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Date;

public class Visit implements Serializable {
	private String event;
	private String level;
	private String languageName;
	/**
	 * Whole seconds accumulated so far; it starts at 0, so a visit finished right after it starts
	 * reports elapsed_seconds 0.
	 */
	private Integer duration = 0;
	private Date backgroundTime;
	private Date startingTime;
	private String session;
	private String sessionId;

	public Date getBackgroundTime() {
		return backgroundTime;
	}

	/**
	 * Builds a new Bundle on each call, so the leave_reason that trialFinish adds does not change
	 * the visit itself.
	 */
	public Bundle getBundle(){
		Bundle bundle = new Bundle();
		bundle.putString("language_name", this.languageName);
		bundle.putString("level_name", this.level);
		bundle.putString("session_name", this.session);
		bundle.putString("session_id", this.sessionId);
		bundle.putInt("elapsed_seconds", this.getDuration());
		return bundle;
	}

	public Integer getDuration() {
		return duration;
	}

	public String getEvent() {
		return event;
	}

	public String getLanguageName() {
		return languageName;
	}

	public String getLevel() {
		return level;
	}

	public String getSession() {
		return session;
	}

	public String getSessionId() {
		return sessionId;
	}

	public Date getStartingTime() {
		return startingTime;
	}

	public void setBackgroundTime(Date backgroundTime) {
		this.backgroundTime = backgroundTime;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStartingTime(Date startingTime) {
		this.startingTime = startingTime;
	}

}
