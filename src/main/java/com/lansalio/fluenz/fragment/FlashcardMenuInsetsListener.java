/*
 * Carries two views into FlashcardMenuFragment.applyInsetPadding on every inset dispatch; the
 * dispatched view follows them as third argument and the helper's result is returned.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class FlashcardMenuInsetsListener implements
OnApplyWindowInsetsListener {
    public final View firstView;
    public final View secondView;

    public FlashcardMenuInsetsListener(View view, View view2) {
        this.firstView = view;
        this.secondView = view2;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The helper takes firstView and secondView by position, so swapping them in the
        // constructor swaps their roles.
        return FlashcardMenuFragment.applyInsetPadding(this.firstView, this.secondView, view, windowInsetsCompat);
    }
}
