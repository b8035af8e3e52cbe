/*
 * Window-insets listener that zeroes the padding of the view it is set on and returns the insets
 * unchanged, via ViewUtil.clearViewPadding.
 */
package com.lansalio.fluenz.util;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ZeroPaddingInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        return ViewUtil.clearViewPadding(v, windowInsets);
    }
}
