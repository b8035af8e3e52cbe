/*
 * Connects BuyLanguageActivity to its layout. The constructor stores the target, assigns the grid
 * RecyclerView to mRecyclerView and routes back-button clicks to onBackButtonPressed; unbind
 * undoes both. The one-argument constructor searches the whole decor view of the activity's
 * window.
 */
package com.lansalio.fluenz.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

public class BuyLanguageActivity_ViewBinding implements Unbinder {

    private BuyLanguageActivity target;

    private View view7f08005c;

    @UiThread
    public BuyLanguageActivity_ViewBinding(BuyLanguageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BuyLanguageActivity_ViewBinding(final BuyLanguageActivity target, View source) {
        this.target = target;

        View view;
        // The required-view lookups throw if an id is absent from the layout, so a missing view
        // fails at bind time instead of later.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonPressed'");
        view7f08005c = view;
        // The debouncing listener drops clicks that arrive right after one has been handled, so a
        // quick double tap calls onBackButtonPressed once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackButtonPressed();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BuyLanguageActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;

        view7f08005c.setOnClickListener(null);
        view7f08005c = null;
    }
}
