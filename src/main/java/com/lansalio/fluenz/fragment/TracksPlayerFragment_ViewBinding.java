/*
 * Connects TracksPlayerFragment's annotated fields and click methods to the views of its inflated
 * layout, and releases them again. The constructor looks up each required id in the source view,
 * assigns the ten view fields, and attaches one click listener per button that calls the matching
 * method on the fragment. unbind clears those fields and listeners and may run only once.
 */
package com.lansalio.fluenz.fragment;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;

public class TracksPlayerFragment_ViewBinding implements Unbinder {
  private TracksPlayerFragment target;

  private View playButtonView;

  private View stopButtonView;

  private View nextButtonView;

  private View previousButtonView;

  /**
   * openExternalView and backView are held only here, because the fragment has no fields for them;
   * they are kept so unbind can remove their listeners.
   */
  private View openExternalView;

  private View backView;

  @UiThread
  public TracksPlayerFragment_ViewBinding(final TracksPlayerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an error naming the quoted field when the id is missing or the
    // view has another type, so a layout mismatch shows up at bind time.
    target.mViewSubtitle = Utils.findRequiredViewAsType(source, R.id.tracks_subtitle_playing, "field 'mViewSubtitle'", TextView.class);
    target.mViewTitle = Utils.findRequiredViewAsType(source, R.id.tracks_title_playing, "field 'mViewTitle'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.tracks_seeks_bar, "field 'mSeekBar'", SeekBar.class);
    target.mPlayingTime = Utils.findRequiredViewAsType(source, R.id.tracks_playing_time, "field 'mPlayingTime'", TextView.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.tracks_total_time, "field 'mTotalTime'", TextView.class);
    target.mTrackTitle = Utils.findRequiredViewAsType(source, R.id.tracks_name, "field 'mTrackTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tracks_play_button, "field 'mPlay' and method 'play'");
    target.mPlay = view;
    playButtonView = view;
    // DebouncingOnClickListener drops a repeated click that lands before the main thread
    // re-enables clicks, so a fast double tap triggers play() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.play();
      }
    });
    view = Utils.findRequiredView(source, R.id.tracks_stop_button, "field 'mStop' and method 'stop'");
    target.mStop = view;
    stopButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stop();
      }
    });
    view = Utils.findRequiredView(source, R.id.tracks_next_button, "field 'mNextButton' and method 'next'");
    target.mNextButton = view;
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.tracks_previous_button, "field 'mPreviousButton' and method 'previous'");
    target.mPreviousButton = view;
    previousButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previous();
      }
    });
    view = Utils.findRequiredView(source, R.id.track_open_external, "method 'openExternalApp'");
    openExternalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openExternalApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.tracks_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws IllegalStateException because the first one cleared target. Afterwards
    // the fragment's view fields are null, which the progress loop checks through mPlayingTime.
    TracksPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewSubtitle = null;
    target.mViewTitle = null;
    target.mSeekBar = null;
    target.mPlayingTime = null;
    target.mTotalTime = null;
    target.mTrackTitle = null;
    target.mPlay = null;
    target.mStop = null;
    target.mNextButton = null;
    target.mPreviousButton = null;

    // Removing the listeners stops the views from referencing the fragment.
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    stopButtonView.setOnClickListener(null);
    stopButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    previousButtonView.setOnClickListener(null);
    previousButtonView = null;
    openExternalView.setOnClickListener(null);
    openExternalView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
