/*
 * Connects a TermsFragment to its inflated view. The constructor assigns myWebView and makes a
 * close_button click call close(); unbind undoes both.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

public class TermsFragment_ViewBinding implements Unbinder {
    private TermsFragment target;

    private View viewCloseButton;

    @UiThread public TermsFragment_ViewBinding(final TermsFragment target, View source) {
        this.target = target;

        target.myWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'myWebView'", WebView.class);

        View view;
        // findRequiredView throws if the id is missing from the layout, and its message names the
        // method.
        view = Utils.findRequiredView(source, R.id.close_button, "method 'close'");
        viewCloseButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override @CallSuper public void unbind() {
        TermsFragment target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myWebView = null;

        // Removing the listener stops the button from calling close() on the fragment.
        viewCloseButton.setOnClickListener(null);
        viewCloseButton = null;
    }
}
