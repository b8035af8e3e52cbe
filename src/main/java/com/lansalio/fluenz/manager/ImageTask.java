package com.lansalio.fluenz.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.manager.runnable.ImageDownloadRunnable;
import com.lansalio.fluenz.manager.runnable.ImageProcessRunnable;

import java.lang.ref.WeakReference;

/**
 * 
 *         This class manages ImageView downloading and decoding within a
 *         background thread. State changes are passed along to
 *         {@link ImageManager}.
 * 
 */
public class ImageTask implements ImageDownloadRunnable.TaskImageDownloadMethods,
		ImageProcessRunnable.TaskImageProcessMethods {

	// Weak Reference to the ImageView that displays the decoded image
	private WeakReference<ImageView> mImageWeakRef;

	/**
	 * Holds the downloaded bytes between the download and decode steps; set through setByteBuffer
	 * and released in recycle.
	 */
	byte[] mImageBuffer;

	// The display width of the decoded image
	private int mTargetWidth;

	// The display height of the decoded image
	private int mTargetHeight;

	// The URL of the image
	private String mImageURL;

	// The thread within which the ImageTask is running
	private Thread mCurrentThread;

	// The decoded image
	private Bitmap mDecodedImage;

	// Instantiates a runnable object to download the image to a byte buffer
	private Runnable mDownloadRunnable = new ImageDownloadRunnable(this);

	// Instantiates a runnble to decode the image
	private Runnable mProcessRunnable = new ImageProcessRunnable(this);

	// The directory on the app cache to save the downloaded image.
	private String mLocalImageDir;

	/**
	 * Forced to false for predownload tasks, whatever the caller passed.
	 */
	private boolean mCacheEnabled;

	private Integer imageLoadedBackground;

	private Context context;

	private Command<Integer> onComplete;

	/**
	 * Only cancel sets this to true, and only for predownload tasks; initializeDownloaderTask
	 * resets it.
	 */
	private boolean cancelled;

	private boolean downloadFlag;

	/*
	 * Recycles an ImageTask object before it's put back into the pool. One
	 * reason to do this is to avoid memory leaks.
	 */
	public void recycle() {

		// Deletes the weak reference to the imageView
		if (null != mImageWeakRef) {

			// Clearing the reference before dropping it means a runnable still holding the same
			// WeakReference also sees null.
			mImageWeakRef.clear();

			mImageWeakRef = null;
		}

		// Releases references to the byte buffer and the BitMap
		mImageBuffer = null;

		mDecodedImage = null;

		mImageURL = null;

		context = null;

		onComplete = null;

		imageLoadedBackground = null;
	}

	/*
	 * Returns the URL of the image
	 * 
	 * @return The image URL
	 */
	@Override
	public String getImageURL() {

		return mImageURL;
	}

	/*
	 * Returns the ImageView that will get the decoded bitmap.
	 * 
	 * @return The ImageView, or null, if the View has been garbage-collected
	 */
	@Override
	public ImageView getImageView() {

		return (mImageWeakRef != null) ? mImageWeakRef.get() : null;
	}

	/*
	 * Returns the ImageTask instance's image download Runnable object
	 * 
	 * @return The instance's image download Runnable
	 */

	public Runnable getImageDownloadRunnable() {

		return mDownloadRunnable;
	}

	/*
	 * Returns the instance's image decoding Runnable object
	 * 
	 * @return The instance's image decoding Runnable
	 */

	public Runnable getImageProcessRunnable() {

		return mProcessRunnable;
	}

	/*
	 * Returns the image's display width
	 * 
	 * @return The display width
	 */
	@Override
	public int getTargetWidth() {

		return mTargetWidth;

	}

	;

	/*
	 * Returns the image's display height
	 * 
	 * @return The display height
	 */
	@Override
	public int getTargetHeight() {

		return mTargetHeight;
	}

	;

	/*
	 * Handles state messages for an ImageTask object
	 * 
	 * @param state The state of the download
	 */
	public void handleState(int state) {

		// Passes along the state to ImageManager
		ImageManager.getInstance().handleState(this, state);
	}

	public Thread getCurrentThread() {

		// Reads and writes of mCurrentThread lock on the ImageManager singleton so that the
		// download and decode threads see each other's updates.
		synchronized (ImageManager.getInstance()) {

			return mCurrentThread;
		}
	}

	@Override
	public boolean isPredownload() {
		return predownload;
	}

	public void initializeDownloaderTask(Context context, ImageView imageView,
			Integer imageLoadedBackground, String imageUrl,
			String localImageDir, boolean cacheEnabled, boolean downloadFlag,
			Command<Integer> onComplete, boolean predownload) {

		// Logging uses the caller's context; only the application context is kept, so a pooled
		// task does not hold on to an Activity.
		DLog.logMemoryUsage(context, "ImageTask- imagetask Creation Url("
				+ imageUrl + ") dir(" + localImageDir + ") ");
		this.context = context.getApplicationContext();

		cancelled = false;

		this.mImageURL = imageUrl;
		this.mLocalImageDir = localImageDir;

		// Must be set before the cache and download flags below, which depend on it.
		this.predownload = predownload;

		this.imageLoadedBackground = imageLoadedBackground;

		// A predownload never uses the cache and always downloads
		if (predownload) {
			mCacheEnabled = false;

			this.downloadFlag = true;
		} else {
			mCacheEnabled = cacheEnabled;

			this.downloadFlag = downloadFlag;
		}
		// Instantiate the target if it is not null
		if (null != imageView) {

			// Gets the height and width of the ImageView
			mTargetWidth = imageView.getLayoutParams().width;
			// Layout params may hold negative constants such as MATCH_PARENT or WRAP_CONTENT; they
			// are copied as they are. With a null imageView the previous target size and reference
			// are kept.
			mTargetHeight = imageView.getLayoutParams().height;

			// Creates a WeakReference to the ImageView
			mImageWeakRef = new WeakReference<ImageView>(imageView);
		}

		if (onComplete == null) {
			// A no-op callback lets callers run getOnComplete().execute without a null check.
			this.onComplete = new Command<Integer>() {
				@Override
				public void execute(Integer result) {
				}
			};
		} else {
			this.onComplete = onComplete;
		}
	}

	private boolean predownload;

	// Callback used by the ImageView download thread to set the intance's image
	// download thread
	@Override
	public void setDownloadThread(Thread currentThread) {

		setCurrentThread(currentThread);
	}

	// Callback used by the decode thread to set the instance's current thread.
	@Override
	public void setImageDecodeThread(Thread currentThread) {

		setCurrentThread(currentThread);
	}

	public void setCurrentThread(Thread thread) {

		synchronized (ImageManager.getInstance()) {

			mCurrentThread = thread;
		}
	}

	@Override
	public void setImage(Bitmap bitmap) {

		mDecodedImage = bitmap;
	}

	public Bitmap getImage() {

		return mDecodedImage;
	}

	@Override
	public byte[] getByteBuffer() {

		return mImageBuffer;
	}

	@Override
	public void setByteBuffer(byte[] imageBuffer) {

		mImageBuffer = imageBuffer;

	}

	@Override
	public Context getContext() {

		return context;
	}

	@Override
	public void handleDecodeState(int state) {

		int outState;

		// Converts the decode state to the proper ImageDownloader state.

		switch (state) {

		// Maps decode results onto ImageManager states: -2 to -3, -1 to -2, 0 to 3, 1 to 4, and
		// anything else to 5.
		case -2:

			outState = -3;

			break;

		case -1:

			outState = -2;

			break;

		case 0:

			outState = 3;

			break;

		case 1:

			outState = 4;

			break;

		default:

			outState = 5;

			break;

		}
		// Passes the state to the ImageManager
		handleState(outState);
	}

	@Override
	public String getLocalImageDir() {

		return mLocalImageDir;
	}

	public boolean isCacheEnabled() {

		return mCacheEnabled;
	}

	public Integer getImageLoadedBackground() {

		return imageLoadedBackground;

	}

	public Command<Integer> getOnComplete() {
		return onComplete;
	}

	public void cancel() {
		synchronized (this) {
			// Only predownload tasks can be cancelled; for others this call does nothing and
			// isCancelled stays false.
			if (predownload) {
				cancelled = true;

				if (mCurrentThread != null) {
					// Interrupting lets a blocked download or decode stop early; the reference is
					// then dropped so it is not interrupted twice.
					mCurrentThread.interrupt();
					mCurrentThread = null;
				}
			}
		}
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean isDownload() {
		return downloadFlag;
	}

	@Override
	public void handleDownloadState(int state) {
		DLog.logMemoryUsage(context, "ImageTask- Returning state");

		// Converts the download state: -1 stays, 1 becomes 2, anything else 1
		if (state == 1) {
			state = 2;

		} else if (state != -1) {
			state = 1;
		}

		handleState(state);

	}

}
