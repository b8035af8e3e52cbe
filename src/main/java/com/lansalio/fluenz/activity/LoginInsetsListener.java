/*
 * Forwards insets callbacks to LoginActivity.applyWindowInsets, passing the rootView fixed at
 * construction as well as the view the listener is attached to; the two need not be the same view.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class LoginInsetsListener implements OnApplyWindowInsetsListener {
    public final View rootView;

    public LoginInsetsListener(View rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return LoginActivity.applyWindowInsets(this.rootView, view, windowInsetsCompat);
    }
}
