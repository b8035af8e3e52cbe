/*
 * Connects a PurchaseActivity to its layout. The constructor finds each required view in the
 * source view and writes it into the activity's fields. It also sets click listeners that call
 * showOtherLanguages, onBackButtonPressed and showDisclaimer. unbind clears the fields and the
 * listeners, and it may run only once. The views with listeners are kept in fields here so unbind
 * can still reach them after the activity's references are gone.
 */
package com.lansalio.fluenz.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

public class PurchaseActivity_ViewBinding implements Unbinder {
    private PurchaseActivity target;

    private View viewSeeOtherLanguages;
    private View viewBackButton;
    private View viewBtnDisclaimer;

    @UiThread public PurchaseActivity_ViewBinding(PurchaseActivity target) {
        // With no source given, the whole window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread public PurchaseActivity_ViewBinding(final PurchaseActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws IllegalStateException when the id is missing from the source, and the
        // quoted text names the field in the message. A layout without one of these views
        // therefore fails at binding time.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.purchase_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mDealRecyclerView = Utils.findRequiredViewAsType(source, R.id.purchase_deal_list, "field 'mDealRecyclerView'", RecyclerView.class);
        target.mLoading = Utils.findRequiredView(source, R.id.connection_loading, "field 'mLoading'");
        target.mActivationLoading = Utils.findRequiredView(source, R.id.activation_loading, "field 'mActivationLoading'");
        target.mActivationText = Utils.findRequiredViewAsType(source, R.id.custom_progress_text, "field 'mActivationText'", TextView.class);
        target.mUserEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mUserEmail'", TextView.class);
        view = Utils.findRequiredView(source, R.id.see_other_languages, "field 'mOtherLanguages' and method 'showOtherLanguages'");
        // One view is both the mOtherLanguages field and a click source; castView checks that it
        // is a TextView.
        target.mOtherLanguages = Utils.castView(view, R.id.see_other_languages, "field 'mOtherLanguages'", TextView.class);
        viewSeeOtherLanguages = view;
        // DebouncingOnClickListener drops a click that arrives before the previous one has been
        // handled, so a quick double tap calls the method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showOtherLanguages();
            }
        });
        target.mDealTitle = Utils.findRequiredViewAsType(source, R.id.deal_title, "field 'mDealTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonPressed'");
        viewBackButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_disclaimer, "method 'showDisclaimer'");
        viewBtnDisclaimer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDisclaimer();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PurchaseActivity target = this.target;
        // A second call throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mDealRecyclerView = null;
        target.mLoading = null;
        target.mActivationLoading = null;
        target.mActivationText = null;
        target.mUserEmail = null;
        target.mOtherLanguages = null;
        target.mDealTitle = null;

        // Removing the listeners drops the anonymous classes, which capture the activity, so these
        // views no longer hold a reference to it.
        viewSeeOtherLanguages.setOnClickListener(null);
        viewSeeOtherLanguages = null;
        viewBackButton.setOnClickListener(null);
        viewBackButton = null;
        viewBtnDisclaimer.setOnClickListener(null);
        viewBtnDisclaimer = null;
    }
}
