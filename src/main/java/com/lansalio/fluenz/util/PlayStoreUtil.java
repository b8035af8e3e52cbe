/*
 * Strips marker text from store product titles and ids.
 */
package com.lansalio.fluenz.util;

public class PlayStoreUtil {

    public static String clearTitle(String title) {
        return title.replace("(Fluenz)", "").trim();
    }

    public static String clearId(String id) {
        return id.replaceAll(".deal","");
    }
}
