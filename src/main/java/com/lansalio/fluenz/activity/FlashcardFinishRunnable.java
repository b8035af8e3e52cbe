package com.lansalio.fluenz.activity;

import io.reactivex.rxjava3.functions.Action;

/**
 * Rx Action that does nothing when it completes.
 */
public final class FlashcardFinishRunnable implements Action {
    public FlashcardFinishRunnable() {
    }

    @Override // io.reactivex.rxjava3.functions.Action
    public final void run() {
        FlashcardActivity.doNothing();
    }
}
