/*
 * Downloads a zipped audio package for a track code through a one-thread download queue, unpacks
 * it, moves each mp3 into a per-track install folder and saves the resulting tracks through
 * AudioTrackQueries. State for each track lives in a lazily filled map of TrackStatus objects.
 * Each one holds the pending request, the last progress value, a weakly held listener and whether
 * the track is installed. getDownloadStatus derives a status from that state and from the download
 * queue. Download callbacks carry the track code on the request and feed onProgressUpdate, onError
 * or onTrackComplete, which call the listener registered with setListener.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;
import android.net.Uri;

import com.lansalio.android.commons.ZipUtil;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.domain.AudioTrack;
import com.lansalio.fluenz.persistence.queries.AudioTrackQueries;
import com.lansalio.fluenz.util.FileUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioTrackManager {
    private static AudioTrackManager mInstance;
    /**
     * Both folders are relative and are appended to mBaseDir: track "es1" installs under
     * FluenzAudioTracks/es1/ and downloads into FluenzAudioTracks/downloading/es1/.
     */
    private static final String AUDIO_TRACK_FOLDER = "FluenzAudioTracks" + File.separator;
    private static final String DOWNLOAD_FOLDER = AUDIO_TRACK_FOLDER + "downloading" + File.separator;
    private static final String INTRO_TRACK_NAME = "intro";
    public enum DownloadStatus {
        QUEUE, DOWNLOADING, INSTALLED, ERROR, NO_QUEUE
    }

    /**
     * A single worker thread, so queued track downloads run one after another.
     */
    private static final int THREAD_POOL_SIZE = 1;
    private com.thin.downloadmanager.ThinDownloadManager mDownloadManager;
    /**
     * Keyed by track code. Entries are created on first lookup by getTrackStatus or setListener
     * and dropped by removeTrack.
     */
    private Map<String, TrackStatus> mStatus;
    /**
     * Retry settings passed to DefaultRetryPolicy: a 10000 timeout, 3 retries and a backoff
     * multiplier of 1, shared by every request.
     */
    private static final int RETRIES = 3;
    private static final int TIMEOUT = 10000;
    private static final float RETRY_BACKOFF_MULT = 1;
    private com.thin.downloadmanager.RetryPolicy mRetryPolicy;
    Context mContext;
    String mBaseDir;
    /**
     * Passed to ZipUtil.unpackZip so the unpacker knows which storage mBaseDir was taken from.
     */
    boolean mUsingExternalDir;

    private AudioTrackManager () {
        this.mDownloadManager = new com.thin.downloadmanager.ThinDownloadManager(THREAD_POOL_SIZE);
        this.mContext = DApplication.getInstance().getApplicationContext();
        this.mBaseDir = DApplication.getInstance().getExternalPath();
        File baseDir = new File(this.mBaseDir);
        this.mUsingExternalDir = true;
        // If the external path cannot be written, the app's private files directory with a
        // trailing separator becomes the base and the external flag is cleared.
        if (!baseDir.canWrite()) {
            this.mBaseDir = this.mContext.getFilesDir().getAbsolutePath() + File.separator;
            this.mUsingExternalDir = false;
        }
        this.mStatus = new HashMap<>();
        this.mRetryPolicy = new com.thin.downloadmanager.DefaultRetryPolicy(TIMEOUT, RETRIES, RETRY_BACKOFF_MULT);
    }

    /**
     * Creates the instance under a class-level lock, so concurrent first calls still build only
     * one manager and one download queue.
     */
    public static AudioTrackManager instance () {
        synchronized (AudioTrackManager.class) {
            if (mInstance == null) {
                mInstance = new AudioTrackManager();
            }
            return mInstance;
        }
    }

    /**
     * Keeping the request on the status lets getStatus query the queue for it and lets removeTrack
     * cancel it.
     */
    private void setDownloadRequest (String trackCode, com.thin.downloadmanager.DownloadRequest request) {
        synchronized (this) {
            TrackStatus status = this.getTrackStatus(trackCode);
            status.setDownloadRequest(request);
            this.mStatus.put(trackCode, status);
        }
    }

    /**
     * A new download is allowed only when no request is known or the last one ended in ERROR.
     * QUEUE, DOWNLOADING and INSTALLED all block it.
     */
    public boolean canQueue (String trackCode) {
        DownloadStatus status = this.getDownloadStatus(trackCode);
        return status == DownloadStatus.NO_QUEUE || status == DownloadStatus.ERROR;
    }

    /**
     * Cancels every pending download, then releases the download manager.
     */
    public void destroy () {
        this.mDownloadManager.cancelAll();
        this.mDownloadManager.release();
    }

    /**
     * Does nothing unless canQueue allows it. Otherwise it tells the listener the track is queued
     * and builds a request that writes, for code "es1", mBaseDir +
     * FluenzAudioTracks/downloading/es1/es1.zip. The request is stored on the track status and
     * then added to the queue.
     */
    public void download (final String trackCode, final String url) {
        synchronized (this) {
            if (this.canQueue(trackCode)) {
                TrackListener listener = this.getListener(trackCode);
                DLog.d("TRACK", "listener: " + listener);
                if (listener != null) {
                    listener.onQueue(trackCode);
                }
                Uri uri = Uri.parse(url);
                final String downloadFolder = this.getDownloadDir(trackCode);
                final String filename = trackCode + ".zip";
                Uri destinationUri = Uri.parse(this.mBaseDir + downloadFolder + filename);
                DLog.d("TRACK", "downloading: " + uri.toString() + " to " + this.mBaseDir + downloadFolder + filename);
                // The track code is attached to the request as its tag. The callbacks below read
                // it back with request.getDownloadContext() to find the track, because one listener object is not
                // shared between tracks.
                com.thin.downloadmanager.DownloadRequest request = new com.thin.downloadmanager.DownloadRequest(uri).setRetryPolicy(this.mRetryPolicy).setDownloadContext(trackCode).setDeleteDestinationFileOnFailure(true).setDestinationURI(destinationUri).setPriority(com.thin.downloadmanager.DownloadRequest.Priority.NORMAL).setStatusListener(new com.thin.downloadmanager.DownloadStatusListenerV1() {
                    @Override
                    public void onDownloadComplete(final com.thin.downloadmanager.DownloadRequest request) {
                        final String path = downloadFolder;
                        final String zipFilename = filename;
                        // Unpacking and moving files run on a background thread rather than on the
                        // thread that delivered the completion callback.
                        DApplication.runOnBackgroundThread(() -> unpackAndInstall(request, path, zipFilename));
                    }

                    // Unzips the download, moves its mp3 files to the install folder and stores them as tracks
                    private void unpackAndInstall(com.thin.downloadmanager.DownloadRequest request, String path, String filename) {
                        String trackCode = (String) request.getDownloadContext();
                        DLog.d("TRACK", "nice! complete! " + request.getUri().toString());

                        // When unpacking fails, the listener gets onError and nothing is saved.
                        if (ZipUtil.unpackZip(mContext, path, filename, true, mUsingExternalDir)) {
                            File root = new File(mBaseDir + getDownloadDir(trackCode));
                            // Collects every regular file below the download folder, including
                            // files in subfolders of the unpacked zip.
                            List<File> files = getFilesFrom(root);
                            List<AudioTrack> tracks = new ArrayList<>();

                            for (File file : files) {
                                try {
                                    if (file.exists()) {
                                        String name = file.getName().trim();
                                        // The last four characters are taken as the extension, so
                                        // "Lesson 3.MP3" gives ".mp3". A name shorter than four
                                        // characters throws, and the catch below logs it and skips
                                        // that file.
                                        String extension = name.substring(name.length() - 4, name.length()).toLowerCase();
                                        if (extension.equals(".mp3")) {
                                            String audioTrackPath = mBaseDir + getInstallDir(trackCode) + name;

                                            File installFolder = new File(mBaseDir + getInstallDir(trackCode));
                                            if (!installFolder.exists()) {
                                                installFolder.mkdirs();
                                            }

                                            DLog.d("TRACK", "rename: " + file.getName() + " to: " + audioTrackPath);

                                            // If a move fails, the error is recorded and reported,
                                            // and the method returns before any track is saved.
                                            if (file.renameTo(new File(audioTrackPath))) {
                                                // The chapter is the last space-separated word
                                                // without ".mp3": "Spanish Lesson 12.mp3" gives
                                                // chapter 12 and "Spanish Intro.mp3" gives 0. A word
                                                // that is not a number throws, and the catch logs it
                                                // and skips the track.
                                                String[] chuncks = name.split(" ");
                                                String chapterCode = chuncks[chuncks.length - 1].toLowerCase().replace(".mp3", "").trim();
                                                Integer chapter = chapterCode.equals("intro") ? 0 : Integer.valueOf(chapterCode);
                                                if (chapter != null) {
                                                    tracks.add(new AudioTrack(trackCode, audioTrackPath, chapter));
                                                }
                                            } else {
                                                FirebaseCrashlytics.getInstance().recordException(new Exception("Error moving the file:\n" + file.getAbsolutePath() + "\nto " + audioTrackPath));
                                                onError(trackCode);
                                                return;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    DLog.e("TRACK", "Error adding track", e);
                                }
                            }

                            // The status is marked installed only after the tracks are saved. From
                            // then on getStatus returns INSTALLED whatever the queue says.
                            if (AudioTrackQueries.saveOrUpdateTracks(trackCode, tracks)) {
                                getTrackStatus(trackCode).setFilesExists(true);
                                onTrackComplete(trackCode);
                            } else {
                                onError(trackCode);
                            }
                        } else {
                            onError(trackCode);
                        }

                    }

                    @Override
                    public void onDownloadFailed(com.thin.downloadmanager.DownloadRequest request, int errorCode, String errorMessage) {
                        DLog.d("TRACK", "Error downloading: " + errorMessage);
                        // The track code comes from the request's download context, set when the
                        // request was built.
                        String trackCode = (String) request.getDownloadContext();
                        AudioTrackManager.this.onError(trackCode);
                    }

                    @Override
                    public void onProgress(com.thin.downloadmanager.DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                        String trackCode = (String) request.getDownloadContext();
                        AudioTrackManager.this.onProgressUpdate(trackCode, progress);
                    }
                });
                this.setDownloadRequest(trackCode, request);
                this.mDownloadManager.add(request);
            }
        }
    }
    /**
     * Returns INSTALLED when files are known to exist. Otherwise the value comes from the queue
     * state of the stored request. The first call for a code also creates its status and checks
     * the database.
     */
    public DownloadStatus getDownloadStatus(String trackCode){
        return this.getTrackStatus(trackCode).getStatus();
    }

    /**
     * Null until a progress callback has arrived while the track was DOWNLOADING.
     */
    public Integer getLastProgress (String trackCode) {
        return this.getTrackStatus(trackCode).getLastProgress();
    }

    /**
     * Only the listener is told, on the UI thread. With no live listener, the error is dropped.
     */
    public void onError (String trackCode) {
        synchronized (this) {
            TrackListener listener = this.getListener(trackCode);
            if (listener != null) {
                DApplication.runOnUiThread(new TrackListenerRunnable(listener, trackCode));
            }
        }
    }

    /**
     * Reads the map directly instead of calling getTrackStatus, so progress for an unknown code
     * creates no entry. Progress is stored and passed on only while getStatus reports DOWNLOADING.
     */
    public void onProgressUpdate (String trackCode, int completed) {
        synchronized (this) {
            TrackStatus status = this.mStatus.get(trackCode);
            if (status != null && status.getListener() != null && status.getStatus() == DownloadStatus.DOWNLOADING) {
                status.setLastProgress(completed);
                TrackListener listener = status.getListener().get();
                if (listener != null) {
                    listener.onProgress(trackCode, completed);
                }
            }
        }
    }

    public void onTrackComplete (String trackCode) {
        synchronized (this) {
            TrackListener listener = this.getListener(trackCode);
            if (listener != null) {
                // Tracks are loaded off the main thread, with the listener called back on the
                // scheduler set by observeOn. If no listener is registered, nothing is loaded.
                AudioTrackQueries.getTracks(trackCode).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new TrackListConsumer(listener, trackCode), new TrackErrorConsumer());
            }
        }
    }

    /**
     * Cancels any request still in the queue and forgets the track, so the next lookup rebuilds
     * its status from the database.
     */
    public void removeTrack (String trackCode) {
        TrackStatus status = this.mStatus.get(trackCode);
        if (status != null) {
            if (status.getDownloadRequest() != null) {
                this.mDownloadManager.cancel(status.getDownloadRequest().getDownloadId());
            }
            this.mStatus.remove(trackCode);
        }
    }

    /**
     * The listener is held weakly. Once nothing else references it, lookups return null and
     * callbacks are skipped.
     */
    public void setListener (String trackCode, TrackListener listener) {
        synchronized (this) {
            TrackStatus status = this.getTrackStatus(trackCode);
            status.setListener(listener);
            this.mStatus.put(trackCode, status);
        }
    }

    /**
     * Deletes the stored tracks for the code with both the work and the result delivery on io
     * threads. The two consumers receive this manager or the failure, together with onDone.
     */
    public void uninstall (final String trackCode, final Runnable onDone) {
        synchronized (this) {
            AudioTrackQueries.deleteTracks(trackCode).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new TrackIdConsumer(this, trackCode, onDone), new TrackFailureConsumer(trackCode, onDone));
        }
    }

    /**
     * Removes the install folder and the status entry, so a later getTrackStatus checks the
     * database again, and then runs onDone if one was given.
     */
    public static void deleteTrackFiles(AudioTrackManager manager, final String trackCode, final Runnable onDone, Integer tracksDeleted) {
        DLog.d("TRACK", "db deleted");
        FileUtil.delete(new File(manager.mBaseDir + manager.getInstallDir(trackCode)));
        DLog.d("TRACK", "files deleted");

        manager.removeTrack(trackCode);
        if (onDone != null) {
            onDone.run();
        }

    }

    /**
     * Records the failure and still runs onDone, so the caller is released on errors as well.
     */
    public static void logUninstallError(final String trackCode, final Runnable onDone, Throwable throwable) {
        FirebaseCrashlytics.getInstance().log("Error unistalling audio track: " + trackCode);
        FirebaseCrashlytics.getInstance().recordException(throwable);
        if (onDone != null) {
            onDone.run();
        }
    }

    public static void notifyTrackInstalled(TrackListener listener, String trackCode, List<AudioTrack> tracks) {
        listener.onTrackInstalled(tracks, trackCode);
    }

    public static void logTrackCompleteError(Throwable throwable) {
        DLog.e("TRACK", "error onTrackComplete", throwable);
        FirebaseCrashlytics.getInstance().log("error onTrackComplete");
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void notifyDownloadError(TrackListener listener, String trackCode) {
        listener.onDownloadError(trackCode);
    }

    /**
     * Returns null when the track has no status, no listener was set, or the weakly held listener
     * was collected.
     */
    private TrackListener getListener (String trackCode) {
        TrackStatus status = this.mStatus.get(trackCode);
        return status != null && status.getListener() != null ? status.getListener().get() : null;
    }

    final String getDownloadDir(String trackCode) {
        return DOWNLOAD_FOLDER + trackCode + File.separator;
    }

    final String getInstallDir(String trackCode) {
        return AUDIO_TRACK_FOLDER + trackCode + File.separator;
    }

    /**
     * Depth-first walk that returns plain files only. A null or missing root gives an empty list.
     */
    private List<File> getFilesFrom(File root) {
        List<File> files = new ArrayList<>();
        DLog.d("TRACK", "root: " + root);

        if (root != null) {
            DLog.d("TRACK", "root: " + root.exists());
        }

        if (root != null && root.exists()) {
            for (File file : root.listFiles()) {
                if (file.isFile()) {
                    files.add(file);
                } else {
                    files.addAll(this.getFilesFrom(file));
                }
            }
        }

        return files;
    }
    private List<File> getFilesFrom(String path){
        DLog.d("TRACK", "dir: " + path);
        return this.getFilesFrom(new File(path));
    }

    /**
     * On first lookup, creates and caches a status whose installed flag comes from
     * AudioTrackQueries.exists. Later calls return the cached object without asking the database
     * again.
     */
    final TrackStatus getTrackStatus (String trackCode) {
        synchronized (this) {
            TrackStatus status = this.mStatus.get(trackCode);
            if (status == null) {
                status = new TrackStatus(trackCode);
                boolean exists = AudioTrackQueries.exists(trackCode);
                status.setFilesExists(exists);

                this.mStatus.put(trackCode, status);
            }
            return status;
        }
    }


    public interface TrackListener {
        void onTrackInstalled (List<AudioTrack> tracks, String trackCode);

        void onProgress (String trackCode, int completed);

        void onQueue (String id);

        void onDownloadError (String trackCode);
    }

    /**
     * Non-static so getStatus can query the enclosing manager's download queue.
     */
    public class TrackStatus {

        private String mTrackCode;
        private com.thin.downloadmanager.DownloadRequest mDownloadRequest;
        private Integer mLastProgress;
        private WeakReference<TrackListener> mListener;
        private boolean mFilesExists;

        public TrackStatus(String trackCode) {
            this.mTrackCode = trackCode;
        }

        public String getTrackCode() {
            return mTrackCode;
        }

        public void setTrackCode(String trackCode) {
            this.mTrackCode = trackCode;
        }

        public com.thin.downloadmanager.DownloadRequest getDownloadRequest() {
            return mDownloadRequest;
        }

        public void setDownloadRequest(com.thin.downloadmanager.DownloadRequest downloadRequest) {
            this.mDownloadRequest = downloadRequest;
        }

        public Integer getLastProgress() {
            return mLastProgress;
        }

        public void setLastProgress(Integer lastProgress) {
            this.mLastProgress = lastProgress;
        }

        public WeakReference<TrackListener> getListener() {
            return mListener;
        }

        public void setListener(TrackListener listener) {
            this.mListener = new WeakReference<>(listener);
        }

        public boolean isFilesExists() {
            return mFilesExists;
        }

        public void setFilesExists(boolean mFilesExists) {
            this.mFilesExists = mFilesExists;
        }

        /**
         * An installed flag takes priority over any queue state. Without a stored request, the
         * result is NO_QUEUE.
         */
        public DownloadStatus getStatus(){
           if(this.isFilesExists()){
                return DownloadStatus.INSTALLED;
            }
            DownloadStatus status = DownloadStatus.NO_QUEUE;
            if(mDownloadRequest != null) {
                // Maps the download manager's status flags to a track status
                int queueStatus = mDownloadManager.query(mDownloadRequest.getDownloadId());
                // 1 gives QUEUE; 2, 4, 8 and 128 give DOWNLOADING; 16 gives INSTALLED; 32 and 64
                // give ERROR; any other value leaves NO_QUEUE.
                switch (queueStatus){
                    case 1:
                        status = DownloadStatus.QUEUE;
                        break;
                    case 2:
                    case 4:
                    case 8:
                    case 128:{
                        status = DownloadStatus.DOWNLOADING;
                        break;
                    }
                    case 16:{
                        status = DownloadStatus.INSTALLED;
                        break;
                    }
                    case 32:{
                        status = DownloadStatus.ERROR;
                        break;
                    }
                    case 64:
                        status = DownloadStatus.ERROR;
                        break;
                }
            }
            return status;
        }
    }
}
