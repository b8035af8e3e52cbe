/*
 * Click listener that forwards each click and the clicked view to
 * LoginFragment.onLogoClickToggleDomain for the fragment it was built with.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    public LoginClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View view) {
        LoginFragment.onLogoClickToggleDomain(this.fragment, view);
    }
}
