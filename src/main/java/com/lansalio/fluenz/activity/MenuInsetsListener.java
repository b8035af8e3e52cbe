/*
 * Stateless listener that sends every insets callback to the static
 * MenuActivity.clearWindowInsetsPadding and returns what it returns; one instance can serve
 * several views.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class MenuInsetsListener implements OnApplyWindowInsetsListener {
    public MenuInsetsListener() {
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return MenuActivity.clearWindowInsetsPadding(view, windowInsetsCompat);
    }
}
