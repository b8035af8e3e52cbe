/*
 * Holds a view so TracksPlayerFragment.requestInsets can be called on it later, when the runnable
 * runs.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

public final class TracksPlayerFragmentRunnable implements Runnable {
    public final View view;

    public TracksPlayerFragmentRunnable(View view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TracksPlayerFragment.requestInsets(this.view);
    }
}
