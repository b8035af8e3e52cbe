/*
 * Moves picture loading between two executors and the main thread. startDownload queues an
 * ImageTask's download, and handleState passes a downloaded task to the decode executor and posts
 * every state to the main-thread handler. onTaskState then shows the bitmap and ends the task.
 * decodeResourceImage uses the same decode thread and handler for the app's own pictures.
 */
package com.lansalio.fluenz.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.view.PhotoView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread, as SessionAssetManager does for sessions: an ImageTask is
 * downloaded (or read from its local folder), decoded, then set on its view on the main thread.
 * States from the task: 1 download started, 2 downloaded, 3 decode started, 4 decoded; -1, -2
 * and -3 are failures.
 */
public class ImageManager {

    private static final int DOWNLOAD_COMPLETE = 2;
    private static final int DECODE_COMPLETE = 4;

    private static ImageManager instance;

    /**
     * Up to three downloads run at once, while decodes, both of tasks and of resource pictures,
     * run one at a time on a single thread.
     */
    private final ExecutorService downloadThreadPool = Executors.newFixedThreadPool(3);
    private final ExecutorService decodeThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so views are only touched on the main thread; message.what carries
     * the state and message.obj the task.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            onTaskState((ImageTask) message.obj, message.what);
        }
    };

    private ImageManager() {
    }

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /** Called from the task's threads; a downloaded picture goes on to be decoded. */
    public void handleState(ImageTask task, int state) {
        if (state == DOWNLOAD_COMPLETE) {
            decodeThreadPool.execute(task.getImageProcessRunnable());
        }
        mHandler.obtainMessage(state, task).sendToTarget();
    }

    private void onTaskState(ImageTask task, int state) {
        // Only the decoded state (4) and failures reach finish; states 1, 2 and 3 are posted but
        // ignored here.
        if (state == DECODE_COMPLETE) {
            ImageView view = task.getImageView();
            // A missing view or image skips the display, but the task is still finished and its
            // callback still gets 4.
            if (view != null && task.getImage() != null) {
                view.setImageBitmap(task.getImage());
                if (task.getImageLoadedBackground() != null) {
                    view.setBackgroundResource(task.getImageLoadedBackground());
                }
            }
            finish(task, state);
        } else if (state < 0) {
            finish(task, state);
        }
    }

    private void finish(ImageTask task, int state) {
        // The callback is read before recycle and called after it, with 4 or the negative failure
        // state.
        Command<Integer> onComplete = task.getOnComplete();
        task.recycle();
        if (onComplete != null) {
            onComplete.execute(state);
        }
    }

    public ImageTask startDownload(Context context, PhotoView photoView, boolean download, Command<Integer> onComplete) {
        ImageTask task = new ImageTask();
        task.initializeDownloaderTask(context, photoView, photoView.getImageLoadedBackground(), photoView.getImageUrl(),
                photoView.getImageLocalDir(), true, download, onComplete, false);
        downloadThreadPool.execute(task.getImageDownloadRunnable());
        return task;
    }

    /** Stops the task if it is still loading this URL. */
    public void removeDownload(ImageTask task, String url) {
        synchronized (this) {
            // A task whose URL no longer matches, or that has no current thread, is left alone.
            if (task != null && url != null && url.equals(task.getImageURL())) {
                Thread thread = task.getCurrentThread();
                if (thread != null) {
                    thread.interrupt();
                }
            }
        }
    }

    /** Decodes a picture of the app's own, scaled down to its view's size, and sets it there. */
    public void decodeResourceImage(final Context context, final ImageView imageView, final Integer resId, final Command<Integer> onDone) {
        // The target width is the larger of the view's and the screen's, so an unmeasured view
        // with width 0 falls back to the screen width.
        final int width = Math.max(imageView.getWidth(), context.getResources().getDisplayMetrics().widthPixels);
        decodeThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(context.getResources(), resId, bounds);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    // The sample size doubles while one more halving still stays at or above the
                    // target. For a picture 4000 pixels wide and a 1080 target, 4000/2=2000 passes
                    // and 4000/4=1000 stops, so inSampleSize is 2 and the decode is 2000 wide.
                    while (bounds.outWidth / (options.inSampleSize * 2) >= width) {
                        options.inSampleSize *= 2;
                    }
                    final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                            if (onDone != null) {
                                onDone.execute(DECODE_COMPLETE);
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }
}
