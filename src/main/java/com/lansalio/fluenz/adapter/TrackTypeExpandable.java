/*
 * Shows one downloadable group of audio tracks as an expandable list row whose header shows the
 * group's download state and whose children come from the local track query once the group is
 * installed. bindViewHolder picks download mode or delete mode from mDeleteMode, has
 * ContentHolder.updateStatus paint the status that AudioTrackManager reports, and registers the
 * holder with the manager so later queue, progress, error and install callbacks repaint the row.
 * Clicks on the download or delete buttons open confirmation dialogs built by ViewUtil, whose
 * listeners call download, removeTrack or uninstall on AudioTrackManager. The status text doubles
 * as the row's state: expansion, the delete branch and the download click handler all compare it
 * against the holder's status strings.
 */
package com.lansalio.fluenz.adapter;

import android.animation.ObjectAnimator;
import eu.davidea.flexibleadapter.items.IFlexible;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.AudioTrack;
import com.lansalio.fluenz.interfaces.TrackListener;
import com.lansalio.fluenz.manager.AudioTrackManager;
import com.lansalio.fluenz.persistence.queries.AudioTrackQueries;
import com.lansalio.fluenz.util.ViewUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class TrackTypeExpandable extends AbstractExpandableItem<TrackTypeExpandable.ContentHolder, TrackSubItem> {
    /**
     * Holder from the most recent bind; collapse() toggles expansion through it, so it is only
     * usable after the item has been bound once.
     */
    private ContentHolder mHolder;
    /**
     * Click handlers read this when they build dialogs; the warning and delete dialogs are skipped
     * when the context has been cleared.
     */
    WeakReference<Context> mContext;
    private String mUrl;
    private String mTitle;
    private String mTrackCode;
    private String mMainTitle;

    /**
     * Set by addSubItems on the first successful load, so later binds or install callbacks that
     * reload the tracks add no duplicate children; nothing in this class resets it.
     */
    private boolean mLoaded;
    /**
     * Read at bind time and by the holder's progress handling; setDeleteMode only stores it, so
     * the row changes on its next bind.
     */
    private boolean mDeleteMode;
    private TrackListener mTrackListener;

    public TrackTypeExpandable(WeakReference<Context> pContext, String pMainTitle, String pTitle, String pTrackCode, String pUrl, TrackListener pTrackListener) {
        DLog.d("TRACK", "Track code: " + pTrackCode + " url: " + pUrl);
        mUrl = pUrl;
        mTitle = pTitle;
        mTrackCode = pTrackCode;
        mLoaded = false;

        mContext = pContext;
        mMainTitle = pMainTitle;
        mTrackListener = pTrackListener;
    }

	/**
	 * The holder gets references back to this item, its track code and its listener, because the
	 * listener callbacks, the row click and addSubItems read them from the holder rather than from
	 * the item.
	 */
	@Override
	public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ContentHolder holder, int position, List<Object> payloads) {
        holder.getTitle().setText(mTitle);
        holder.expandable = this;
        mHolder = holder;
        holder.trackCode = mTrackCode;
        holder.trackListener = mTrackListener;

        //region Compruebo el modo (descarga/borrado)
        //si estoy en modo descarga
        if (!mDeleteMode) {
            holder.getStatus().setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.collapsableIcon.setVisibility(View.VISIBLE);
            holder.getProgress().setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.disabledDeleteButton.setVisibility(View.GONE);

            // updateStatus both paints the status text, colour and progress bar and returns the
            // status that chooses the branch below.
            AudioTrackManager.DownloadStatus downloadStatus = holder.updateStatus(mTrackCode);
            DLog.d("TRACK", "status: " + downloadStatus.name());
            if(downloadStatus == AudioTrackManager.DownloadStatus.INSTALLED)
            {
                // Installed: active arrow, rotation snapped to the current expanded state, and
                // sub-items loaded without expanding; mLoaded keeps repeated binds from adding
                // them again.
                holder.collapsableIcon.setImageDrawable(DApplication.getDrawableFrom(R.drawable.table_cell_arrow));
                holder.updateCollapsibleIcon();
                holder.loadData(mTrackCode, false);
            }
            else {
                // Any other status gets the inactive arrow; the download button stays clickable
                // except while queued or downloading, so for example ERROR lets the user open the
                // retry dialog.
                holder.collapsableIcon.setImageDrawable(DApplication.getDrawableFrom(R.drawable.table_cell_arrow_inactive));
                holder.downloadButton.setOnClickListener(new ContentClickListener(this, holder));
                holder.downloadButton.setClickable(downloadStatus != AudioTrackManager.DownloadStatus.QUEUE
                        && downloadStatus != AudioTrackManager.DownloadStatus.DOWNLOADING);
                holder.updateCollapsibleIcon();
            }

            // The holder is registered for this track code so the manager's callbacks reach the
            // row that shows it.
            AudioTrackManager.instance().setListener(mTrackCode, holder);

        }
        //estoy en modo de borrado
        else {
            // The status is still refreshed because the choice below compares the status text with
            // STATUS_INSTALLED, even though the status view is then hidden.
            holder.updateStatus(mTrackCode);
            holder.getStatus().setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.getProgress().setVisibility(View.INVISIBLE);
            holder.collapsableIcon.setVisibility(View.INVISIBLE);

            //si el status actual es instalado:
            if (holder.getStatus().getText().equals(holder.STATUS_INSTALLED)) {
                //Mostrar marca que permita eliminar
                holder.deleteButton.setVisibility(View.VISIBLE);
                // Only an installed group gets the active delete button and its confirmation
                // handler.
                holder.disabledDeleteButton.setVisibility(View.GONE);

                holder.deleteButton.setOnClickListener(new DeleteClickListener(this));
            }
            //si no está instalado
            else {
                //habilitar marca que NO permita borrar
                holder.deleteButton.setVisibility(View.GONE);
                // Groups that aren't installed show the disabled marker and have no delete handler
                // attached.
                holder.disabledDeleteButton.setVisibility(View.VISIBLE);
            }
        }

        //endregion

	}

	@Override
	public int getLayoutRes() {
		return R.layout.item_audio_track_expandable;
	}

	@Override
	public ContentHolder createViewHolder(View view, FlexibleAdapter adapter) {

		return new ContentHolder(view, adapter);
	}

    /**
     * Inner class, so its own code also reads mDeleteMode of the item that created it. As
     * AudioTrackManager.TrackListener it reacts only to callbacks whose code equals trackCode,
     * which is set at bind.
     */
    public class ContentHolder extends ExpandableViewHolder implements AudioTrackManager.TrackListener {

        TextView title;
        TextView status;
        ProgressBar progress;
        View downloadButton;
        ImageView collapsableIcon;
        View deleteButton;
        View disabledDeleteButton;
        TrackTypeExpandable expandable;
        String trackCode;
        TrackListener trackListener;

        /**
         * These strings act as state: the row click, delete mode and ContentClickListener decide
         * by comparing the status text with them, so they must differ from one another.
         */
        private final String STATUS_INSTALLED = DApplication.getInstance().getString(R.string.tracks_status_installed);
        private final String STATUS_ERROR = DApplication.getInstance().getString(R.string.tracks_status_error);
        private final String STATUS_DOWNLOADING = DApplication.getInstance().getString(R.string.tracks_status_downloading);
        private final String STATUS_QUEUE = DApplication.getInstance().getString(R.string.tracks_status_queue);
        private final String STATUS_NOT_QUEUE = DApplication.getInstance().getString(R.string.tracks_status_download);
        private final int STATUS_DOWNLOADING_COLOR = DApplication.getColorFrom(R.color.session_download_status_text_loading);
        private final int STATUS_INSTALLED_COLOR = DApplication.getColorFrom(R.color.session_download_status_text_installed);
        private final int STATUS_ERROR_COLOR = DApplication.getColorFrom(R.color.session_download_status_text_error);
        private final int STATUS_QUEUE_COLOR = DApplication.getColorFrom(R.color.session_download_status_text_queue);
        private final int STATUS_NOT_QUEUE_COLOR = DApplication.getColorFrom(R.color.session_download_status_text_download);

        public ContentHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            title = view.findViewById(R.id.track_type_name);
            status = view.findViewById(R.id.track_download_status);
            downloadButton = view.findViewById(R.id.track_download_button);
            progress = view.findViewById(R.id.track_download_progress);
            collapsableIcon = view.findViewById(R.id.collapsable_icon);
            deleteButton = view.findViewById(R.id.track_delete_button);
            disabledDeleteButton = view.findViewById(R.id.track_delete_button_disabled);
            // Expands only when the status reads installed and is visible; in delete mode the
            // status view is invisible, so clicks do nothing. The icon animation reads the state
            // after the toggle.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status.getText().equals(STATUS_INSTALLED) && status.getVisibility() == View.VISIBLE)
                    {
                        toggleExpansion();
                        animateCollapsibleIcon();
                    }
                }
            });

        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public void setStatus(TextView status) {
            this.status = status;
        }

        public void setProgress(ProgressBar progress) {
            this.progress = progress;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getStatus() {
            return status;
        }

        public ProgressBar getProgress() {
            return progress;
        }

        /**
         * Every callback first compares the code, so events for other track codes leave this row
         * untouched.
         */
        @Override
        public void onDownloadError(String pTrackCode) {
            if(trackCode.equals(pTrackCode)) {
                setErrorStatus();
                getProgress().setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onQueue(String pTrackCode) {
            if(trackCode.equals(pTrackCode)) {
                DLog.d("TRACk", "onQueue");
                setQueueStatus();
                getProgress().setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The progress bar is hidden in delete mode, so progress updates change its value but make
         * it visible only in download mode.
         */
        @Override
        public void onProgress(String pTrackCode, int pProgress) {
            if(trackCode.equals(pTrackCode)) {
                setDownloadingStatus();
                getProgress().setProgress(pProgress);

                if(!mDeleteMode)
                    getProgress().setVisibility(View.VISIBLE);
            }
        }

        /**
         * The list passed in is only logged; the children are read again through loadData, and
         * expanding is not requested, so the row stays closed.
         */
        @Override
        public void onTrackInstalled(List<AudioTrack> pSubTrackList, String pTrackCode) {
            if(trackCode.equals(pTrackCode)) {
                DLog.d("TRACK", "onTrackInstalled: " + pSubTrackList.size() + " subItemsCount: " + getSubItemsCount() + " trackCode: " + pTrackCode);
                setInstalledStatus();
                getProgress().setVisibility(View.INVISIBLE);
                collapsableIcon.setImageDrawable(DApplication.getDrawableFrom(R.drawable.table_cell_arrow));

                loadData(pTrackCode, false);
            }
        }

        /**
         * Public entry point to toggleExpansion, used by collapse() and addSubItems.
         */
        public void toggleExpand() {
            toggleExpansion();
        }

        /**
         * Each status setter sets text, colour and the download button's clickability; all but
         * setInstalledStatus also switch to the inactive arrow, so installed callers set the
         * active arrow themselves.
         */
        public void setDownloadingStatus() {
            status.setText(STATUS_DOWNLOADING);
            status.setTextColor(STATUS_DOWNLOADING_COLOR);
            collapsableIcon.setImageDrawable(DApplication.getDrawableFrom(R.drawable.table_cell_arrow_inactive));
            downloadButton.setClickable(false);
        }

        public void setInstalledStatus() {
            status.setText(STATUS_INSTALLED);
            status.setTextColor(STATUS_INSTALLED_COLOR);
            downloadButton.setClickable(false);
        }

        public void setErrorStatus() {
            status.setText(STATUS_ERROR);
            status.setTextColor(STATUS_ERROR_COLOR);
            collapsableIcon.setImageDrawable(DApplication.getDrawableFrom(R.drawable.table_cell_arrow_inactive));
            downloadButton.setClickable(true);
        }

        public void setQueueStatus() {
            status.setText(STATUS_QUEUE);
            status.setTextColor(STATUS_QUEUE_COLOR);
            collapsableIcon.setImageDrawable(DApplication.getDrawableFrom(R.drawable.table_cell_arrow_inactive));
            downloadButton.setClickable(false);
        }

        public void setNotQueueStatus() {
            status.setText(STATUS_NOT_QUEUE);
            status.setTextColor(STATUS_NOT_QUEUE_COLOR);
            downloadButton.setClickable(true);
            collapsableIcon.setImageDrawable(DApplication.getDrawableFrom(R.drawable.table_cell_arrow_inactive));
        }

        /**
         * Asks the manager for the status, applies the matching setter and progress visibility,
         * and returns the status. While downloading it restores the manager's last progress when
         * there is one, so a row bound mid-download shows the last reported value; a status not
         * listed leaves the views as they were.
         */
        public AudioTrackManager.DownloadStatus updateStatus(String pTrackCode) {
            AudioTrackManager.DownloadStatus downloadStatus = AudioTrackManager.instance().getDownloadStatus(pTrackCode);
            getStatus();

            switch (downloadStatus) {
                case ERROR:
                    setErrorStatus();
                    getProgress().setVisibility(View.INVISIBLE);
                    break;
                case DOWNLOADING:
                    setDownloadingStatus();
                    Integer lastProgress = AudioTrackManager.instance().getLastProgress(pTrackCode);
                    if(lastProgress != null)
                        getProgress().setProgress(lastProgress);

                    if(!mDeleteMode)
                        getProgress().setVisibility(View.VISIBLE);
                    
                    break;
                case QUEUE:
                    setQueueStatus();
                    getProgress().setVisibility(View.INVISIBLE);
                    break;
                case INSTALLED:
                    setInstalledStatus();
                    getProgress().setVisibility(View.INVISIBLE);

                    break;
                case NO_QUEUE:
                    setNotQueueStatus();
                    getProgress().setVisibility(View.INVISIBLE);
                    break;
            }
            return downloadStatus;
        }

        /**
         * A zero-duration animator snaps the arrow to -180 degrees when expanded and 0 when
         * collapsed, so a reused holder does not keep the rotation left by another item.
         */
        public void updateCollapsibleIcon() {
            ObjectAnimator valueAnimator;
            if(expandable.isExpanded())
                valueAnimator = ObjectAnimator.ofFloat(collapsableIcon, "rotation", -180f);
            else
                valueAnimator = ObjectAnimator.ofFloat(collapsableIcon, "rotation", 0.0f);

            valueAnimator.setDuration(0);
            valueAnimator.start();
        }

        /**
         * Must run after the expansion has been toggled, because it picks the direction from the
         * new expanded state.
         */
        public void animateCollapsibleIcon() {
            if(expandable.isExpanded())
                animateExpandView();
            else
                animateCollapseView();
        }

        /**
         * Rotates over 300 ms at constant speed, the same timing as animateCollapseView, so both
         * directions match.
         */
        public void animateExpandView() {
            ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(collapsableIcon, "rotation", -180f);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.start();
        }

        public void animateCollapseView() {
            ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(collapsableIcon, "rotation", 0.0f);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.start();
        }

        /**
         * The query runs on the io scheduler and delivers on the main thread because addSubItems
         * changes the adapter and views; errors go to logLoadError instead of reaching the
         * subscriber unhandled.
         */
        public void loadData(String pTrackCode, boolean pExpandAfterLoad) {

            AudioTrackQueries.getTracks(pTrackCode)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            list -> addSubItems(this, pTrackCode, pExpandAfterLoad, list),
                            throwable -> logLoadError(throwable)
                    );
        }

        /**
         * Each TrackSubItem gets the whole list plus its own index, and the header title read from
         * the title view; three tracks give sub-items with indices 0, 1 and 2 over the same list.
         */
        protected void addSubItems(ContentHolder pHolder, String pTrackCode, boolean pExpandAfterLoad, List<AudioTrack> pList) {
            if (!pHolder.expandable.mLoaded) {
                pHolder.expandable.mLoaded = true;

                Integer i = 0;
                for (AudioTrack audioTrack : pList) {
                    DLog.d("TRACK", "Add Track: " + pTrackCode + "#" + i + " " + pTrackCode + " expandable: " + pHolder.expandable.mTrackCode);
                    pHolder.expandable.addSubItem(new TrackSubItem(pHolder.getTitle().getText().toString(), pList, i, pHolder.trackListener));
                    i++;
                }

                //expando ahora
                if(pExpandAfterLoad) {
                    pHolder.toggleExpand();
                    pHolder.animateCollapsibleIcon();
                }
            }
        }

        /**
         * Static so the error lambda can use it without touching holder state; the error goes to
         * the local log and to Crashlytics as both a message and a recorded exception.
         */
        protected static void logLoadError(Throwable pError) {
            DLog.e("TRACK", "error loading tracks", pError);
            FirebaseCrashlytics.getInstance().log("error loading tracks");
            FirebaseCrashlytics.getInstance().recordException(pError);
        }
    }

    /**
     * Closes the row only when it is open, through the holder from the last bind.
     */
    public void collapse() {
        if (isExpanded())
            mHolder.toggleExpand();
    }


    /**
     * Equality and hashCode both use only mTitle, so two items with the same title count as one in
     * adapter lookups whatever their track codes.
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof TrackTypeExpandable) {
            TrackTypeExpandable inItem = (TrackTypeExpandable) inObject;
            return this.mTitle.equals(inItem.mTitle);
        }
        return false;
    }

    @Override
	public int hashCode() {
		return mTitle.hashCode();
	}

    public boolean isDeleteMode() {
        return mDeleteMode;
    }

    public void setDeleteMode(boolean pDeleteMode) {
        this.mDeleteMode = pDeleteMode;
    }

    /**
     * Does nothing itself; pressing the button only closes the dialog.
     */
    private static class CancelDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Retry button of the error dialog: starts the download again with this item's code and URL.
     */
    private static class DialogListener implements DialogInterface.OnClickListener {
        TrackTypeExpandable instance;

        DialogListener(TrackTypeExpandable pInstance) {
            instance = pInstance;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            AudioTrackManager.instance().download(instance.mTrackCode, instance.mUrl);
        }
    }

    /**
     * Continue button of the first-download warning; it calls the same download as the retry
     * listener.
     */
    private static class DialogSecondListener implements DialogInterface.OnClickListener {
        TrackTypeExpandable instance;

        DialogSecondListener(TrackTypeExpandable pInstance) {
            instance = pInstance;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            AudioTrackManager.instance().download(instance.mTrackCode, instance.mUrl);
        }
    }

    /**
     * Branches on the status text: an errored group gets a dialog offering clear or retry, and any
     * other status gets a warning that must be confirmed before downloading.
     */
    private static class ContentClickListener implements View.OnClickListener {
        TrackTypeExpandable instance;
        ContentHolder content;

        ContentClickListener(TrackTypeExpandable pInstance, ContentHolder pContent) {
            instance = pInstance;
            content = pContent;
        }

        @Override
        public void onClick(View view) {
            DLog.d("TRACK", "click download, getText: " + content.getStatus().getText());
            if (content.getStatus().getText().equals(content.STATUS_ERROR)) {
                // Creamos un builder el cual recibe como parametro el contexto
                String title = DApplication.getStringFrom(R.string.tracks_dialog_error_title);
                String description = DApplication.getStringFrom(R.string.tracks_dialog_error_description);

                Dialog al = ViewUtil.createAlertDialog(
                        instance.mContext.get(),
                        title,
                        description,
                        R.string.tracks_dialog_error_clear, new ContentDialogListener(instance, content),
                        R.string.tracks_dialog_error_retry, new DialogListener(instance),
                        null, null);
                // Touching outside won't dismiss it, so the user has to pick a button.
                al.setCanceledOnTouchOutside(false);
                al.show();
            } else {
                Context context = instance.mContext.get();
                if (context != null) {
                    Dialog alertDialog = ViewUtil.createAlertDialog(
                            context,
                            R.string.tracks_download_warning_title,
                            DApplication.getStringFrom(R.string.tracks_download_warning_description),
                            R.string.tracks_download_warning_cancel, new CancelDialogListener(),
                            R.string.tracks_download_warning_continue, new DialogSecondListener(instance));
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Confirmed delete: asks the manager to uninstall and hands it ExpandRunnable, which the
     * manager runs when it decides.
     */
    private static class DialogDeleteListener implements DialogInterface.OnClickListener {
        TrackTypeExpandable instance;

        DialogDeleteListener(TrackTypeExpandable pInstance) {
            instance = pInstance;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            DLog.d("TRACK", "Delete! " + instance.mTrackCode);
            AudioTrackManager.instance().uninstall(instance.mTrackCode, new ExpandRunnable(instance));
        }
    }

    /**
     * Clear button of the error dialog: drops the track from the manager, registers the holder
     * again for this code and repaints the row from the status the manager then reports.
     */
    private static class ContentDialogListener implements DialogInterface.OnClickListener {
        TrackTypeExpandable instance;
        ContentHolder content;

        ContentDialogListener(TrackTypeExpandable pInstance, ContentHolder pHolder) {
            instance = pInstance;
            content = pHolder;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            AudioTrackManager.instance().removeTrack(instance.mTrackCode);
            AudioTrackManager.instance().setListener(instance.mTrackCode, content);
            content.updateStatus(instance.mTrackCode);
        }
    }

    /**
     * Asks for confirmation, with a message built from the group's main title and this item's
     * title, before any uninstall.
     */
    private static class DeleteClickListener implements View.OnClickListener {
        TrackTypeExpandable instance;

        DeleteClickListener(TrackTypeExpandable pInstance) {
            instance = pInstance;
        }

        @Override
        public void onClick(View view) {
            Context context = instance.mContext.get();
            if (context != null) {
                String description = DApplication.getStringFrom(R.string.tracks_delete_confirm_description, instance.mMainTitle, instance.mTitle);
                Dialog alertDialog = ViewUtil.createAlertDialog(context,
                        R.string.tracks_delete_confirm_title,
                        description,
                        R.string.tracks_delete_confirm_no, new CancelDialogListener(),
                        R.string.tracks_delete_confirm_yes, new DialogDeleteListener(instance)
                );
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    }

    /**
     * Tells the item's TrackListener that a track was deleted; nothing happens when no listener
     * was given.
     */
    private static class ExpandRunnable implements Runnable {
        TrackTypeExpandable instance;

        ExpandRunnable(TrackTypeExpandable pInstance) {
            instance = pInstance;
        }

        @Override
        public void run() {
            if(instance.mTrackListener != null) {
                instance.mTrackListener.onDeleteTrack();
            }
        }
    }

}
