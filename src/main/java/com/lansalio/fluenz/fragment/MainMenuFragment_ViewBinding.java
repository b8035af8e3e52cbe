/*
 * Wires MainMenuFragment's views to its fields and click methods. The constructor looks up each
 * required view, stores two of them in the fragment's fields and attaches debouncing click
 * listeners that call the fragment's methods. It keeps each view so that unbind can detach the
 * listeners and clear the fields, which must happen once and only once.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

public class MainMenuFragment_ViewBinding implements Unbinder {
    private MainMenuFragment target;

    private View viewBuyFluenz;
    private View viewPendingActivation;
    private View viewForceReload;
    private View viewOpenSidebar;

    /**
     * findRequiredView throws if an id is missing, and the quoted text names the field and method
     * in that error. castView also checks that the buy view is a Button.
     */
    @UiThread public MainMenuFragment_ViewBinding(final MainMenuFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.buy_fluenz, "field 'buyFluenzButton' and method 'buyFluenz'");
        target.buyFluenzButton = Utils.castView(view, R.id.buy_fluenz, "field 'buyFluenzButton'", Button.class);
        viewBuyFluenz = view;
        // A DebouncingOnClickListener ignores further clicks until the main loop runs again, so a
        // double tap calls buyFluenz once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buyFluenz();
            }
        });
        view = Utils.findRequiredView(source, R.id.pending_activation, "field 'pendingActivationButton' and method 'pendingActivation'");
        target.pendingActivationButton = view;
        viewPendingActivation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pendingActivation();
            }
        });
        // The reload and sidebar views are bound only to methods, so no fragment field is set for
        // them.
        view = Utils.findRequiredView(source, R.id.forceReload, "method 'forceReload'");
        viewForceReload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.forceReload();
            }
        });
        view = Utils.findRequiredView(source, R.id.open_sidebar, "method 'openSidebar'");
        viewOpenSidebar = view;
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
        MainMenuFragment target = this.target;
        // A second call throws, because target is null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's fields are cleared so it no longer holds the views after unbinding.
        target.buyFluenzButton = null;
        target.pendingActivationButton = null;

        // Removing each listener stops the views from reaching the fragment once it is unbound.
        viewBuyFluenz.setOnClickListener(null);
        viewBuyFluenz = null;
        viewPendingActivation.setOnClickListener(null);
        viewPendingActivation = null;
        viewForceReload.setOnClickListener(null);
        viewForceReload = null;
        viewOpenSidebar.setOnClickListener(null);
        viewOpenSidebar = null;
    }
}
