/*
 * Holds the request codes used when asking for runtime permissions.
 */
package com.lansalio.fluenz.util;

public class Permissions {
    public static final int PHONE_CALL_REQUEST = 2;
    public static final int MIC_REQUEST = 3;
    public static final int NOTIFICATION_REQUEST = 4;
}
