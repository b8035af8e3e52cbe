/*
 * Stateless OnApplyWindowInsetsListener that sends the view receiving insets, with the insets, to
 * TracksPlayerFragment.applyInsetPadding and returns its result.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class TracksPlayerFragmentInsetsListener implements
OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return TracksPlayerFragment.applyInsetPadding(view, windowInsetsCompat);
    }
}
