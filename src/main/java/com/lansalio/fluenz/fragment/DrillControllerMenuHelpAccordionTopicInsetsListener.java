/*
 * Bridges androidx's OnApplyWindowInsetsListener to the static
 * DrillControllerMenuHelpAccordionTopicFragment.setTopInsetHeight, passing the fragment and view
 * captured at construction on every dispatch.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class DrillControllerMenuHelpAccordionTopicInsetsListener
implements OnApplyWindowInsetsListener {
    public final DrillControllerMenuHelpAccordionTopicFragment fragment;
    public final View insetView;

    public DrillControllerMenuHelpAccordionTopicInsetsListener(DrillControllerMenuHelpAccordionTopicFragment drillControllerMenuHelpAccordionTopicFragment, View view) {
        this.fragment = drillControllerMenuHelpAccordionTopicFragment;
        this.insetView = view;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The view receiving the insets goes in third, after the captured view, and the helper's
        // return value is handed back to the dispatch unchanged.
        return DrillControllerMenuHelpAccordionTopicFragment.setTopInsetHeight(this.fragment, this.insetView, view, windowInsetsCompat);
    }
}
