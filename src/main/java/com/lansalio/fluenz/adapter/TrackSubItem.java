/*
 * Shows one audio track's name as a row with a play button. Each item keeps the whole track list
 * and its own index in it, so starting playback can pass the full list and a start position to the
 * TrackListener. The button's click handler is built around this item, and playTrack forwards the
 * stored type name, list and index.
 */
package com.lansalio.fluenz.adapter;

import android.view.View;
import android.widget.TextView;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.R;
import com.lansalio.fluenz.domain.AudioTrack;
import com.lansalio.fluenz.interfaces.TrackListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class TrackSubItem extends AbstractFlexibleItem<TrackSubItem.ContentHolder> {

    private String mTrackName;
    private TrackListener mListener;
    private int mTrackIndex;
    private String mTrackTypeName;
    private List<AudioTrack> mTracks;

    public TrackSubItem(String trackType, List<AudioTrack> audioTracks, int trackIndex, TrackListener listener) {
        // Throws if trackIndex is outside audioTracks, so the index must point into the given
        // list.
        AudioTrack audioTrackForSubitem = audioTracks.get(trackIndex);
        this.mTrackName = audioTrackForSubitem.getName();
        this.mTrackTypeName = trackType;

        DLog.d("TRACK", "Track type subitme" + mTrackTypeName);

        this.mTrackIndex = trackIndex;
        // The list is kept by reference, not copied, so later changes to it show up in what
        // playTrack passes on.
        mTracks = audioTracks;
        this.mListener = listener;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TrackSubItem) {
            TrackSubItem inItem = (TrackSubItem) o;
            // Only names are compared, so tracks with the same name in different types or
            // positions count as equal.
            return this.mTrackName.equals(inItem.mTrackName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mTrackName.hashCode();
    }

    @Override
    public ContentHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ContentHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ContentHolder holder, int position, List payloads) {
        holder.trackName.setText(mTrackName);
        // A new listener is set on every bind, so a recycled holder stops pointing at the item it
        // showed before.
        holder.playButton.setOnClickListener(new TrackSubItemClickListener(this));
    }

    public static void playTrack(TrackSubItem trackSubItem, View v) {
        // Example: for the third track, the listener receives index 2 along with the full list and
        // this item's type name.
        trackSubItem.mListener.onPlayTrack(trackSubItem.mTrackTypeName, trackSubItem.mTracks, trackSubItem.mTrackIndex);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_audio_track_subitem;
    }

    public class ContentHolder extends FlexibleViewHolder {

        TextView trackName;
        TextView playButton;

        public ContentHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            trackName = (TextView) view.findViewById(R.id.track_subitem_name);
            playButton = (TextView) view.findViewById(R.id.track_subitem_play_button);
        }
    }
}
