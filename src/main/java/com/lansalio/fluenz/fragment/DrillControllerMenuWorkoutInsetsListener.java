/*
 * Bridges androidx's OnApplyWindowInsetsListener to the static
 * DrillControllerMenuWorkoutFragment.applyWindowInsetsHeight, passing the fragment and view
 * captured at construction on every dispatch.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class DrillControllerMenuWorkoutInsetsListener implements
OnApplyWindowInsetsListener {
    public final DrillControllerMenuWorkoutFragment fragment;
    public final View insetView;

    public DrillControllerMenuWorkoutInsetsListener(DrillControllerMenuWorkoutFragment drillControllerMenuWorkoutFragment, View view) {
        this.fragment = drillControllerMenuWorkoutFragment;
        this.insetView = view;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The dispatched view follows the captured one as third argument, and the helper's result
        // is returned unchanged.
        return DrillControllerMenuWorkoutFragment.applyWindowInsetsHeight(this.fragment, this.insetView, view, windowInsetsCompat);
    }
}
