/*
 * Delegates insets callbacks to MenuActivity.applyRootInsets with the captured activity and header
 * view, so handling insets for one view can also adjust another.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class MenuHeaderInsetsListener implements OnApplyWindowInsetsListener {
    public final MenuActivity menuActivity;
    /**
     * Fixed at construction and passed on every callback, separately from the view that receives
     * the insets.
     */
    public final View headerView;

    public MenuHeaderInsetsListener(MenuActivity menuActivity, View headerView) {
        this.menuActivity = menuActivity;
        this.headerView = headerView;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        return MenuActivity.applyRootInsets(this.menuActivity, this.headerView, view, windowInsetsCompat);
    }
}
