package com.lansalio.fluenz.manager.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lansalio.android.commons.log.DLog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * This class decode the downloaded byte array.
 */
public class ImageProcessRunnable implements Runnable
{
	/**
	 * Values passed to handleDecodeState.
	 */
	public static final int DECODE_STATE_FAILED = -1;
	public static final int DECODE_STATE_STARTED = 0;
	public static final int DECODE_STATE_COMPLETED = 1;
	public static final int SAVE_STATE_FAILED = -2;
	private static final String LOG_TAG = ImageProcessRunnable.class.getSimpleName();
	/**
	 * The pause after a failed attempt gives the collector time to free memory. With
	 * NUMBER_OF_DECODE_TRIES = 2, a run that fails both attempts sleeps twice, 500 ms in all.
	 */
	private final static long SLEEP_TIME_MILLISECONDS = 250;
	private static final int NUMBER_OF_DECODE_TRIES = 2;
	/*
	 * Creates an image decode runnable
	 */
	public ImageProcessRunnable(TaskImageProcessMethods processImageTask)
	{
		mImageTask = processImageTask;
	}
	/**
	 * Implemented by the image task, so that this runnable can act on it
	 */
	public interface TaskImageProcessMethods
	{
		/*
		 * Sets the Thread that this instance is running on
		 * 
		 * @param currentThread the current Thread
		 */
		public void setImageDecodeThread(Thread currentThread);
		/*
		 * Returns the current ByteBuffer being decoded by this ImageProcessRunnable
		 * 
		 * @return The ByteBuffer
		 */
		public byte[] getByteBuffer();
		/*
		 * Records the state of the decode. The result must be one of DECODE_STATE_FAILED,DECODE_STATE_COMPLETED or DECODE_STATE_STARTED
		 * @param state an int value of the state
		 */
		public void handleDecodeState(int state);
		/*
		 * Returns the desired width of the image in this task's ImageView
		 * 
		 * @return The target width, in pixels
		 */
		public int getTargetWidth();
		/*
		 * Returns the desired height of the image in this task's ImageView
		 * 
		 * @return The target height, in pixels
		 */
		public int getTargetHeight();
		/*
		 * Indicates whether the current Task has been interrupted
		 * 
		 * @return true if interrupted; false otherwise
		 */
		public boolean isCancelled();
		/*
		 * Tells if this bitmap is predownload or not
		 */
		public boolean isPredownload(); 
		/*
		 * Returns the URL of the image being decoded
		 * 
		 * @return The image URL, as a String
		 */
		public String getImageURL();
		/*
		 * Returns the Context of the enclosing View
		 * 
		 * @return The View's context
		 */
		public Context getContext();

		/*
		 * Returns the ImageView for this object
		 * 
		 * @return The ImageView
		 */
		public ImageView getImageView();
		/*
		 * Sets the decoded image
		 * @param the image
		 */
		public void setImage(Bitmap bitmap);
	}
	/*
	 * This method decodes and resizes the image bytes held by the task.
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
			// thread.
			mImageTask.handleDecodeState(DECODE_STATE_FAILED);
			return;
		}
		// Stores the current Thread so the task can interrupt it
		mImageTask.setImageDecodeThread(Thread.currentThread());
		// Moves the current Thread into the background
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		byte[] byteArray = mImageTask.getByteBuffer();
		// Decoding needs a view and a non-zero target size
		final boolean couldDecode = (mImageTask.getImageView()!=null && mImageTask.getTargetHeight() != 0 && mImageTask.getTargetWidth() != 0);
		// This stays null unless a decode succeeds. The finally block reports success or failure
		// from it.
		Bitmap bitmap = null; 
		try
		{
			// If a valid view exists and the byteBuffer has bytes to decode
			if (couldDecode && byteArray != null) 
			{
				mImageTask.handleDecodeState(DECODE_STATE_STARTED);
				// Instantiates a new Bitmap option
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// Get target width and height
				int targetWidth = mImageTask.getTargetWidth();
				int targetHeight = mImageTask.getTargetHeight();
				// Only decode image size
				if(!Thread.interrupted()) {
					// The first pass fills only outWidth and outHeight and allocates no pixels.
					bitmapOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(byteArray, // Raw byte
							0, 
							byteArray.length, // Number of bytes in the downloaded image
							bitmapOptions);
				}
				else {
					// Returning still runs the finally block, which reports DECODE_STATE_FAILED
					// for a task that is not predownload.
					return;
				}
				// Calculate the image sample size, using height and width
				int sampleSize = Math.max(
						bitmapOptions.outHeight/targetHeight,  // Downloaded and target height
						bitmapOptions.outWidth/targetWidth); // Downloaded and target width
				// If the sample size > 1, recalculate image sample size into bitmap options
				if (sampleSize > 1) 
				{
					// Example: an image 1200 high and 800 wide with a 300 by 400 target gives
					// max(4, 2) = 4, so each side is decoded at a quarter. Integer division gives
					// 0 for an image smaller than the target, which is then decoded at full size.
					// couldDecode keeps both divisors non-zero.
					bitmapOptions.inSampleSize = sampleSize;
				}
				// Decode the bitmap, using the desired dimensions
				if(!Thread.interrupted()) {
					bitmapOptions.inJustDecodeBounds = false;
					// Set 16bits per pixels to avoid Out of Memory Exception
					bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					// At most two attempts. Catching Throwable lets an OutOfMemoryError lead to a
					// collection and a retry instead of ending the run.
					for(int i=0; i< NUMBER_OF_DECODE_TRIES;i++) {
						try {
							bitmap = BitmapFactory.decodeByteArray(
									byteArray, // embedded byte array 
									0, 
									byteArray.length,
									bitmapOptions);
							// A null result for undecodable bytes also breaks out, so only a
							// thrown error is retried.
							break;
						}
						catch(Throwable e) {
							DLog.e(LOG_TAG, "Out of memory in decode stage. Throttling.", e);
							FirebaseCrashlytics.getInstance().log("Error decoding an Asset Image ("+mImageTask.getImageURL()+"). Attempt#("+i+")");
							FirebaseCrashlytics.getInstance().recordException(e);
							/*
							 * In case of out of memory, the Android VM could not release quick 
							 * enought the reference of the previous Bitmap. We throttle that.
							 */
							System.gc();
							// Thread.interrupted() clears the flag as it checks it. An interrupt
							// ends the retries with bitmap still null.
							if(!Thread.interrupted()) {
								try {
									Thread.sleep(SLEEP_TIME_MILLISECONDS);
								}
								// An interrupted sleep stops the retries
								catch(InterruptedException interrupted) {
									break;
								}
							}
							else {
								break;
							}
						}
					}
				}
				else {
					// Same as the first return: the finally block reports DECODE_STATE_FAILED
					// unless the task is predownload.
					return;
				}
			}
		}
		catch(Exception e) {
			DLog.e(LOG_TAG, "Error decoding an image",e);
			FirebaseCrashlytics.getInstance().log("Error decoding an Image ("+mImageTask.getImageURL()+")");
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		/*
		 *  In all cases, pass the status to the task that created this runnable, then reset
		 * the current Thread
		 */
		finally 
		{
			// Predownload tasks never get setImage and always end as COMPLETED below, whatever the
			// decode did.
			if(!mImageTask.isPredownload()) {
				// If the Bitmap is null, set the status as failed
				if (null == bitmap && couldDecode) 
				{
					DLog.e(LOG_TAG, "Decode failed: "+mImageTask.getImageURL() +" bitmap: "+bitmap+ " w: "+mImageTask.getTargetWidth()+" h: "+mImageTask.getTargetHeight());
					mImageTask.handleDecodeState(DECODE_STATE_FAILED);
				}
				else if(couldDecode) {
					// If the task isn't predownload
					mImageTask.setImage(bitmap);
					mImageTask.handleDecodeState(DECODE_STATE_COMPLETED);
				}

				else {
					// Reached when no view or a zero target size was given. The bytes are not
					// examined.
					DLog.e(LOG_TAG, "Wont Decode. Invalid view: "+mImageTask.getImageView() + " H: "+mImageTask.getTargetHeight()+" W: "+mImageTask.getTargetWidth());
					mImageTask.handleDecodeState(DECODE_STATE_FAILED);
				}
			}
			if(mImageTask.isPredownload()) {
				mImageTask.handleDecodeState(DECODE_STATE_COMPLETED);
			}
			// The decode is done. So, therefore, sets the current decoderThread to null
			mImageTask.setImageDecodeThread(null);
			// Resets the interrupt state of the Thread
			Thread.interrupted();
		}
	}
	// The task in charge of decode the image
	final TaskImageProcessMethods mImageTask;
} // ImageProcessRunnable
