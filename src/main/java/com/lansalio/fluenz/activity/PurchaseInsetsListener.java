/*
 * Stateless insets listener that delegates to the static PurchaseActivity.applyWindowInsetsPadding
 * and returns its result, so a single shared instance works for any view.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class PurchaseInsetsListener implements OnApplyWindowInsetsListener {
    public PurchaseInsetsListener() {
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return PurchaseActivity.applyWindowInsetsPadding(view, windowInsetsCompat);
    }
}
