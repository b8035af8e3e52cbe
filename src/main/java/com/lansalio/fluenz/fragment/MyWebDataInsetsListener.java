/*
 * Stateless insets listener that sends every dispatch to MyWebDataFragment.applyTopInset and
 * returns that result, so one instance can serve any view.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class MyWebDataInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return MyWebDataFragment.applyTopInset(view, windowInsetsCompat);
    }
}
