/*
 * Returns the given video id unchanged as its file URL.
 */
package com.lansalio.fluenz.util;

public class BotrUtil {


    public static String getBotrFileUrl(String videoId) {
        return videoId;
    }
}
