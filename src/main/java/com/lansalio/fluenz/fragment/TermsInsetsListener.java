/*
 * Insets listener that keeps one ImageView and, on each dispatch, calls
 * TermsFragment.applyTopInsetMargin with that image, the receiving view and the insets, then
 * returns that result.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class TermsInsetsListener implements OnApplyWindowInsetsListener {
    public final ImageView imageView;

    public TermsInsetsListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return TermsFragment.applyTopInsetMargin(this.imageView, view, windowInsetsCompat);
    }
}
