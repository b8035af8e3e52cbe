/*
 * Runnable that calls FlashcardActivity.navigateBack on the activity captured at construction, so
 * the call can be handed off and run later.
 */
package com.lansalio.fluenz.activity;

public final class FlashcardLoadRunnable implements Runnable {
    public final FlashcardActivity flashcardActivity;

    public FlashcardLoadRunnable(FlashcardActivity flashcardActivity) {
        this.flashcardActivity = flashcardActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FlashcardActivity.navigateBack(this.flashcardActivity);
    }
}
