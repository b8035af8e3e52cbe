/*
 * Stateless insets listener that hands every insets dispatch for a view to
 * PendingActivationActivity's static applyWindowInsetPadding and passes back the insets it
 * returns.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class PendingActivationWindowInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return PendingActivationActivity.applyWindowInsetPadding(view, windowInsets);
    }
}
