/*
 * Serializable record of a named analytics event with its parameters, the user it belongs to and a
 * timestamp. The timestamp is set to the current time only by the full constructor.
 */
package com.lansalio.fluenz.analytics;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable {

    private String event;
    private Bundle params;
    private Date timestamp;
    private String userId;

    /**
     * Leaves every field null; callers must fill the event through the setters.
     */
    public Event() {
    }

    public Event(String userId, String event, Bundle params) {
        this.event = event;
        this.userId = userId;
        this.params = params;
        this.timestamp = new Date();
    }

    public String getEvent() {
        return event;
    }

    public Bundle getParams() {
        return params;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
