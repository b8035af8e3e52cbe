/*
 * Stateless OnApplyWindowInsetsListener that sends the view receiving insets, with the insets, to
 * EditPasswordFragment.applyTopInsetPadding and returns its result.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class EditPasswordInsetsListener implements
OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return EditPasswordFragment.applyTopInsetPadding(view, windowInsetsCompat);
    }
}
