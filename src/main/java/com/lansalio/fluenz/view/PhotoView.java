/*
 * An ImageView that loads its picture by URL through the ImageManager singleton. setImageURL
 * records the URL, and if a different one was set, it cancels the pending task and clears the
 * loaded flag. It starts a download at once only when synchronous is true. Otherwise loadImage
 * starts it later, and loadImage skips the work once the image has loaded. Each download reports
 * an integer result that sets imageLoaded and fires one of the two one-shot commands. clearView
 * resets all of this so the view can be reused.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lansalio.android.commons.concurrent.Command;
import com.lansalio.fluenz.manager.ImageManager;
import com.lansalio.fluenz.manager.ImageTask;

public class PhotoView extends ImageView {

	private ImageTask mDownloadTask;
	private String mImageURL;
	private String mImageLocalDir;
	
	private boolean imageLoaded = false;
	private Command<Void> onImageLoadedCommand;
	private Command<Void> onImageLoadFailureCommand;
	private Integer imageLoadedBackground;

	public PhotoView(Context context) {
		// Each constructor hands the application context, not the given one, to the superclass.
		super(context.getApplicationContext());
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
	}

	/**
	 * A null url clears the bitmap first and then carries on, so the old URL's task is still
	 * cancelled.
	 */
	public void setImageURL(Context context, String url, boolean synchronous) {
		if (url == null) {
			this.setImageBitmap(null);
		}
		
	    if (this.mImageURL != null) {
	    	// If the URL is the same, the call returns early, keeping the current image, task and
	    	// commands. For example, two calls with "a" start only one download. This check is
	    	// skipped when no URL was stored yet.
	    	if ((this.mImageURL).equals(url)) {
	    		return;
	    	}
	    	
	        if (mDownloadTask != null) {
	            ImageManager.getInstance().removeDownload(mDownloadTask, this.mImageURL);
	            mDownloadTask = null;
	        }

	        imageLoaded = false;
	    }

	    this.mImageURL = url;

	    if ((url != null) && synchronous) {
	        mDownloadTask = ImageManager.getInstance().startDownload(context, this, false, new Command<Integer>() {
				@Override
				public void execute(Integer param) {
					// The task reference is dropped first, so a later setImageURL or loadImage
					// will not try to cancel a finished task.
					mDownloadTask = null;
					// Result 4 counts as loaded; -1, -2 and -3 count as failure; any other code fires
					// neither command, yet both commands are still cleared below.
					if (param == 4) {
						imageLoaded = true;
						if (onImageLoadedCommand != null) {
							onImageLoadedCommand.execute(null);
						}
					} else if (param == -3 || param == -2 || param == -1) {
						if (onImageLoadFailureCommand != null) {
							onImageLoadFailureCommand.execute(null);
						}
					}
					onImageLoadedCommand = null;
					onImageLoadFailureCommand = null;
				}
			});
	    }
	}

	private void showView(int visibility) {
		this.setVisibility(visibility);
	}
	
	/**
	 * Any pending task is cancelled before restarting. Calling this during a download therefore
	 * starts it over, while calling it after a successful load only cancels.
	 */
	public void loadImage(final Context context) {
	    if (mImageURL != null) {
	        if (mDownloadTask != null) {
	            ImageManager.getInstance().removeDownload(mDownloadTask, mImageURL);
	            mDownloadTask = null;
	        }
	    	
	        if (!imageLoaded) {
		        mDownloadTask = ImageManager.getInstance().startDownload(context, this, true, new Command<Integer>() {
					@Override
					public void execute(Integer param) {
						mDownloadTask = null;
						if (param == 4) {
							imageLoaded = true;
							if (onImageLoadedCommand != null) {
								onImageLoadedCommand.execute(null);
							}
						} else if (param == -3 || param == -2 || param == -1) {
							if (onImageLoadFailureCommand != null) {
								onImageLoadFailureCommand.execute(null);
							}
						}
						onImageLoadedCommand = null;
						onImageLoadFailureCommand = null;
					}
				});
	        }
	    }
	}

	public void clearView() {
		// A null context is fine here, because a null URL never reaches startDownload.
		this.setImageURL(null, null, false);
		
        // If a BitmapDrawable remains, its bitmap is recycled and can no longer be drawn. The
        // bitmap must therefore not be shown by any other view.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if (bitmap != null) {
                	bitmap.recycle();
                }
            }
            
            drawable.setCallback(null);
        }
        
    	// This resets every piece of load state, so the next setImageURL behaves as on a new view.
    	mDownloadTask = null;
		imageLoaded = false;
		onImageLoadedCommand = null;
		onImageLoadFailureCommand = null;
		imageLoadedBackground = null;
	}
	
	/**
	 * Only the drawable is removed. The URL and loaded flag stay, so a later loadImage does
	 * nothing once the image has loaded.
	 */
	public void clearImage() {
        this.setImageDrawable(null);
        this.showView(View.VISIBLE);
	}
	
	public final String getImageUrl() {
		return mImageURL;
	}

	public void setOnImageLoadedCommand(Command<Void> onImageLoadedCommand) {
		this.onImageLoadedCommand = onImageLoadedCommand;
	}

	public void setOnImageLoadFailureCommand(Command<Void> onImageLoadFailureCommand) {
		this.onImageLoadFailureCommand = onImageLoadFailureCommand;
	}
	
	public String getImageLocalDir() {
		return mImageLocalDir;
	}

	public void setImageLocalDir(String imageUrlDirFile) {
		this.mImageLocalDir = imageUrlDirFile;
	}
	
	public Integer getImageLoadedBackground() {
		return imageLoadedBackground;
	}

	public void setImageLoadedBackground(Integer imageLoadedBackground) {
		this.imageLoadedBackground = imageLoadedBackground;
	}

	
}
