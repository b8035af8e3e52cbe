/*
 * Gives each log level a fixed int priority that callers compare against a threshold.
 */
package com.lansalio.android.commons.log;

/**
 * Log levels in ascending order of importance; a message shows when its level is at least the
 * threshold.
 */
public enum LogLevel {
    /**
     * The values 2 to 6 equal android.util.Log's VERBOSE, DEBUG, INFO, WARN and ERROR constants.
     */
    V(2), D(3), I(4), W(5), E(6);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
