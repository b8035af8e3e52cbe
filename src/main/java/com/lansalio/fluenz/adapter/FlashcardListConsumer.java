package com.lansalio.fluenz.adapter;

import com.lansalio.fluenz.domain.Level;

import f7.g_2;

import java.util.List;

/**
 * Holds the adapter and level so onSessionsLoaded gets both along with the list that was
 * delivered.
 */
public final class FlashcardListConsumer implements g_2 {
    public final FlashcardTemplateAdapter flashcardTemplateAdapter;
    public final Level level;

    public FlashcardListConsumer(FlashcardTemplateAdapter flashcardTemplateAdapter, Level level) {
        this.flashcardTemplateAdapter = flashcardTemplateAdapter;
        this.level = level;
    }

    @Override // f7.g_2
    public final void accept(Object obj) {
        FlashcardTemplateAdapter.onSessionsLoaded(this.flashcardTemplateAdapter, this.level, (List) obj);
    }
}
