package com.lansalio.fluenz.manager.runnable;

import android.content.Context;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.util.NetworkConnection;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

/**
 * This class downloads Json Files.
 *
 */
public class JsonDownloadRunnable implements Runnable
{
	public static final int HTTP_STATE_FAILED = -1;
	public static final int HTTP_STATE_STARTED = 0;
	public static final int HTTP_STATE_COMPLETED = 1;
	private static final String LOG_TAG = JsonDownloadRunnable.class.getSimpleName();
	/**
	 * Implemented by the json task, so that this runnable can act on it
	 */
	public interface TaskJsonDownloadMethods
	{
		/*
		 * Sets the Thread that this instance is running on
		 * 
		 * @param currentThread the current Thread
		 */
		void setDownloadThread(Thread currentThread);
		/**
		 * Returns the URL where this task will download the json file
		 */
		String getUrl();
		/**
		 * Returns the possible post params for the http request
		 */
		HashMap<String, String> getPostParams();
		/**
		 * Attaches the json that was downloaded to this download task
		 * @param json
		 */
		void setJson(String json);
		/**
		 * Returns an java string representation of the json import
		 */
		String getJson();
		/*
		 * Indicates whether the current download Task has been interrupted or not
		 * 
		 * @return true if interrupted; false otherwise
		 */
		boolean isCancelled();
		/*
		 * Returns the worker Context in order to be able to log memory usage
		 */
		Context getContext();
		/**
		 * Tells whether this json import is a GET request or not
		 */
		boolean isGet();
		/*
		 * Records the state of the download. Possible values are HTTP_STATE_STARTED, HTTP_STATE_COMPLETED, HTTP_STATE_FAILED
		 * @param state an int value of the state
		 */
		void handleDownloadState(int state);		
	}
	/*
	 * Creates a json download runnable
	 */
	public JsonDownloadRunnable(TaskJsonDownloadMethods downloadTask)
	{
		mMainDataTask = downloadTask;
	}
	/*
	 * Defines the code that runs in the Thread the JsonDownloadRunnable instance. Responsible for handling the download
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Declared before the try so the catch can log it. It is still null if the failure happens
		// before getUrl.
		String URL = null;
		/*
		 * Before continuing, checks whether the thread has been cancelled
		 */
		if(mMainDataTask.isCancelled()) {
			mMainDataTask.getJson();
			// The cancel path repeats the finally cleanup itself, because it returns before the
			// try.
			mMainDataTask.handleDownloadState(HTTP_STATE_FAILED);
			mMainDataTask.setDownloadThread(null);
			Thread.interrupted();
			return;
		}
		try {
			/*
			 * Log this Runnable instance memory usage
			 */
			DLog.logMemoryUsage(mMainDataTask.getContext(),"jsonDownloadProcess ");
			// Stores the current Thread so the task can interrupt it
			mMainDataTask.setDownloadThread(Thread.currentThread());
			// Moves the current Thread into the background
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// Get the URL Reference
			URL = mMainDataTask.getUrl();
			DLog.d("TRACK", "Downloading: "+URL);
			// If the json assets are null, try to download it
			if(null == mMainDataTask.getJson()) {
				// Sets the status to started
				mMainDataTask.handleDownloadState(HTTP_STATE_STARTED);
				// Downloads the Json File
				if(mMainDataTask.isGet()) {
					// GET path: the body is stored only for a successful reply. Any other reply is
					// thrown, logged, and ends as FAILED.
					Response response = NetworkConnection.load(URL);
					// Error check
					if (response.isSuccessful()) {
						// Sets the json analog
						mMainDataTask.setJson(response.body().string());
					}
					else {
						throw new IOException("Unexpected code " + response);
					}
				}
				else {
					DLog.d("TRACK", "jurl: "+URL);
					// POST path: the result arrives through the callback. A failure there is only
					// logged and stores nothing, so the json stays null.
					NetworkConnection.post(URL, mMainDataTask.getPostParams(), new NetworkConnection.PostCallback() {
						@Override
						public void onFailure(Throwable throwable) {
							DLog.e(LOG_TAG, "Error in POST request", throwable);
						}

						@Override
						public void onSuccess(String json) {
							DLog.d("TRACK", "json download response: \n"+json);
							// Sets the json analog
							mMainDataTask.setJson(json);
						}
					});
				}
			}
			/*
			 * Checks to see whether the download succeeded. Also, set the download state to completed
			 */
			if (mMainDataTask.getJson()!=null) 
			{
				// Also reached when the task already held json, which skips the network and the
				// STARTED state.
				mMainDataTask.handleDownloadState(HTTP_STATE_COMPLETED);
				DLog.logMemoryUsage(mMainDataTask.getContext(),"jsonDownloadProcessCompleted");
			}
			else {
				// FAILED is not reported here. The finally block reports it because the json is
				// null.
				DLog.e(LOG_TAG, "Unable to get the Json from: "+URL);
			}
		} 
		catch (Exception e) 
		{
			DLog.e(JsonDownloadRunnable.class.getSimpleName(),"Error downloading a json: "+URL, e);
			FirebaseCrashlytics.getInstance().log("Error downloading a json: "+URL);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		/*
		 *  In all cases, pass the status to the task that created this runnable, reset
		 * the current Thread
		 */
		finally {
			// If the json is null
			if (null == mMainDataTask.getJson()) 
			{
				// Sets the status to failed
				mMainDataTask.handleDownloadState(HTTP_STATE_FAILED);
			}
			/*
			 * The download is done or failed. In any case, set the current download thread to null.
			 */
			mMainDataTask.setDownloadThread(null);
			// Resets the interrupt state of the Thread
			Thread.interrupted();
		}
	}
	// The task in charge of download the json
	private final TaskJsonDownloadMethods mMainDataTask;
	
}
