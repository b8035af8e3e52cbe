package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Passes window insets, together with the fragment and a stored view, to
 * DrillControllerMenuHelpPlainTopicFragment.applyTopInsets.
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
        return DrillControllerMenuHelpPlainTopicFragment.applyTopInsets(this.fragment, this.insetView, view, windowInsetsCompat);
    }
}
