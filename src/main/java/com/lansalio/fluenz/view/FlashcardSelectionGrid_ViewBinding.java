/*
 * Unbinder that wires FlashcardSelectionGrid's protected view fields to children found by id, and
 * clears them again on unbind. The constructor looks up each id under the source view. unbind
 * drops the target and nulls every field, and may run only once per binding.
 */
package com.lansalio.fluenz.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

public class FlashcardSelectionGrid_ViewBinding implements Unbinder {
    private FlashcardSelectionGrid target;

    @UiThread
    public FlashcardSelectionGrid_ViewBinding(FlashcardSelectionGrid target) {
        // The grid acts as its own source, because it inflates its layout into itself.
        this(target, target);
    }

    @UiThread
    public FlashcardSelectionGrid_ViewBinding(FlashcardSelectionGrid target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type. The quoted field
        // name appears in the message.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mLocationIndicator = Utils.findRequiredViewAsType(source, R.id.location_indicator, "field 'mLocationIndicator'", TextView.class);
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ConstraintLayout.class);
        target.mLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'mLoadingSpinner'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FlashcardSelectionGrid target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mTitle = null;
        target.mLocationIndicator = null;
        target.mContainer = null;
        target.mLoadingSpinner = null;
    }
}
