/*
 * Handles ordinary taps through View.OnClickListener by passing the tapped view to the held
 * activity's onDeleteAccountClicked, which does the work.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

public final class MenuActivityLongClickListener implements View.OnClickListener {

    public final MenuActivity activity;

    public MenuActivityLongClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onDeleteAccountClicked(view);
    }
}
