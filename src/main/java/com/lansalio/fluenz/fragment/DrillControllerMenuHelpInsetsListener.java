package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Passes window insets, together with the fragment and a stored view, to
 * DrillControllerMenuHelpFragment.applyTopInsets.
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
        return DrillControllerMenuHelpFragment.applyTopInsets(this.fragment, this.insetView, view, windowInsetsCompat);
    }
}
