/*
 * Video view whose size is dictated by the caller rather than by layout: onMeasure always reports
 * the forced width and height. Callers first supply the screen and video sizes. showFullscreenSize
 * and showNormalSize then derive new forced dimensions from those sizes, and toggleFullscreen
 * switches between the two using the stored mode flag.
 */
package com.lansalio.fluenz.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    /**
     * Forced size reported by onMeasure. Both values are 0 until setDimensions or a show method
     * runs.
     */
    private int mForceHeight = 0;
    private int mForceWidth = 0;

    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;

    private int mFullscreenHeight = 0;
    private int mFullscreenWidth = 0;

    private boolean mFullscreenSize;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isFullscreen() {
        return mFullscreenSize;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. Before any size is forced, the view measures as 0x0.
        this.setMeasuredDimension(mForceWidth, mForceHeight);
    }

    public void setDimensions(int w, int h) {
        this.mForceWidth = w;
        this.mForceHeight = h;
    }

    public void setScreenDimensions(int w, int h) {
        mScreenWidth = w;
        mScreenHeight = h;
    }

    public void setVideoDimensions(int w, int h) {
        mVideoWidth = w;
        mVideoHeight = h;
    }

    @SuppressLint("WrongCall")
    public void showFullscreenSize() {
        mFullscreenSize = true;
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Fills the screen height and keeps the video aspect ratio. For example, video
            // 1920x1080 on a screen 1080 high gives width 1080 * 1.777 = 1920. If the video size
            // is unknown, the screen width is used instead.
            mFullscreenWidth = (int) (mScreenHeight * (((float)mVideoWidth / (float)mVideoHeight)));
        } else {
            mFullscreenWidth = mScreenWidth;
        }
        mFullscreenHeight = mScreenHeight;
        setDimensions(mFullscreenWidth, mFullscreenHeight);
        // Called directly so the measured size updates at once. The arguments are not read,
        // because onMeasure uses the forced fields.
        onMeasure(mFullscreenWidth, mFullscreenHeight);
    }

    @SuppressLint("WrongCall")
    public void showNormalSize() {
        mFullscreenSize = false;
        int newWidth = mScreenWidth;
        int newHeight = mScreenHeight;

        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Fills the screen width and keeps the aspect ratio. The cast truncates, so width 1080
            // with video 1920x1080 gives height 607. Without a video size, the full screen height
            // is kept.
            newHeight = (int) (newWidth * (((float)mVideoHeight / (float)mVideoWidth)));
        }
        setDimensions(newWidth, newHeight);
        onMeasure(newWidth, newHeight);
    }

    public void toggleFullscreen() {
        if (mFullscreenSize) {
            showNormalSize();
        } else {
            showFullscreenSize();
        }
    }
}
