/*
 * No-op logging stubs with the same static signatures as DLog, so a call through EmptyLog compiles
 * but writes nothing; DLog extends it and hides each method with a filtered version.
 */
package com.lansalio.android.commons.log;

/**
 * Debug log class for clean production code.
 *
 */
public class EmptyLog {
    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable obj) {
    }

    public static void e(String tag, String msg, Throwable obj) {
    }

    public static void i(String tag, String msg, Throwable obj) {
    }

    public static void v(String tag, String msg, Throwable obj) {
    }

    public static void w(String tag, String msg, Throwable obj) {
    }
}
