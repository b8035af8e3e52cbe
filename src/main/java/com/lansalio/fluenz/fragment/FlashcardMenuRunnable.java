/*
 * Runnable that keeps one view and, when run, passes it to
 * FlashcardMenuFragment.resetWindowInsets, with no other logic.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

public final class FlashcardMenuRunnable implements Runnable {
    public final View view;

    public FlashcardMenuRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        FlashcardMenuFragment.resetWindowInsets(this.view);
    }
}
