package com.lansalio.fluenz.util;

import android.view.View;

import c1.o0_2;
import c1.u1_2;

/**
 * Insets listener that strips the view's padding and passes the insets on untouched.
 */
public final class ZeroPaddingInsetsListener implements o0_2 {
    @Override
    public final u1_2 onApplyWindowInsets(View v, u1_2 windowInsets) {
        return ViewUtil.clearViewPadding(v, windowInsets);
    }
}
