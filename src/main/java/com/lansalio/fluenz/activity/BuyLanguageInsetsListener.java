/*
 * Forwards each window-insets callback to the static BuyLanguageActivity.applyWindowInsetsPadding
 * and returns its result unchanged. It keeps no state, so one instance can be installed on any
 * number of views.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class BuyLanguageInsetsListener implements OnApplyWindowInsetsListener {
    public BuyLanguageInsetsListener() {
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return BuyLanguageActivity.applyWindowInsetsPadding(view, windowInsetsCompat);
    }
}
