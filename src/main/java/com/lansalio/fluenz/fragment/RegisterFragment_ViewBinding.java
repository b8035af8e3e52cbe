/*
 * Binds RegisterFragment to its registration layout. The constructor fills the seven view fields
 * the fragment reads: the email, password and confirmation inputs, their containers, and the
 * loading overlay. It also attaches debounced listeners that send back, terms, register and
 * already-registered taps to the matching fragment methods. unbind clears those fields and
 * listeners, and throws if the binding was already cleared.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.UiThread;

public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  private View viewBackButton;

  private View viewTosAcceptance;

  private View viewRegisterButton;

  private View viewAlreadyRegisteredLabel;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    // Every lookup is required, so a layout missing any of these ids fails here with an exception
    // naming the field or method, rather than leaving a null.
    View view;
    target.emailContainer = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailContainer'", TextInputLayout.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email_field, "field 'email'", TextInputEditText.class);
    target.passwordContainer = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordContainer'", TextInputLayout.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password_field, "field 'password'", TextInputEditText.class);
    target.confirmPasswordContainer = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPasswordContainer'", TextInputLayout.class);
    target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password_field, "field 'confirmPassword'", TextInputEditText.class);
    // Taken as a plain View with no type check, since the fragment only changes its visibility.
    target.loadingContainer = Utils.findRequiredView(source, R.id.connection_dialog_root, "field 'loadingContainer'");
    // The four clickable views are kept here only so unbind can remove their listeners; the
    // fragment holds no reference to them.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.tos_acceptance, "method 'onTosPressed'");
    viewTosAcceptance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTosPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_button, "method 'onRegisterPressed'");
    viewRegisterButton = view;
    // The debounced listener ignores further clicks until the main thread runs the re-enable
    // posted by the accepted click. This keeps a quick double tap from submitting the registration
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.already_registered_label, "method 'onAlreadyRegisteredPressed'");
    viewAlreadyRegisteredLabel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlreadyRegisteredPressed();
      }
    });
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before any cleanup makes a repeated unbind throw at the check above.
    this.target = null;

    target.emailContainer = null;
    target.email = null;
    target.passwordContainer = null;
    target.password = null;
    target.confirmPasswordContainer = null;
    target.confirmPassword = null;
    target.loadingContainer = null;

    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
    viewTosAcceptance.setOnClickListener(null);
    viewTosAcceptance = null;
    viewRegisterButton.setOnClickListener(null);
    viewRegisterButton = null;
    viewAlreadyRegisteredLabel.setOnClickListener(null);
    viewAlreadyRegisteredLabel = null;
  }
}
