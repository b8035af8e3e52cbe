/*
 * Bridges androidx's OnApplyWindowInsetsListener to the static
 * DrillControllerMenuHelpDictionaryTopicFragment.setTopInsetHeight, passing the fragment and view
 * captured at construction on every dispatch.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class DrillControllerMenuHelpDictionaryTopicInsetsListener implements
OnApplyWindowInsetsListener {
    public final DrillControllerMenuHelpDictionaryTopicFragment fragment;
    public final View insetView;

    public DrillControllerMenuHelpDictionaryTopicInsetsListener(DrillControllerMenuHelpDictionaryTopicFragment drillControllerMenuHelpDictionaryTopicFragment, View view) {
        this.fragment = drillControllerMenuHelpDictionaryTopicFragment;
        this.insetView = view;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The view receiving the insets goes in third, after the captured view, and the helper's
        // return value is handed back to the dispatch unchanged.
        return DrillControllerMenuHelpDictionaryTopicFragment.setTopInsetHeight(this.fragment, this.insetView, view, windowInsetsCompat);
    }
}
