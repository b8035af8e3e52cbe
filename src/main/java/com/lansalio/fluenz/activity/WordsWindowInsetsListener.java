/*
 * Stateless insets listener that hands every insets dispatch to WordsActivity's static
 * applyWindowInsetsPadding and passes back its result.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WordsWindowInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return WordsActivity.applyWindowInsetsPadding(view, windowInsets);
    }
}
