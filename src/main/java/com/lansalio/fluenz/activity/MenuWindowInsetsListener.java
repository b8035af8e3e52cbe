/*
 * Window-insets listener tied to one MenuActivity instance. Each insets dispatch goes to the
 * static applyMainContainerInsets, along with that activity and the receiving view, and the insets
 * it returns go back to the framework.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class MenuWindowInsetsListener implements OnApplyWindowInsetsListener {

    public final MenuActivity activity;

    public MenuWindowInsetsListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return MenuActivity.applyMainContainerInsets(this.activity, view, insets);
    }
}
