/*
 * Bridges the androidx insets callback to the static DrillActivity.applyWindowInsets, handing over
 * the activity captured at construction plus the view and insets. Whatever that method returns
 * goes back to the framework unchanged.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class DrillInsetsListener implements OnApplyWindowInsetsListener {
    public final DrillActivity drillActivity;

    public DrillInsetsListener(DrillActivity drillActivity) {
        this.drillActivity = drillActivity;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return DrillActivity.applyWindowInsets(this.drillActivity, view, windowInsetsCompat);
    }
}
