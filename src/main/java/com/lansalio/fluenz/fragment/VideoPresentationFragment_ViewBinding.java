/*
 * Connects VideoPresentationFragment to its inflated layout: the constructor finds the video,
 * mute, unmute, replay, login and try views, stores the three the fragment keeps as fields, and
 * routes each button's clicks to its handler. Every button view is also held here so unbind can
 * remove its listener. unbind clears the fragment's fields and these references, and may be called
 * only once.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

public class VideoPresentationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private VideoPresentationFragment target;

  private View unmuteButtonView;

  private View muteButtonView;

  private View replayButtonView;

  private View loginButtonView;

  private View tryButtonView;

  @UiThread
  public VideoPresentationFragment_ViewBinding(final VideoPresentationFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent or has the wrong type, with the quoted text
    // naming what needed it.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_background, "field 'videoView'", VideoView.class);
    // muteButton is both a fragment field and a click target, so it is stored in the fragment and
    // also here.
    view = Utils.findRequiredView(source, R.id.mute_button, "field 'muteButton' and method 'mute'");
    target.muteButton = view;
    muteButtonView = view;
    // Debounced clicks call mute, which still does nothing until the player is prepared.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.mute();
      }
    });
    view = Utils.findRequiredView(source, R.id.unmute_button, "field 'unmuteButton' and method 'unmute'");
    target.unmuteButton = view;
    unmuteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.unmute();
      }
    });
    // The replay, login and try buttons are not fragment fields, so only this class holds them.
    view = Utils.findRequiredView(source, R.id.replay_button, "method 'replay'");
    replayButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.replay();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button, "method 'onLoginPressed'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLoginPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.try_button, "method 'onTryPressed'");
    tryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTryPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPresentationFragment target = this.target;
    // A second unbind throws instead of dereferencing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the fragment's own null checks, as in onDestroy and applyInsetMargins,
    // skip their work.
    target.videoView = null;
    target.muteButton = null;
    target.unmuteButton = null;

    // Listeners are removed from the views, not just dropped here, so the views stop calling back
    // into the fragment.
    muteButtonView.setOnClickListener(null);
    muteButtonView = null;
    unmuteButtonView.setOnClickListener(null);
    unmuteButtonView = null;
    replayButtonView.setOnClickListener(null);
    replayButtonView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    tryButtonView.setOnClickListener(null);
    tryButtonView = null;
  }
}
