/*
 * Reads, writes, deletes and inspects files under the app's internal files directory. Each public
 * method takes an optional sub folder relative to that directory, and null means the directory
 * itself. saveFile creates missing folders through createNestedDirectories before writing;
 * getFileBytes and getFile first consult exists and return null for a missing file, and reading
 * goes through BufferedReader.getBytes. dirSize and gcFiles walk a folder tree recursively, and
 * gcFiles deletes files older than a given age. Create, save, read and delete failures are logged
 * and rethrown wrapped in a plain Exception; all of these but delete also report to Crashlytics.
 */
package com.lansalio.android.commons;

import android.content.Context;

import com.lansalio.android.commons.log.DLog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

public class FilesystemUtil {
    private static final String LOG_TAG = FilesystemUtil.class.getName();

    /**
     * Creates each level in turn, so a/b makes files/a/ and then files/a/b/; existing levels are
     * left alone. split treats the separator as a regular expression, which is fine for '/'.
     */
    private static void createNestedDirectories(Context ctx, String paths) throws Exception {
        try {
            String separator = File.separator;
            String[] nestedDirectories = paths.split(separator);

            int i;
            String filesDir = ctx.getFilesDir() + separator;

            for (i = 0; i < nestedDirectories.length; ++i) {
                filesDir = filesDir + nestedDirectories[i] + File.separator;

                File myNewFolder = new File(filesDir);
                if (!myNewFolder.exists()) {
                    myNewFolder.mkdir();
                }
            }
        } catch (Exception e) {
            DLog.e(FilesystemUtil.class.getSimpleName(), "Unable to create directories: " + e);
            FirebaseCrashlytics.getInstance().log("Error creating a nested directory");
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new Exception(e);
        }
    }

    /**
     * Overwrites any file of that name. With a sub folder the file is written through a
     * FileOutputStream after the folder chain exists. Without one, openFileOutput in MODE_PRIVATE
     * writes directly into the files directory.
     */
    public static void saveFile(Context ctx, String subFolder, String filename, byte[] data) throws Exception {
        FileOutputStream outputStream = null;
        File myNewFolder;
        File file;

        try {
            if (subFolder != null) {
                myNewFolder = new File(ctx.getFilesDir() + File.separator + subFolder);
                if (!myNewFolder.exists()) {
                    createNestedDirectories(ctx, subFolder);
                }
                file = new File(myNewFolder, filename);
                DLog.d("TRACK", "Saving file: " + file.getAbsolutePath());
                outputStream = new FileOutputStream(file);
                outputStream.write(data);
            } else {
                outputStream = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
                outputStream.write(data);
            }
        } catch (Exception e) {
            DLog.e(FilesystemUtil.class.getSimpleName(), "Unable to save the file: " + e);
            FirebaseCrashlytics.getInstance().log("Error saving the file");
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new Exception(e);
        } finally {
            // This finally is to ensure the close() (it's a good pattern when you work with streams)
            if (outputStream != null)
                outputStream.close();
        }
    }

    /**
     * Returns null for a missing file, otherwise its whole content. BufferedReader.getBytes reads
     * to end of stream and throws InterruptedException if the thread is interrupted. That
     * exception, like any I/O error, is rethrown wrapped, and the stream is closed in finally
     * either way.
     */
    public static byte[] getFileBytes(Context ctx, String subFolder, String filename) throws Exception {
        if (!exists(ctx, subFolder, filename))
            return null;

        InputStream input = null;
        try {
            if (subFolder == null) {
                DLog.d("TRACK", "Try loading: " + filename);
                input = ctx.openFileInput(filename);
            } else {
                File file = new File(ctx.getFilesDir() + File.separator + subFolder, filename);
                input = new FileInputStream(file);
                DLog.d("TRACK", "Try loading: " + file.getAbsolutePath() + " input " + (input == null));
            }
            if (input == null) {
                return null;
            } else {
                return BufferedReader.getBytes(input);
            }
        } catch (Exception e) {
            DLog.e(FilesystemUtil.class.getSimpleName(), "Cant load from filesystem" , e);
            FirebaseCrashlytics.getInstance().log("Error retrieving the file bytes");
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new Exception(e);
        } finally {
            if (input != null)
                input.close();
        }
    }

    /**
     * Deleting a missing file does nothing, and the boolean from delete is not checked, so a file
     * that stays raises no error.
     */
    public static void deleteFile(Context ctx, String subFolder, String filename) throws Exception {
        try {
            File file;
            if (subFolder != null)
                file = new File(ctx.getFilesDir() + File.separator + subFolder, filename);
            else
                file = new File(ctx.getFilesDir(), filename);

            if (file.exists())
                file.delete();
        } catch (Exception e) {
            DLog.e(FilesystemUtil.class.getSimpleName(), "Unable to delete the file: " + filename);
            throw new Exception(e);
        }
    }

    /**
     * With both names it checks the file; with only subFolder, the folder; with only filename, a
     * file directly in the files directory. With both null it returns false.
     */
    public static boolean exists(Context context, String subFolder, String filename) {
        File file;

        if (subFolder != null && filename != null)
            file = new File(context.getFilesDir() + File.separator + subFolder, filename);
        else if (subFolder != null)
            file = new File(context.getFilesDir() + File.separator + subFolder);
        else if (filename != null)
            file = new File(context.getFilesDir(), filename);
        else
            return false;

        DLog.d("TRACK", "File: " + file.getAbsolutePath() + " exists: " + file.exists());

        return file.exists();
    }

    /**
     * Builds the same path as exists and returns it only when that check passed, so callers get an
     * existing File or null.
     */
    public static File getFile(Context context, String subFolder, String filename) {
        if (!exists(context, subFolder, filename))
            return null;

        File file;

        if (subFolder != null)
            file = new File(context.getFilesDir() + File.separator + subFolder, filename);
        else
            file = new File(context.getFilesDir(), filename);

        return file;
    }

    /**
     * Sums file lengths in bytes, descending into subfolders; a missing folder counts as 0 and
     * folder entries add nothing themselves.
     */
    private static long dirSize(File dir) {
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for(int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if(fileList[i].isDirectory() )
                    result += dirSize(fileList[i]);
                else
                    // Sum the file size in bytes
                    result += fileList[i].length();
            }
            return result; // return the file size
        }

        return 0;
    }

    /**
     * A null dirName measures the whole files directory.
     */
    public static long dirSize(Context context, String dirName) {
        File dir = null;

        if(dirName != null)
            dir = new File(context.getFilesDir() + File.separator + dirName);
        else
            dir = context.getFilesDir();

        return dirSize(dir);
    }

    /**
     * Deletes each file below dir whose age in milliseconds is at least expireIn, descending into
     * subfolders but never removing folders. skip is a regular expression; a file is kept when
     * skip matches its whole name. With expireIn 86,400,000, a file modified 25 hours ago has age
     * 90,000,000 and is deleted. With expireIn 0, every non-skipped file goes. The count also
     * includes files whose delete returned false.
     */
    private static int gcFiles(File dir, String skip, long expireIn) {
        int deleted = 0;
        DLog.d("TRACK","gcFiles: " + dir.getAbsolutePath() + " skip: " + skip + " exp: " + expireIn);
        if (dir.exists()) {
            for (File element : dir.listFiles()) {
                // Errors are caught per entry, so one failing file does not stop the rest of the
                // walk.
                try {
                    if (element.isDirectory())
                        deleted += gcFiles(element, skip, expireIn);
                    else {
                        DLog.d("TRACK", "gcFile check: " + element.getName() + " modification: " + element.lastModified() + " expiration: " + (new Date().getTime() - expireIn));
                        if (skip != null && element.getName().matches(skip))
                            continue;

                        // The current time is read again for each file, so the cutoff moves
                        // forward slightly during a long walk.
                        if (new Date().getTime() - element.lastModified() >= expireIn) {
                            if (!element.delete()) {
                                DLog.e(LOG_TAG, "The File(" + element.getName() + ") wasn't deleted");
                                FirebaseCrashlytics.getInstance().log("The File(" + element.getName() + ") wasn't deleted");
                            } else {
                                String logString = "File deleted: " + element.getAbsolutePath() + " modification: " + new Date(element.lastModified()).toGMTString();
                                DLog.d("TRACK", logString);
                                FirebaseCrashlytics.getInstance().log(logString);
                            }

                            deleted++;
                        }
                    }
                } catch (Exception e) {
                    DLog.e(FilesystemUtil.class.getSimpleName(), "unable to delete a file : " + e);
                    FirebaseCrashlytics.getInstance().log("Error deleting some files");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            return deleted;
        }
        return 0;
    }

    /**
     * A null dirName collects over the whole files directory.
     */
    public static int gcFiles(Context context, String dirName, String skip, long expireIn) {
        File element = null;

        if(dirName != null)
            element = new File(context.getFilesDir() + File.separator + dirName);
        else
            element = context.getFilesDir();

        return gcFiles(element, skip, expireIn);
    }

    /**
     * Logs each file's path and size in MB, walking folders recursively without changing anything.
     * The size is length divided by 1,048,576, so 3,145,728 bytes shows as 3.0MB.
     */
    public static void show(File dir) {
        if (dir.exists()) {
            if (dir.isFile()) {
                DLog.d(LOG_TAG, dir.getAbsolutePath() + " " + (dir.length() / (1024.0 * 1024.0) ) + "MB");
            } else if (dir.isDirectory()) {
                for (int n = 0; n < dir.listFiles().length; n++) {
                    show(dir.listFiles()[n]);
                }
            }
        }
    }

}
