/*
 * Extracts a zip archive into the folder that holds it, under either the internal files directory
 * or the application's external path. Each entry is written relative to that folder, with parent
 * folders created as needed. Entries whose resolved path leaves that folder are skipped. The
 * method is static synchronized, so only one extraction runs at a time, and it returns false on an
 * I/O error.
 */
package com.lansalio.android.commons;

import android.content.Context;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    private static final String LOG_TAG = ZipUtil.class.getName();

    public static synchronized boolean unpackZip(Context context, String path, String fileZIP, boolean removeZipFile, boolean isOnExternalPath) {
        InputStream is;
        ZipInputStream zis;

        String strPath = null;

        File f = null;

        try {
            // With isOnExternalPath the path is appended to the external path string with no
            // separator inserted between them.
            if (path != null) {
                if (!isOnExternalPath)
                    strPath = context.getFilesDir() + File.separator + path;
                else
                    strPath = DApplication.getInstance().getExternalPath() + path;
            } else {
                if (!isOnExternalPath)
                    strPath = context.getFilesDir().getAbsolutePath();
                else
                    strPath = DApplication.getInstance().getExternalPath();
            }

            f = new File(strPath, fileZIP);

            is = new FileInputStream(f);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            // Canonical form plus a trailing separator, so a sibling folder such as target2 does
            // not pass the prefix check for target.
            String targetRoot = new File(strPath).getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();

                DLog.d("TRACK", filename + " is next");

                if (ze.isDirectory()) {
                    DLog.d("TRACK", filename + " is dir, creating folder: " + strPath + filename);
                    File fmd = new File(strPath, filename);
                    fmd.mkdirs();
                    continue;
                }

                // Whitespace in nested file names becomes %20 before the parent folders are
                // created, so lesson 1/audio a.mp3 is stored as lesson%201/audio%20a.mp3.
                if (filename.contains("/")) {
                    filename = filename.replaceAll("\\s", "%20");

                    // The whole parent path of the entry is created here, so no earlier entries
                    // are needed for the levels above.
                    String filename2 = filename.substring(0, filename.lastIndexOf("/") + 1);

                    FirebaseCrashlytics.getInstance().log("Special Zip where first entry is a file: " + filename);
                    FirebaseCrashlytics.getInstance().log("Subdir: " + filename2);

                    File fmd = new File(strPath, filename2);
                    fmd.mkdirs();
                }

                // For an entry named ../x, the canonical path lies above strPath, so the check
                // below skips it and nothing is written.
                File newFile = new File(strPath, filename);

                // Skip entries that would be written outside the target folder
                if (!newFile.getCanonicalPath().startsWith(targetRoot))
                    continue;

                newFile.setLastModified(System.currentTimeMillis());

                FileOutputStream fout = new FileOutputStream(newFile);

                // read returns -1 at the end of the current entry rather than of the archive, so
                // this loop copies exactly one entry.
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
            }

            zis.close();
        } catch(IOException e) {
            DLog.e(LOG_TAG, "An error occurred trying to unzip the file: " + e);
            FirebaseCrashlytics.getInstance().log("Error unzipping");
            FirebaseCrashlytics.getInstance().recordException(e);

            return false;
        } finally {
            // The zip is removed whether extraction succeeded or failed.
            if(removeZipFile && f != null)
                f.delete();
        }

        return true;
    }
}
