/*
 * Receives an RxJava error value and passes it, cast to Throwable, to
 * FlashcardActivity.handleLoadError with the captured activity; a value of another type throws
 * ClassCastException.
 */
package com.lansalio.fluenz.activity;

import io.reactivex.functions.Consumer;

public final class FlashcardErrorConsumer implements Consumer {
    public final FlashcardActivity flashcardActivity;

    public FlashcardErrorConsumer(FlashcardActivity flashcardActivity) {
        this.flashcardActivity = flashcardActivity;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object error) {
        FlashcardActivity.handleLoadError(this.flashcardActivity, (Throwable) error);
    }
}
