/*
 * Wires FlashcardActivity's views and click handlers to its layout. The constructor looks up each
 * required view under a root view and stores it in the activity's fields. It attaches debounced
 * click listeners that call the activity's navigation, answer and audio methods. The six clickable
 * views are also kept here so that unbind can detach their listeners. unbind may run only once,
 * and afterwards the activity's bound fields are null.
 */
package com.lansalio.fluenz.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lansalio.fluenz.R;
import com.lansalio.fluenz.view.FlashcardViewPager;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

public class FlashcardActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private FlashcardActivity target;

  /**
   * Kept only so unbind can clear this view's listener, and the same holds for the five view
   * fields below.
   */
  private View viewWorkout;

  private View viewPrevious;

  private View viewAnswer;

  private View viewAudio;

  private View viewPlay;

  private View viewAllDone;

  @UiThread
  public FlashcardActivity_ViewBinding(FlashcardActivity target) {
    // Uses the window's decor view as the search root, so each id below may be anywhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FlashcardActivity_ViewBinding(final FlashcardActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is not of the given class, and the quoted
    // text names the field in that error.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.flashcard_pager, "field 'mPager'", FlashcardViewPager.class);
    target.mBottonControls = Utils.findRequiredViewAsType(source, R.id.flashcard_controller_bottom_menu, "field 'mBottonControls'", LinearLayout.class);
    target.mLoading = Utils.findRequiredView(source, R.id.flashcard_controller_loader, "field 'mLoading'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.flashcard_title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.flashcard_subtitle, "field 'mSubtitle'", TextView.class);
    target.mAllDoneContainer = Utils.findRequiredView(source, R.id.flashcard_all_done_container, "field 'mAllDoneContainer'");
    target.loadingDialog = Utils.findRequiredView(source, R.id.connectionLoading, "field 'loadingDialog'");
    view = Utils.findRequiredView(source, R.id.flashcard_controller_workout, "method 'onBackPressed'");
    viewWorkout = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // rapid double tap on this or another bound button triggers only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_controller_previous, "method 'previousExercises'");
    viewPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previousExercises();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_controller_answer, "method 'showAnswer'");
    viewAnswer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAnswer();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_controller_audio, "method 'playAudio'");
    viewAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_controller_play, "method 'nextExercises'");
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextExercises();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_all_done, "method 'onAllDoneClick'");
    viewAllDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAllDoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlashcardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else means a later call throws, even though the fields below
    // are nulled afterwards.
    this.target = null;

    target.mPager = null;
    target.mBottonControls = null;
    target.mLoading = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mAllDoneContainer = null;
    target.loadingDialog = null;

    // Removing each listener drops the reference to the activity that the anonymous listener
    // captured.
    viewWorkout.setOnClickListener(null);
    viewWorkout = null;
    viewPrevious.setOnClickListener(null);
    viewPrevious = null;
    viewAnswer.setOnClickListener(null);
    viewAnswer = null;
    viewAudio.setOnClickListener(null);
    viewAudio = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewAllDone.setOnClickListener(null);
    viewAllDone = null;
  }
}
