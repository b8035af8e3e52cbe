/*
 * Click listener that forwards each click and its view to
 * SessionMenuFragment.onBuyFluenzButtonClick for the fragment given at construction.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

public final class SessionMenuClickListener implements View.OnClickListener {
    public final SessionMenuFragment fragment;

    public SessionMenuClickListener(SessionMenuFragment sessionMenuFragment) {
        this.fragment = sessionMenuFragment;
    }

    @Override
    public final void onClick(View view) {
        SessionMenuFragment.onBuyFluenzButtonClick(this.fragment, view);
    }
}
