/*
 * Connects a TracksDownloadFragment to its inflated view. The constructor assigns the recycler
 * view, the title and two buttons, and sends clicks on the done, delete-mode and back views to
 * deactivateDeleteMode, activateDeleteMode and back. unbind clears the same fields and listeners
 * and may run only once.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

public class TracksDownloadFragment_ViewBinding implements Unbinder {
    private TracksDownloadFragment target;

    /**
     * Kept so unbind can detach the click listeners from the same views.
     */
    private View viewTrackDeleteDone;
    private View viewTrackDeleteMode;
    private View viewTracksBack;

    @UiThread public TracksDownloadFragment_ViewBinding(final TracksDownloadFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.tracks_types, "field 'mRecyclerView'", RecyclerView.class);
        target.mViewTitle = Utils.findRequiredViewAsType(source, R.id.tracks_name, "field 'mViewTitle'", TextView.class);

        View view;
        // The done and delete-mode views each fill a field and also get a click handler, so one
        // lookup serves both.
        view = Utils.findRequiredView(source, R.id.track_delete_done, "field 'mDoneButton' and method 'deactivateDeleteMode'");
        target.mDoneButton = view;
        viewTrackDeleteDone = view;
        // The debouncing listener drops a repeat click that arrives before the first one has been
        // cleared, so a double tap calls deactivateDeleteMode once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deactivateDeleteMode();
            }
        });

        view = Utils.findRequiredView(source, R.id.track_delete_mode, "field 'mDeleteModeButton' and method 'activateDeleteMode'");
        target.mDeleteModeButton = view;
        viewTrackDeleteMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.activateDeleteMode();
            }
        });

        // The back view gets only a click handler; the fragment holds no field for it.
        view = Utils.findRequiredView(source, R.id.tracks_back, "method 'back'");
        viewTracksBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override @CallSuper public void unbind() {
        TracksDownloadFragment target = this.target;
        // A second unbind call throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the fragment's view fields are null, so methods that use them, such as
        // collapseTypesAndRefresh, must not be called.
        target.mRecyclerView = null;
        target.mViewTitle = null;
        target.mDoneButton = null;
        target.mDeleteModeButton = null;

        // Removing the listeners stops the views from calling into the fragment.
        viewTrackDeleteDone.setOnClickListener(null);
        viewTrackDeleteDone = null;
        viewTrackDeleteMode.setOnClickListener(null);
        viewTrackDeleteMode = null;
        viewTracksBack.setOnClickListener(null);
        viewTracksBack = null;
    }
}
