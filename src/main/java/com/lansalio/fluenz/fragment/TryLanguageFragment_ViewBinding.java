/*
 * Binds TryLanguageFragment to its inflated layout: the constructor looks up the grid RecyclerView
 * and the back button and routes back-button clicks to onBackPressed. unbind clears both, so the
 * fragment no longer holds the views; it may run once, and a second call throws.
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

public class TryLanguageFragment_ViewBinding implements Unbinder {
  private TryLanguageFragment target;

  private View backButtonView;

  @UiThread
  public TryLanguageFragment_ViewBinding(final TryLanguageFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent or has the wrong type, with the quoted text
    // naming the field that needed it.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackPressed'");
    // Kept so unbind can detach the click listener later.
    backButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap cannot
    // call onBackPressed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TryLanguageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a second unbind hits the check above.
    this.target = null;

    target.mRecyclerView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
