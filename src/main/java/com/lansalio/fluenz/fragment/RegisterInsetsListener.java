/*
 * Insets listener that captures two views at construction and, on each dispatch, passes both, plus
 * the receiving view and insets, to RegisterFragment.applyInsetMargins.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class RegisterInsetsListener implements OnApplyWindowInsetsListener {
    public final View firstView;
    public final View secondView;

    public RegisterInsetsListener(View firstView, View secondView) {
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // firstView is passed before secondView, in the same order as the constructor arguments.
        return RegisterFragment.applyInsetMargins(this.firstView, this.secondView, view, windowInsetsCompat);
    }
}
