/*
 * Stateless insets listener that hands every insets dispatch to VideoPlayerActivity's static
 * applyWindowInsetPadding and passes back the insets it returns.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class VideoPlayerWindowInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return VideoPlayerActivity.applyWindowInsetPadding(view, windowInsets);
    }
}
