/*
 * Read-only accessors for a last-activity record: a boxed timestamp, device id and name, drill
 * type, language, level and session ids, and time-ago text.
 */
package com.lansalio.fluenz.interfaces;

public interface LastActivity {
    Long getActivityTimestamp();

    String getDeviceId();

    String getDeviceName();

    String getDrillType();

    String getFluenzLanguageId();

    String getFluenzLevelId();

    String getFluenzSessionId();

    String getTimeAgo();
}
