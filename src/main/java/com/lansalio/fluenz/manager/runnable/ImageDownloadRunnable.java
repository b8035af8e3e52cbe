package com.lansalio.fluenz.manager.runnable;

import android.content.Context;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.persistence.AssetFileSystem;
import com.lansalio.fluenz.util.NetworkConnection;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import okhttp3.Response;

/**
 * This class downloads Images.
 */
public class ImageDownloadRunnable implements Runnable
{

	/**
	 * Values passed to handleDownloadState; the task must handle exactly these three.
	 */
	public static final int HTTP_STATE_FAILED = -1;
	public static final int HTTP_STATE_STARTED = 0;
	public static final int HTTP_STATE_COMPLETED = 1;
	private static final String LOG_TAG = ImageDownloadRunnable.class.getName();
	/*
	 * Creates an image download runnable
	 */
	public ImageDownloadRunnable(TaskImageDownloadMethods downloadTask)
	{
		mImageTask = downloadTask;
	}
	/**
	 * Implemented by the image task, so that this runnable can act on it
	 */
	public interface TaskImageDownloadMethods
	{
		/*
		 * Sets the Thread that this instance is running on
		 * 
		 * @param currentThread the current Thread
		 */
		public void setDownloadThread(Thread currentThread);
		/*
		 * Returns the current ByteBuffer being downloaded by this ImageDownloadRunnable
		 * 
		 * @return The ByteBuffer
		 */
		public byte[] getByteBuffer();
		/*
		 * Records the state of the download. The result must be one of HTTP_STATE_STARTED (0), HTTP_STATE_COMPLETED (1), HTTP_STATE_FAILED (-1)
		 * @param state an int value of the state
		 */
		public void handleDownloadState(int state);
		/*
		 * Indicates whether the current download Task has been interrupted
		 * @return true if interrupted; false otherwise
		 */
		public boolean isCancelled();
		/*
		 * Tells if this image may be downloaded from the network
		 */
		public boolean isDownload();
		/*
		 * Tells if this bitmap is predownload or not
		 */
		public boolean isPredownload();
		/*
		 * Returns the URL of the image being downloaded
		 * @return The image URL, as a String
		 */
		public String getImageURL();
		/*
		 * Returns the local directory where the image may be stored
		 * @return The directory, as a String
		 */
		public String getLocalImageDir();
		/*
		 * Returns the context for this task
		 * @return The Context
		 */
		public Context getContext();
		/*
		 * Sets the downloaded image
		 * @param the image
		 */
		public void setByteBuffer(byte[] imageBuffer);
	}
	/*
	 * Defines the code that runs in the Thread the downloadImageTask instance. Responsible for handling the download
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		/*
		 * If the thread has been cancelled
		 */
		if(mImageTask.isCancelled()) {
			// A task cancelled before starting is reported as failed without registering this
			// thread or reading its buffer.
			mImageTask.handleDownloadState(HTTP_STATE_FAILED);
			return;
		}
		// Stores the current Thread so the task can interrupt it
		mImageTask.setDownloadThread(Thread.currentThread());
		// Moves the current Thread into the background
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// A buffer the task already holds skips both the filesystem and the network.
		byte[] bitmap = mImageTask.getByteBuffer(); 
		try {
			/*
			 * Before continuing, checks to see that the Thread hasn't been interrupted
			 */
			if (Thread.interrupted())
			{
				// This is caught silently below. The finally block still reports FAILED when no
				// bytes are held.
				throw new InterruptedException();
			}

			// The byte array is null, so try to load it from the filesystem
			if (bitmap == null)
			{
				// A filesystem failure is only logged, so the network path below can still run.
				try 
				{
					bitmap = AssetFileSystem.getAssetBytes(mImageTask.getContext(),mImageTask.getLocalImageDir(),mImageTask.getImageURL());
					mImageTask.setByteBuffer(bitmap);
				} 

				catch (Exception e) 
				{
					DLog.e(LOG_TAG, "Unable to load the image from the filesystem", e);
				}
			}

			// If there are still no bytes for this imageView, downloads the image from the URL
			if (null == bitmap) 
			{
				// If this is not a download task, just skip it
				if (!mImageTask.isDownload())
				{
					// Returning here still runs the finally block, which reports FAILED because no
					// bytes were found.
					return;
				}

				/*
				 * Downloads the image through an OkHttp request.
				 */
				mImageTask.handleDownloadState(HTTP_STATE_STARTED);

				// STARTED is reported only on this path. A local or already held buffer never
				// reports it.
				Response response = NetworkConnection.load(mImageTask.getImageURL());
				// Error check
				if (!response.isSuccessful()) {
					// A non-2xx reply goes to the generic catch, where it is logged and recorded,
					// and the run ends as FAILED.
					throw new IOException("Unexpected code " + response);
				}

				// Set the byte array for this image
				mImageTask.setByteBuffer(response.body().bytes());
			}

			/*
			 * Check once again that the Thread hasn't been interrupted, and that bytebuffer is not null.
			 */
			if (Thread.interrupted()) {

				throw new InterruptedException();
			}
			// Re-read so that bytes fetched from the network count. The local variable is still
			// null after that path, and without this the finally block would report FAILED after a
			// good download.
			bitmap = mImageTask.getByteBuffer();
			if (bitmap != null) 
			{
				mImageTask.handleDownloadState(HTTP_STATE_COMPLETED);
			}
		} 

		// An interruption is not logged as an error
		catch (InterruptedException e)
		{
		}
		// If an error occurred, logs the message
		catch (Exception e) 
		{
			String imageURL = (mImageTask != null) ? mImageTask.getImageURL() : "Unknown";
			DLog.e(ImageDownloadRunnable.class.getSimpleName(),"Error downloading image: "+imageURL, e);
			FirebaseCrashlytics.getInstance().log("Error downloading image"+imageURL);
			FirebaseCrashlytics.getInstance().recordException(e);

		}
		/*
		 *  In all cases, pass the status to the task that created this runnable, then reset
		 * the current Thread
		 */
		finally 
		{
			// If the byteBuffer is null, set the status as failed
			if (null == bitmap) 
			{
				// The result is decided only by this local variable, so an interrupt after a local
				// load reports neither FAILED nor COMPLETED.
				mImageTask.handleDownloadState(HTTP_STATE_FAILED);
			}

			// The download is done or failed. In any case, set the current download thread to null.
			mImageTask.setDownloadThread(null);
			// Resets the interrupt state of the Thread
			Thread.interrupted();
		}
	}
	// The task in charge of download the image
	final TaskImageDownloadMethods mImageTask;

} // ImageDownloadRunnable
