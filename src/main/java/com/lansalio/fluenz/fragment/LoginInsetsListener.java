/*
 * Insets listener bound to one LoginFragment that sends each dispatch to the static
 * LoginFragment.applyWindowInsets with that fragment, the view and the insets.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class LoginInsetsListener implements OnApplyWindowInsetsListener {
    public final LoginFragment fragment;

    public LoginInsetsListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The delegate's result is returned unchanged, so it controls what later views receive.
        return LoginFragment.applyWindowInsets(this.fragment, view, windowInsetsCompat);
    }
}
