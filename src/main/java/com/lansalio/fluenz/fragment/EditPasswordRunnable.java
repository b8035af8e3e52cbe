/*
 * Holds a view so EditPasswordFragment.resetWindowInsets can be called on it later, when the
 * runnable runs.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

public final class EditPasswordRunnable implements Runnable {
    public final View view;

    public EditPasswordRunnable(View view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EditPasswordFragment.resetWindowInsets(this.view);
    }
}
