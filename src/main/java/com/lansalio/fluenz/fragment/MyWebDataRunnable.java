/*
 * Runnable that keeps a view and, when run, passes it to MyWebDataFragment.requestInsets.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

public final class MyWebDataRunnable implements Runnable {
    public final View view;

    public MyWebDataRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        MyWebDataFragment.requestInsets(this.view);
    }
}
