package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Passes window insets, together with the fragment and a stored view, to
 * TryLanguageFragment.applyInsetMargins.
 */
public final class TryLanguageInsetsListener implements
OnApplyWindowInsetsListener {
    public final TryLanguageFragment fragment;
    public final View insetView;

    public TryLanguageInsetsListener(TryLanguageFragment tryLanguageFragment, View view) {
        this.fragment = tryLanguageFragment;
        this.insetView = view;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return TryLanguageFragment.applyInsetMargins(this.fragment, this.insetView, view, windowInsetsCompat);
    }
}
