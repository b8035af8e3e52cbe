/*
 * Binds six of MenuActivity's fields to views found by id under a root view and clears them again
 * on unbind. No click handlers are attached here. unbind can run only once and throws if the
 * binding was already cleared.
 */
package com.lansalio.fluenz.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

public class MenuActivity_ViewBinding implements Unbinder {
  private MenuActivity target;

  @UiThread
  public MenuActivity_ViewBinding(MenuActivity target) {
    // Searches the decor view, so the ids may be anywhere in the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MenuActivity_ViewBinding(MenuActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing, and only sidebarBuyFluenz is also checked to be a
    // Button.
    target.audioLock = Utils.findRequiredView(source, R.id.audio_lock, "field 'audioLock'");
    target.flashcardsLock = Utils.findRequiredView(source, R.id.flashcards_lock, "field 'flashcardsLock'");
    target.myDataLock = Utils.findRequiredView(source, R.id.my_data_lock, "field 'myDataLock'");
    target.myProgressLock = Utils.findRequiredView(source, R.id.my_progress_lock, "field 'myProgressLock'");
    target.sidebarBuyFluenz = Utils.findRequiredViewAsType(source, R.id.buy_fluenz_sidebar_button, "field 'sidebarBuyFluenz'", Button.class);
    target.deleteAccount = Utils.findRequiredView(source, R.id.delete_account, "field 'deleteAccount'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call throw.
    this.target = null;

    target.audioLock = null;
    target.flashcardsLock = null;
    target.myDataLock = null;
    target.myProgressLock = null;
    target.sidebarBuyFluenz = null;
    target.deleteAccount = null;
  }
}
