/*
 * Consumes an RxJava result, casts it to a raw List and hands it to
 * FlashcardActivity.onFlashcardsLoaded along with the captured activity and productId. That way
 * the product the load was started for travels with its result.
 */
package com.lansalio.fluenz.activity;

import java.util.List;

import io.reactivex.functions.Consumer;

public final class FlashcardResultConsumer implements Consumer {
    public final FlashcardActivity flashcardActivity;
    public final String productId;

    public FlashcardResultConsumer(FlashcardActivity flashcardActivity, String productId) {
        this.flashcardActivity = flashcardActivity;
        this.productId = productId;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object flashcards) {
        FlashcardActivity.onFlashcardsLoaded(this.flashcardActivity, this.productId, (List) flashcards);
    }
}
