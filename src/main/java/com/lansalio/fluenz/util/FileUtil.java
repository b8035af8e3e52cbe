/*
 * Static helpers for deleting a file tree and for hashing text with MD5.
 */
package com.lansalio.fluenz.util;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    /** Deletes a file, or a folder with all that it holds; true when nothing is left. */
    public static boolean delete(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so recursion stops
        // there and only that path is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child's result is ignored; a child that cannot be removed makes the
                // folder's own delete fail.
                delete(child);
            }
        }
        // Also true when the path was already gone, so deleting a missing path succeeds.
        return file.delete() || !file.exists();
    }

    /** The MD5 digest of a text, as 32 hexadecimal digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads leading zeros, so the result is
            // always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java SE requires every platform to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
