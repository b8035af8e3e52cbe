/*
 * Finds or downloads one session or level asset for a task and reports the outcome through the
 * TaskAssetDownloadMethods callbacks. run first skips level groups whose design configuration is
 * already on disk. For non-group assets it then looks for a cached file under the level and
 * session folder; otherwise it downloads a zip through NetworkConnection and blocks on a latch
 * until a callback fires. The task holds the shared state: it supplies the URL, ids and flags,
 * receives the thread, file, progress and states, and returns the downloaded file through getFile.
 */
package com.lansalio.fluenz.manager.runnable;

import android.content.Context;

import com.lansalio.android.commons.FilesystemUtil;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.manager.SessionAssetTask;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.util.BotrUtil;
import com.lansalio.fluenz.util.NetworkConnection;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SessionAssetDownloadRunnable implements Runnable {
    private final static String LOG_TAG = SessionAssetDownloadRunnable.class.getName();
    /**
     * The HTTP_STATE_* values are passed to handleDownloadState. FAILED is also sent from the
     * finally block whenever no file was obtained and the level was not already downloaded.
     */
    public static final int HTTP_STATE_FAILED = -1;
    public static final int HTTP_STATE_STARTED = 0;
    public static final int HTTP_STATE_COMPLETED = 1;
    public static final int HTTP_STATE_ALREADY_DOWNLOADED = 2;
    /**
     * Upper bound for group progress: each related asset gets MAX_PROGRESS/count points, so the
     * last asset's cap is count*(99/count), which is never more than 99.
     */
    public static final int MAX_PROGRESS = 99;

    /**
     * Both the source of every input run reads and the sink for every state, progress value, file
     * and thread it reports; run keeps no other state between steps.
     */
    final TaskAssetDownloadMethods mAssetTask;

    /**
     * An interface that defines methods that Task implements. An instance of
     * this interface is passed to this runnable's constructor.
     */
    public interface TaskAssetDownloadMethods {

        /**
         * The download callback stores its file here, and run reads it back through getFile once
         * the latch wait ends.
         */
        void setFile(File f);

        /**
         * run passes the worker thread here once it has passed the first cancel check, and passes
         * null in its finally block.
         */
        void setDownloadThread(Thread thread);

        void handleDownloadState(int state);

        void handleProgressState(int percent);

        String getAssetURL();

        Context getContext();

        /**
         * When this is false and no file was found, run returns without downloading, and the
         * finally block then reports HTTP_STATE_FAILED.
         */
        boolean isDownload();

        boolean isCancelled();

        File getFile();

        boolean isAssetGroup();

        String getSessionFluenzId();

        String getLevelFluenzId();

        SessionAssetTask.ASSET_PROCESS_TYPE getAssetProcessType();

        boolean isBotrTransformationRequired();

        /**
         * This count and getCurrentRelatedAssetIndex split the 0 to MAX_PROGRESS range into equal
         * slices, one per related asset, for group progress.
         */
        int getRelatedAssetCount();

        int getCurrentRelatedAssetIndex();

    }


    /**
     * Creates a SessionAssetDownloadRunnable instance
     */
    public SessionAssetDownloadRunnable(TaskAssetDownloadMethods downloadTask) {
        mAssetTask = downloadTask;
    }
    /**
     * Returns true only when designConfiguration.json exists in the folder userId/levelId, checked
     * through AssetFileSystem; it returns false when Preferences.getInstance yields null.
     */
    public boolean isLevelAssetsDownloaded(Context context, String mLevelFluenzId) {
        boolean isLevelAssetsDownloaded = false;
        Preferences prefs = Preferences.getInstance(context);
        if(prefs!=null){
            String levelFolder = prefs.getUserInfo().getId().toString() + File.separator + mLevelFluenzId;

            isLevelAssetsDownloaded = AssetFileSystem.existsAsset(context,levelFolder,"designConfiguration.json");
        }
        return isLevelAssetsDownloaded;
    }

    /**
     * Every return inside the try still runs the finally block. The finally block sends
     * HTTP_STATE_FAILED whenever fileToDownload is null at that point, unless the level was
     * already downloaded.
     */
    public void run() {
        File fileToDownload = null;
        boolean alreadyDownloaded = false;
        
        DLog.d("DOWNLOAD_TRACK", "SessionAssetDownloadRunnable started for URL: " + mAssetTask.getAssetURL());
        
        /**
         * If the download was cancelled, return
         */
        if (mAssetTask.isCancelled()) {
            DLog.d("DOWNLOAD_TRACK", "Download cancelled before start");
            mAssetTask.handleDownloadState(SessionAssetDownloadRunnable.HTTP_STATE_FAILED);
            return;
        }

        // The thread is registered only after the cancel check, and the finally block unregisters
        // it on every path that enters the try.
        mAssetTask.setDownloadThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // A file already set on the task skips both the filesystem lookup and the download and
        // leads straight to HTTP_STATE_COMPLETED.
        fileToDownload = mAssetTask.getFile();
        DLog.d("DOWNLOAD_TRACK", "Initial fileToDownload: " + (fileToDownload != null ? fileToDownload.getAbsolutePath() : "null"));

        try {

            // Thread.interrupted clears the flag as it reads it, so an interrupt that arrived
            // before this point ends the run here, through the InterruptedException catch.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            boolean isGroupAsset = mAssetTask.isAssetGroup();
            DLog.d("DOWNLOAD_TRACK", "isAssetGroup: " + isGroupAsset);

            // Check if level assets are already downloaded
            if (isGroupAsset &&
                (mAssetTask.getAssetProcessType() == SessionAssetTask.ASSET_PROCESS_TYPE.LEVEL_GROUP_ASSETS) &&
                isLevelAssetsDownloaded(mAssetTask.getContext(), mAssetTask.getLevelFluenzId())) {
                DLog.d("DOWNLOAD_TRACK", "Level assets already downloaded");
                mAssetTask.handleDownloadState(SessionAssetDownloadRunnable.HTTP_STATE_ALREADY_DOWNLOADED);
                // fileToDownload is null here; alreadyDownloaded keeps the finally block from
                // sending HTTP_STATE_FAILED after HTTP_STATE_ALREADY_DOWNLOADED.
                alreadyDownloaded = true;
                fileToDownload = null; // Set to null after marking as completed
                return;
            } else {

                // Group assets skip this lookup and always go to the download branch; single
                // assets are looked for at filesDir/levelId/sessionId/fixFilename(url).
                if (fileToDownload == null) {
                    DLog.d("DOWNLOAD_TRACK", "fileToDownload is null, checking filesystem");
                    if (!isGroupAsset) {
                        DLog.d("DOWNLOAD_TRACK", "Not an asset group, trying to load from filesystem");
                        try {
                            Preferences
                                    .getInstance(mAssetTask.getContext())
                                    .getUserInfo()
                                    .getId()
                                    .toString();
                            String fileName = AssetFileSystem.fixFilename(mAssetTask
                                    .getAssetURL());
                            File fileInSystem = new File(mAssetTask.getContext()
                                    .getFilesDir()
                                    + File.separator
                                    + mAssetTask.getLevelFluenzId()
                                    + File.separator
                                    + mAssetTask.getSessionFluenzId(),
                                    fileName);
                            DLog.d("DOWNLOAD_TRACK", "Checking for file: " + fileInSystem.getAbsolutePath());
                            if (fileInSystem.exists()) {
                                DLog.d("DOWNLOAD_TRACK", "File found in filesystem: " + fileInSystem.getAbsolutePath());
                                fileToDownload = fileInSystem;
                            } else {
                                DLog.d("DOWNLOAD_TRACK", "File not found in filesystem");
                            }
                        } catch (Exception ex) {
                            // Something went wrong loading the file from the
                            // filesystem
                            DLog.w(LOG_TAG,
                                    "Unable to load the asset from the filesystem",
                                    ex);
                            DLog.w("DOWNLOAD_TRACK", "Exception loading from filesystem: " + ex.getMessage());
                        }
                    }
                    if (fileToDownload != null) {
                        DLog.d(LOG_TAG, "ASSET LOADED FROM FILESYS" + " " + mAssetTask.getAssetURL());
                        DLog.d("DOWNLOAD_TRACK", "ASSET LOADED FROM FILESYS" + " " + mAssetTask.getAssetURL());
                    }
                }

                // Check for the zip file; if it doesn't exist, create an empty one
                String zipfolderPath = "";
                String zipfileName = "";
                if (fileToDownload == null) {
                    DLog.d("DOWNLOAD_TRACK", "File not loaded from filesystem");
                    // couldn't fetch the file from the filesystem so start the download process
                    if (mAssetTask.isDownload()) {
                        DLog.d("DOWNLOAD_TRACK", "Starting download process");
                        // STARTED is sent before the zip path is built, so a later failure
                        // produces STARTED followed by FAILED.
                        mAssetTask.handleDownloadState(SessionAssetDownloadRunnable.HTTP_STATE_STARTED);
                        String userId = Preferences
                                .getInstance(mAssetTask.getContext())
                                .getUserInfo().getId().toString();
                        // A level zip is named levelId.zip under userId/levelId, the same folder
                        // isLevelAssetsDownloaded checks; a session zip is named sessionId.zip one
                        // level deeper, under the session id.
                        switch (mAssetTask.getAssetProcessType()) {
                            case LEVEL_GROUP_ASSETS:
                                zipfolderPath = userId + File.separator + mAssetTask.getLevelFluenzId();
                                zipfileName = mAssetTask.getLevelFluenzId()+".zip";
                                break;
                            case SESSION_GROUP_ASSETS:
                                zipfolderPath = userId + File.separator + mAssetTask.getLevelFluenzId() + File.separator + mAssetTask.getSessionFluenzId();
                                zipfileName = mAssetTask.getSessionFluenzId() + ".zip";
                                break;
                        }
                    } else {
                        DLog.d("DOWNLOAD_TRACK", "Asset not marked for download, returning");
                        return;
                    }

                    DLog.d(LOG_TAG, "zipfile: " + mAssetTask.getContext().getFilesDir() + File.separator + zipfolderPath + File.separator + zipfileName);
                    DLog.d("DOWNLOAD_TRACK", "zipfile path: " + mAssetTask.getContext().getFilesDir() + File.separator + zipfolderPath + File.separator + zipfileName);
                    File zipfile = new File(mAssetTask.getContext().getFilesDir() + File.separator + zipfolderPath, zipfileName);
                    // An existing zip is kept as it is; otherwise FilesystemUtil.saveFile writes a
                    // zero-byte file with the same folder path and name before downloadFile is
                    // given it.
                    if(!zipfile.exists()) {
                        DLog.d("DOWNLOAD_TRACK", "Zip file doesn't exist, creating empty file");
                        FilesystemUtil.saveFile(mAssetTask.getContext(), zipfolderPath, zipfileName, new byte[0]);
                    } else {
                        DLog.d("DOWNLOAD_TRACK", "Zip file already exists: " + zipfile.getAbsolutePath() + ", size: " + zipfile.length());
                    }

                    String url = mAssetTask.getAssetURL();
                    DLog.d("DOWNLOAD_TRACK", "Original URL: " + url);
                    // When required, the URL is rewritten by BotrUtil from the original task URL;
                    // the log above still shows the untransformed value.
                    if (mAssetTask.isBotrTransformationRequired()) {
                        url = BotrUtil.getBotrFileUrl(mAssetTask.getAssetURL());
                        DLog.d("DOWNLOAD_TRACK", "BOTR transformed URL: " + url);
                    }

                    // Cancellation is checked a second time just before the network call, so a
                    // cancel during the filesystem work still stops the download.
                    if (mAssetTask.isCancelled()) {
                        DLog.d("DOWNLOAD_TRACK", "Download cancelled before network call");
                        mAssetTask.handleDownloadState(SessionAssetDownloadRunnable.HTTP_STATE_FAILED);
                        return;
                    }

                    DLog.d("DOWNLOAD_TRACK", "Initiating network download from: " + url + " to: " + zipfile.getAbsolutePath());
                    
                    // Create a CountDownLatch to wait for the download to complete
                    final CountDownLatch downloadLatch = new CountDownLatch(1);
                    final boolean[] downloadSuccess = {false};
                    
                    NetworkConnection.downloadFile(url, zipfile, new NetworkConnection.FileDownloadCallback() {
                        @Override
                        public void onSuccess(File file) {
                            DLog.d("DOWNLOAD_TRACK", "Download SUCCESS! File: " + file.getAbsolutePath() + " exists: " + file.exists() + " size: " + file.length());
                            FirebaseCrashlytics.getInstance().log("zipfile abpath: " + file.getAbsolutePath() + " exists: " + file.exists());
                            // The file goes to the task rather than to a local variable; run picks
                            // it up later with mAssetTask.getFile().
                            mAssetTask.setFile(file);
                            downloadSuccess[0] = true;
                            downloadLatch.countDown();
                            DLog.d("DOWNLOAD_TRACK", "CountDownLatch released after success");
                        }

                        @Override
                        public void onProgress(int progress, int totalSize) {
                            // Progress is reported only for asset groups; single-asset downloads
                            // send no progress updates.
                            if (mAssetTask.isAssetGroup()) {
                                int relatedAssetsToDownload = mAssetTask.getRelatedAssetCount();
                                
                                // Guards the divisions below: a count of zero would divide
                                // MAX_PROGRESS by zero, and a zero totalSize would divide the byte
                                // fraction by zero.
                                if (relatedAssetsToDownload <= 0 || totalSize <= 0) {
                                    DLog.d("DOWNLOAD_TRACK", "Progress skipped - relatedAssetCount: " + relatedAssetsToDownload + ", totalSize: " + totalSize);
                                    return;
                                }
                                // Example: 3 related assets gives 99/3 = 33 points each; at index
                                // 1 the slice is 33 to 66, and 500 of 1000 bytes gives 33*500/1000
                                // = 16, so 49 is reported.
                                int progessPercentage = SessionAssetDownloadRunnable.MAX_PROGRESS/relatedAssetsToDownload;
                                int maxPercentage = (mAssetTask.getCurrentRelatedAssetIndex()+1)*progessPercentage;
                                int minPercentage = mAssetTask.getCurrentRelatedAssetIndex()*progessPercentage;
                                int currentPercentage = 0;
                                // The long cast keeps points*progress from overflowing int when
                                // progress reaches tens of millions of bytes.
                                currentPercentage = (int) (((long) progessPercentage*progress)/totalSize);
                                currentPercentage = currentPercentage +minPercentage;
                                // Keeps the value inside the current asset's slice even if
                                // progress exceeds totalSize.
                                currentPercentage = Math.min(currentPercentage, maxPercentage);
                                DLog.d("DOWNLOAD_TRACK", "Progress: " + progress + "/" + totalSize + " bytes (" + currentPercentage + "%)");
                                mAssetTask.handleProgressState(currentPercentage);
                            }
                        }

                        @Override
                        public void onFailure(Throwable th) {
                            String url = mAssetTask != null ? mAssetTask.getAssetURL() : "Unknown";
                            DLog.e("DOWNLOAD_TRACK", "Download FAILED for URL: " + url + " Error: " + th.getMessage(), th);
                            FirebaseCrashlytics.getInstance().log(
                                    "An error occurred downloading a session asset: " + url);
                            FirebaseCrashlytics.getInstance().recordException(th);
                            downloadSuccess[0] = false;
                            downloadLatch.countDown();
                            DLog.d("DOWNLOAD_TRACK", "CountDownLatch released after failure");
                        }
                    });
                    
                    DLog.d("DOWNLOAD_TRACK", "Waiting for download to complete...");
                    // Wait for download to complete
                    try {
                        // await returns false after 10 minutes with no callback; the run then goes
                        // on and, unless the task already holds a file, ends in FAILED.
                        boolean completed = downloadLatch.await(10, TimeUnit.MINUTES);
                        if (!completed) {
                            DLog.e("DOWNLOAD_TRACK", "Download timeout after 10 minutes");
                            FirebaseCrashlytics.getInstance().log("Download timeout for: " + url);
                        } else if (downloadSuccess[0]) {
                            DLog.d("DOWNLOAD_TRACK", "Download completed successfully, continuing with processing");
                        } else {
                            DLog.e("DOWNLOAD_TRACK", "Download completed but failed");
                        }
                    } catch (InterruptedException e) {
                        DLog.e("DOWNLOAD_TRACK", "Download interrupted", e);
                        // Restoring the flag makes the Thread.interrupted check after this block
                        // throw, so an interrupted wait goes to the InterruptedException catch.
                        Thread.currentThread().interrupt();
                    }

                }
            }

            if (Thread.interrupted()) {
                DLog.d("DOWNLOAD_TRACK", "Thread interrupted");
                throw new InterruptedException();
            }

            // If no file is set yet, take the one the download stored in the task
            if (fileToDownload == null) {
                fileToDownload = mAssetTask.getFile();
                DLog.d("DOWNLOAD_TRACK", "After download attempt, fileToDownload: " + 
                    (fileToDownload != null ? fileToDownload.getAbsolutePath() + " size: " + fileToDownload.length() : "null"));
            }

            // COMPLETED is sent for a file from any source: the task's initial file, the
            // filesystem lookup or the download.
            if (fileToDownload != null) {

                DLog.d("DOWNLOAD_TRACK", "File ready for processing: " + 
                    fileToDownload.getAbsolutePath() + " size: " + fileToDownload.length());

                /**
                 * Report the completed download
                 */
                DLog.d("DOWNLOAD_TRACK", "Sending HTTP_STATE_COMPLETED");
                mAssetTask.handleDownloadState(SessionAssetDownloadRunnable.HTTP_STATE_COMPLETED);

            } else {
                DLog.d("DOWNLOAD_TRACK", "fileToDownload is null, cannot complete");
            }

        } catch (InterruptedException ex) {
            DLog.e("DOWNLOAD_TRACK", "InterruptedException during download", ex);
        } catch (Exception ex) {
            DLog.e(SessionAssetDownloadRunnable.class.getSimpleName(),
                    "Error downloading an asset", ex);
            DLog.e("DOWNLOAD_TRACK", "Exception during download: " + ex.getMessage(), ex);
            FirebaseCrashlytics.getInstance().log(
                    "Error downloading the asset group ("
                            + mAssetTask.getAssetURL() + ")");
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {

            // Report final state and release the download thread
            if (fileToDownload == null && !alreadyDownloaded) {
                DLog.d("DOWNLOAD_TRACK", "Finally block: fileToDownload is null, sending HTTP_STATE_FAILED");
                mAssetTask.handleDownloadState(SessionAssetDownloadRunnable.HTTP_STATE_FAILED);
            } else if (fileToDownload != null) {
                DLog.d("DOWNLOAD_TRACK", "Finally block: fileToDownload exists: " + fileToDownload.getAbsolutePath());
            }

            mAssetTask.setDownloadThread(null);

            /*
             * Clears the Thread's interrupt flag
             */
            Thread.interrupted();

            DLog.d("DOWNLOAD_TRACK", "SessionAssetDownloadRunnable completed for URL: " + mAssetTask.getAssetURL());

        }
    }
}
