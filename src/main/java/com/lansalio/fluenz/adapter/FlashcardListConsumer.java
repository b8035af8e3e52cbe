/*
 * RxJava consumer that binds one FlashcardTemplateAdapter and one Level, then forwards each
 * emitted List together with them to the static FlashcardTemplateAdapter.populateSessionsPage.
 */
package com.lansalio.fluenz.adapter;

import com.lansalio.fluenz.domain.Level;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class FlashcardListConsumer implements Consumer {
    public final FlashcardTemplateAdapter flashcardTemplateAdapter;
    public final Level level;

    public FlashcardListConsumer(FlashcardTemplateAdapter flashcardTemplateAdapter, Level level) {
        this.flashcardTemplateAdapter = flashcardTemplateAdapter;
        this.level = level;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        // A value that is not a List fails the cast with ClassCastException before the adapter is
        // reached.
        FlashcardTemplateAdapter.populateSessionsPage(this.flashcardTemplateAdapter, this.level, (List) obj);
    }
}
