package com.lansalio.fluenz.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.g_2;

import com.lansalio.fluenz.R;

import d.i_2;
import d.k1_2;

public class FlashcardSelectionGrid_ViewBinding implements Unbinder {
    private FlashcardSelectionGrid target;

    @k1_2
    public FlashcardSelectionGrid_ViewBinding(FlashcardSelectionGrid target) {
        // The views are looked up inside the target itself.
        this(target, target);
    }

    @k1_2
    public FlashcardSelectionGrid_ViewBinding(FlashcardSelectionGrid target, View source) {
        this.target = target;

        target.mRecyclerView = g_2.f(source, R.id.grid_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mTitle = g_2.f(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mLocationIndicator = g_2.f(source, R.id.location_indicator, "field 'mLocationIndicator'", TextView.class);
        target.mContainer = g_2.f(source, R.id.container, "field 'mContainer'", ConstraintLayout.class);
        target.mLoadingSpinner = g_2.f(source, R.id.loading_spinner, "field 'mLoadingSpinner'", ProgressBar.class);
    }

    @Override
    @i_2
    public void unbind() {
        FlashcardSelectionGrid target = this.target;
        // A second unbind throws, and nulling target first is what makes this check work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All fields are null after this, so the grid must not touch its views again.
        target.mRecyclerView = null;
        target.mTitle = null;
        target.mLocationIndicator = null;
        target.mContainer = null;
        target.mLoadingSpinner = null;
    }
}
