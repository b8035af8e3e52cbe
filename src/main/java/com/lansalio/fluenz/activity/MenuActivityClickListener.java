/*
 * Click listener that passes each tap, with the tapped view, to the held activity's
 * onSidebarBuyClicked, which decides what the tap does.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

public final class MenuActivityClickListener implements View.OnClickListener {

    public final MenuActivity activity;

    public MenuActivityClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onSidebarBuyClicked(view);
    }
}
