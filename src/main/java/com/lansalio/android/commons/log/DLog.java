/*
 * Static logging front end that forwards to Android's Log only when three checks pass: logging is
 * switched on, the call's level is at or above a global threshold, and the tag matches none of the
 * hidden patterns. All calls share the three static fields, so a change from any caller affects
 * every later call everywhere. logMemoryUsage writes native heap, Java runtime and, given a
 * context, system memory figures through d, so the same filter applies to it. The class extends
 * EmptyLog, and its static methods hide rather than override, so the class named at the call site
 * decides which version runs.
 */
package com.lansalio.android.commons.log;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DLog extends EmptyLog {

    /**
     * Master switch: while false, show returns false for every level and tag.
     */
    private static boolean showLogs = true;
    /**
     * A call passes when its level's getValue is at least this level's getValue; the default is D.
     */
    private static LogLevel logThreshold = LogLevel.D;
    /**
     * Holds regular expressions rather than literal tags; entries are only ever added, and
     * duplicates are kept.
     */
    private static List<String> exceptionTagMap = new ArrayList<>();

    // ----------------------- METHODS --------------------------------------------------------

    public static void d(String tag, String msg) {
        if (show(tag, LogLevel.D))
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (show(tag, LogLevel.E))
            Log.e(tag, msg);
    }

    /**
     * The pattern must match the whole tag, so "NET.*" hides "NET" and "NETWORK" but not "MYNET".
     */
    public static void hideTag(String tag) {
        exceptionTagMap.add(tag);
    }

    public static void i(String tag, String msg) {
        if (show(tag, LogLevel.I))
            Log.i(tag, msg);
    }

    @SuppressLint("NewApi")
    public static void logMemoryUsage(Context context, String message) {
        // An empty prefix replaces null so the log lines do not start with the text "null".
        if (message == null) {
            message = "";
        }

        // get the Debug stats
        Double allocatedRatio = (1.0 * Debug.getNativeHeapAllocatedSize()) / (1.00 * (1048576));
        // Byte counts divided by 1048576 give megabytes as doubles, for example 3145728 bytes
        // gives 3.00; allocatedRatio above holds the allocated native heap size in megabytes.
        Double allocatedSize = (1.0 * Debug.getNativeHeapSize()) / (1.00 * (1048576));
        Double allocatedFree = (1.0 * Debug.getNativeHeapFreeSize()) / (1.00 * (1048576));

        // Exactly two fraction digits, so 1.5 prints as "1.50" and 2 as "2.00".
        DecimalFormat dec = new DecimalFormat();
        dec.setMaximumFractionDigits(2);
        dec.setMinimumFractionDigits(2);


        //Debug
        String TAG = "MemoryUsageDigitalica";

        d(TAG, message + " - MemoryStatistics: debug. =================================");
        d(TAG,
                message + " - MemoryStatistics: debug.heap native: allocated " + dec.format(allocatedRatio)
                        + "MB of " + dec.format(allocatedSize) + "MB (" + dec.format(allocatedFree) + "MB free)");
        // These divisions are done on longs before the cast, so fractions are cut off: 1572864
        // bytes / 1048576 gives 1, printed as "1.00".
        d(TAG,
                message + " - MemoryStatistics: debug.memory: allocated: "
                        + dec.format((double) (Runtime.getRuntime().totalMemory() / 1048576)) + "MB of "
                        + dec.format((double) (Runtime.getRuntime().maxMemory() / 1048576)) + "MB ("
                        + dec.format((double) (Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");


        // Without a context only the three lines above are written.
        if (context != null) {
            // Holds Runtime.maxMemory in bytes and is printed unconverted below.
            long mMemoryLimitInMegaBytes = Runtime.getRuntime().maxMemory();

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

            activityManager.getMemoryInfo(memInfo);

            // getMemoryClass gives the per-app heap limit in megabytes.
            int maxAppMemory = activityManager.getMemoryClass();

            Double availMemory = memInfo.availMem / 1048576d;
            Double totalMemory = memInfo.totalMem / 1048576d;

            // Used memory is totalMem minus availMem, converted to megabytes the same way as the
            // other figures.
            d(TAG,
                    message + " - MemoryStatistics: used Memory (" + dec.format((memInfo.totalMem - memInfo.availMem) / 1048576d) + ") free Memory(" + dec.format(availMemory)
                            + ") totalMB(" + dec.format(totalMemory) + ")");

            d(TAG,
                    message + " - MemoryStatistics: MaxMemoryAllowed(" + Long.toString(mMemoryLimitInMegaBytes) + ") "
                            + " ShouldUseMaxThisMemory(" + Integer.toString(maxAppMemory) + ")");

        }

    }

    /**
     * Applies to every later call from any caller; show dereferences the threshold whenever
     * logging is on, so null would throw there.
     */
    public static void setThreshold(LogLevel threshold) {
        logThreshold = threshold;
    }

    /**
     * Tag patterns are scanned only after the switch and level checks pass; with threshold W, a
     * call to i returns false without scanning. A null tag throws at matches once any pattern is
     * registered.
     */
    private static boolean show(String tag, LogLevel level) {
        boolean value = false;
        if ((showLogs) && (level.getValue() >= logThreshold.getValue())) {

            boolean matches = false;
            for (String exception : exceptionTagMap) {
                // String.matches is a whole-string regex match, and the first hit ends the scan.
                if (tag.matches(exception)) {
                    matches = true;
                    break;
                }
            }

            if (!matches) {
                value = true;
            }
        }

        return value;
    }

    /**
     * The parameter shadows the field, hence the class-qualified assignment.
     */
    public static void showLogs(boolean showLogs) {
        DLog.showLogs = showLogs;
    }


    public static void v(String tag, String msg) {
        if (show(tag, LogLevel.V))
            Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (show(tag, LogLevel.W))
            Log.w(tag, msg);
    }

    // OVERLOAD FUNCTIONS --------------------------------------------------------------------

    public static void d(String tag, String msg, Throwable obj) {
        // Each Throwable overload uses the same filter and passes the throwable on so Log prints
        // its stack trace.
        if (show(tag, LogLevel.D))
            Log.d(tag, msg, obj);
    }

    public static void e(String tag, String msg, Throwable obj) {
        if (show(tag, LogLevel.E))
            Log.e(tag, msg, obj);
    }

    public static void i(String tag, String msg, Throwable obj) {
        if (show(tag, LogLevel.I))
            Log.i(tag, msg, obj);
    }

    public static void v(String tag, String msg, Throwable obj) {
        if (show(tag, LogLevel.V))
            Log.v(tag, msg, obj);
    }

    public static void w(String tag, String msg, Throwable obj) {
        if (show(tag, LogLevel.W))
            Log.w(tag, msg, obj);
    }

    // PRIVATE CONSTRUCTOR ---------------------------------------------------------------------
    private DLog() {
    }

}
