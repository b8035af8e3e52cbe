/*
 * Lets DrillControllerMenuHelpFragment handle window insets for a view chosen when the listener is
 * made, rather than for the view the insets are dispatched to.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Passes window insets, together with a stored view, to the fragment's applyTopInsets.
 */
public final class DrillControllerMenuHelpInsetsListener implements
OnApplyWindowInsetsListener {
    public final DrillControllerMenuHelpFragment fragment;
    public final View insetView;

    public DrillControllerMenuHelpInsetsListener(DrillControllerMenuHelpFragment drillControllerMenuHelpFragment, View view) {
        this.fragment = drillControllerMenuHelpFragment;
        this.insetView = view;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The dispatched view argument is ignored; only insetView and the insets reach
        // applyTopInsets, and its result is returned as is.
        return this.fragment.applyTopInsets(this.insetView, windowInsetsCompat);
    }
}
