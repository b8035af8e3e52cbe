/*
 * Lets DrillControllerMenuHelpPlainTopicFragment handle window insets for a view chosen when the
 * listener is made, rather than for the view the insets are dispatched to.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Passes window insets, together with a stored view, to the fragment's applyTopInsets.
 */
public final class DrillControllerMenuHelpPlainTopicInsetsListener implements
OnApplyWindowInsetsListener {
    public final DrillControllerMenuHelpPlainTopicFragment fragment;
    public final View insetView;

    public DrillControllerMenuHelpPlainTopicInsetsListener(DrillControllerMenuHelpPlainTopicFragment drillControllerMenuHelpPlainTopicFragment, View view) {
        this.fragment = drillControllerMenuHelpPlainTopicFragment;
        this.insetView = view;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The dispatched view argument is ignored; only insetView and the insets reach
        // applyTopInsets, and its result is returned unchanged to the dispatch.
        return this.fragment.applyTopInsets(this.insetView, windowInsetsCompat);
    }
}
