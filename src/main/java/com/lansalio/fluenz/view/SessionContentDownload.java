/*
 * Shows the download state of one session as a label and a progress bar, and follows changes by
 * observing a SessionDownloadStatus. setSessionDownloadStatus stops observing the old status,
 * stamps the new one with a fresh UUID and paints it at once. Later notifications from any thread
 * are posted to the UI thread, and toggleDownloadStatus paints only when the status still carries
 * this view's id. If the same status object is then bound to another view, it gets that view's id
 * and this view stops reacting to it. The enable flag, set by disableDownload and enableDownload,
 * matters only for the DOWNLOAD state.
 */
package com.lansalio.fluenz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.manager.SessionDownloadStatus;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class SessionContentDownload extends RelativeLayout implements Observer {

    TextView downloadStatusIcon;
    ProgressBar downloadProgress;

    /**
     * The status currently observed, replaced on each bind.
     */
    SessionDownloadStatus sessionDownloadStatus;

    /**
     * toggleDownloadStatus calls equals on this id, so a status must be bound before any repaint.
     */
    UUID statusId = null;

    /**
     * Read only in the DOWNLOAD case; it decides whether that state is clickable and which colour
     * it gets.
     */
    boolean enable = true;

    public SessionContentDownload(Context context) {
        super(context);

        initializeView();
    }

    public SessionContentDownload(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeView();
    }

    public SessionContentDownload(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initializeView();
    }

    private void toggleDownloadStatus(SessionDownloadStatus sessionDownloadStatus) {
        // Uses the same monitor as setSessionDownloadStatus and update, so a repaint cannot run in
        // the middle of a rebind.
        synchronized (this) {
            // A status stamped by a later bind, or by another view, has a different id and is
            // ignored.
            if (this.statusId.equals(sessionDownloadStatus.getId())) {
                // Read once here but used only by the LOADING and INSTALLED cases.
                int progress = sessionDownloadStatus.getSessionDownloadProgress();

                switch (sessionDownloadStatus.getSessionDownloadStatus()) {
                    case ERROR:
                        downloadStatusIcon.setText(getContext().getString(R.string.session_menu_error));
                        // Only ERROR, UPDATE and DOWNLOAD (when enable is true) leave the view
                        // enabled and so clickable; every other state disables it.
                        setEnabled(true);
                        downloadProgress.setVisibility(INVISIBLE);
                        downloadProgress.setProgress(0);
                        downloadStatusIcon.setTextColor(getResources().getColor(R.color.session_download_status_text_error));
                        break;
                    case DOWNLOAD:
                        if (enable) {
                            downloadStatusIcon.setText(getContext().getString(R.string.session_menu_download));
                            setEnabled(true);
                            downloadProgress.setVisibility(INVISIBLE);
                            downloadProgress.setProgress(0);
                            downloadStatusIcon.setTextColor(getResources().getColor(R.color.session_download_status_text_download));
                        } else {
                            downloadStatusIcon.setText(getContext().getString(R.string.session_menu_download));
                            setEnabled(false);
                            downloadProgress.setVisibility(INVISIBLE);
                            downloadProgress.setProgress(0);
                            downloadStatusIcon.setTextColor(getResources().getColor(R.color.menu_collapsible_item_border_deactivated));
                        }
                        break;
                    case QUEUED:
                        downloadStatusIcon.setText(getContext().getString(R.string.session_menu_queued));
                        setEnabled(false);
                        downloadProgress.setVisibility(INVISIBLE);
                        downloadProgress.setProgress(0);
                        downloadStatusIcon.setTextColor(getResources().getColor(R.color.session_download_status_text_queue));
                        break;
                    case LOADING:
                        downloadStatusIcon.setText(getContext().getString(R.string.session_menu_loading));
                        setEnabled(false);
                        downloadProgress.setVisibility(VISIBLE);
                        downloadStatusIcon.setTextColor(getResources().getColor(R.color.session_download_status_text_loading));
                        // The bar only moves forward. If it shows 40, an update of 30 leaves it at
                        // 40 and an update of 55 sets 55; it goes back to 0 only in the other
                        // states or on a new bind.
                        if (progress > downloadProgress.getProgress())
                            downloadProgress.setProgress(progress);
                        break;
                    case INSTALLED:
                        downloadStatusIcon.setText(getContext().getString(R.string.session_menu_installed));
                        setEnabled(false);
                        downloadProgress.setVisibility(INVISIBLE);
                        // The bar is hidden here, but its value is still raised so that it holds
                        // the final progress.
                        if (progress > downloadProgress.getProgress())
                            downloadProgress.setProgress(progress);
                        downloadStatusIcon.setTextColor(getResources().getColor(R.color.session_download_status_text_installed));
                        break;
                    case UPDATE:
                        downloadStatusIcon.setText(getContext().getString(R.string.session_menu_update));
                        setEnabled(true);
                        downloadProgress.setVisibility(INVISIBLE);
                        downloadProgress.setProgress(0);
                        downloadStatusIcon.setTextColor(getResources().getColor(R.color.session_download_status_text_update));
                        break;
                    // Any other state leaves the display unchanged.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Takes effect at once and also holds for later DOWNLOAD updates; the grey label stays until
     * the next repaint, whatever the current state.
     */
    public void disableDownload() {
        enable = false;
        setEnabled(false);
        downloadStatusIcon.setTextColor(getResources().getColor(R.color.menu_collapsible_item_border_deactivated));
    }

    /**
     * Does not call setEnabled(true), so the view stays unclickable until a later update moves it
     * to ERROR, DOWNLOAD or UPDATE.
     */
    public void enableDownload() {
        enable = true;
        downloadStatusIcon.setTextColor(getResources().getColor(R.color.session_download_status_text_download));
    }

    public void initializeView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.session_content_download, this, true);

        downloadStatusIcon = findViewById(R.id.session_content_download_status);
        downloadProgress = findViewById(R.id.session_content_download_progress);
    }

    public void refreshDownloadStatus(final SessionDownloadStatus sessionDownloadStatus) {
        // post queues the work on the view's UI thread; the final parameter is captured so the
        // runnable paints the status that was passed in.
        post(new Runnable() {
            @Override
            public void run() {
                toggleDownloadStatus(sessionDownloadStatus);
            }
        });
    }

    public void setDownloadClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setSessionDownloadStatus(SessionDownloadStatus sessionDownloadStatus) {
        synchronized (this) {
            // A new id is made on every call, even for the same object, so any update still queued
            // for an earlier bind fails the id check.
            this.statusId = UUID.randomUUID();

            if (this.sessionDownloadStatus != null) {
                // Stops notifications from the previously bound status.
                this.sessionDownloadStatus.deleteObserver(this);
            }

            // With null, the view stops observing and keeps its current display.
            if (sessionDownloadStatus != null) {
                this.sessionDownloadStatus = sessionDownloadStatus;
                this.sessionDownloadStatus.setId(statusId);
                this.sessionDownloadStatus.addObserver(this);
                // Resets the bar so the forward-only progress rule starts again from 0 for the new
                // status.
                downloadProgress.setProgress(0);

                // Paints directly rather than posting, so this method must be called on the UI
                // thread.
                toggleDownloadStatus(this.sessionDownloadStatus);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        synchronized (this) {
            // Only SessionDownloadStatus objects register this observer, so the cast holds; the
            // data argument is not used.
            refreshDownloadStatus((SessionDownloadStatus) observable);
        }
    }
}
