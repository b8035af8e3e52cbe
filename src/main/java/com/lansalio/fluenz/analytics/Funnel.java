/*
 * Progress marker for one named analytics funnel, used by Analytics to decide whether the next
 * step may log. It starts at stage 1 and stays valid until 30 minutes pass without a stage change.
 */
package com.lansalio.fluenz.analytics;

import java.util.Date;

public class Funnel {
	private String key;
	private Integer stage;
	private Date creationTime;
	private Date lastStageTime;
	private final static Integer TIME_TO_LIVE = 30 * 60 * 1000; //30 minutos
	
	public Funnel(String key) {
		super();
		this.key = key;
		this.creationTime = new Date();
		this.stage = 1;
		this.lastStageTime = this.creationTime;
	}
	
	public Date getCreationTime() {
		return this.creationTime;
	}

	public String getKey() {
		return this.key;
	}

	public Date getLastStageTime() {
		return this.lastStageTime;
	}

	public Integer getStage() {
		return this.stage;
	}

	/**
	 * Measured from the last stage change, not from creation; for example, a stage set 1,799,999
	 * ms ago is still valid.
	 */
	public boolean isValid() {
		return (new Date()).getTime()  <  this.lastStageTime.getTime() + TIME_TO_LIVE;
	}

	/**
	 * Also refreshes lastStageTime, which both extends validity and resets the baseline for
	 * elapsed-seconds reports.
	 */
	public void setStage(Integer stage) {
		this.stage = stage;
		this.lastStageTime = new Date();
	}
	
}
