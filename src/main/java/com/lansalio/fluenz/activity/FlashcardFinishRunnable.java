/*
 * Wraps the static FlashcardActivity.doNothing as an RxJava Action, for places that require one.
 */
package com.lansalio.fluenz.activity;

import io.reactivex.functions.Action;

public final class FlashcardFinishRunnable implements Action {
    public FlashcardFinishRunnable() {
    }

    @Override // io.reactivex.functions.Action
    public final void run() {
        FlashcardActivity.doNothing();
    }
}
