/*
 * Insets listener that keeps one ImageView and, on each insets dispatch, passes it along with the
 * receiving view and insets to ForgotPasswordFragment.applyStatusBarInset.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ForgotPasswordInsetsListener implements OnApplyWindowInsetsListener {
    public final ImageView imageView;

    public ForgotPasswordInsetsListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The insets returned here continue through the dispatch, so the delegate alone decides
        // what is passed on.
        return ForgotPasswordFragment.applyStatusBarInset(this.imageView, view, windowInsetsCompat);
    }
}
