/*
 * Connects a TracksFragment to its inflated view. The constructor assigns mLanguageList and sends
 * sidebar_button clicks to openSidebar; unbind clears both.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

public class TracksFragment_ViewBinding implements Unbinder {
    private TracksFragment target;

    private View viewSidebarButton;

    @UiThread public TracksFragment_ViewBinding(final TracksFragment target, View source) {
        this.target = target;

        target.mLanguageList = Utils.findRequiredViewAsType(source, R.id.tracks_languages, "field 'mLanguageList'", RecyclerView.class);

        View view;
        // Throws if sidebar_button is missing from the layout, and the message names the method.
        view = Utils.findRequiredView(source, R.id.sidebar_button, "method 'openSidebar'");
        viewSidebarButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openSidebar();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TracksFragment target = this.target;
        // The binding can be cleared only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLanguageList = null;

        // Removing the listener stops the button from calling openSidebar on this fragment.
        viewSidebarButton.setOnClickListener(null);
        viewSidebarButton = null;
    }
}
