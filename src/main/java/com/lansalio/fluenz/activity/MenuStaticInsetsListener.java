/*
 * Stateless window-insets listener that hands each insets dispatch to MenuActivity's static
 * applyStaticInsets and returns whatever insets that method produces.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class MenuStaticInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return MenuActivity.applyStaticInsets(view, windowInsets);
    }
}
