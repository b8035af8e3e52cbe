/*
 * Holds the fragment and its replay and try buttons so every inset dispatch can call the static
 * VideoPresentationFragment.applyInsetMargins with them.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class VideoPresentationInsetsListener implements
OnApplyWindowInsetsListener {
    public final VideoPresentationFragment fragment;
    public final View replayButton;
    public final View tryButton;

    public VideoPresentationInsetsListener(VideoPresentationFragment videoPresentationFragment, View replayButton, View tryButton) {
        this.fragment = videoPresentationFragment;
        this.replayButton = replayButton;
        this.tryButton = tryButton;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The buttons were looked up once in onViewCreated; the helper returns CONSUMED on every
        // path, and that is returned here.
        return VideoPresentationFragment.applyInsetMargins(this.fragment, this.replayButton, this.tryButton, view, windowInsetsCompat);
    }
}
