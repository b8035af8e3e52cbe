/*
 * Binds PurchaseConfirmationFragment to its layout. The title and buy button go into the
 * fragment's fields. Debounced listeners route buy taps to onBuyPressed and back taps to
 * onBackButtonPressed. unbind clears the fields and listeners, and throws if it has already run.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

import androidx.annotation.UiThread;

public class PurchaseConfirmationFragment_ViewBinding implements Unbinder {
  private PurchaseConfirmationFragment target;

  private View viewBuyButton;

  private View viewBack;

  @UiThread
  public PurchaseConfirmationFragment_ViewBinding(final PurchaseConfirmationFragment target,
      View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.purchase_confirmation_title, "field 'mTitle'", TextView.class);
    // The buy button is looked up once and serves two roles, which is why the description names
    // both. It becomes the mBuyFluenz field after a cast checked against Button, and it is also
    // the click target.
    view = Utils.findRequiredView(source, R.id.buy_button, "field 'mBuyFluenz' and method 'onBuyPressed'");
    target.mBuyFluenz = Utils.castView(view, R.id.buy_button, "field 'mBuyFluenz'", Button.class);
    viewBuyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackButtonPressed'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonPressed();
      }
    });
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    PurchaseConfirmationFragment target = this.target;
    // Nulling target before the cleanup makes any later unbind fail immediately.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mBuyFluenz = null;

    viewBuyButton.setOnClickListener(null);
    viewBuyButton = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
