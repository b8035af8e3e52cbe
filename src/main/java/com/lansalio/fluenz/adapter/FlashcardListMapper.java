package com.lansalio.fluenz.adapter;

import f7.o_2;

import java.util.List;

/**
 * Maps a loaded list to session grid data through FlashcardTemplateAdapter.buildSessionGridData.
 */
public final class FlashcardListMapper implements o_2 {
    @Override // f7.o_2
    public final Object apply(Object obj) {
        return FlashcardTemplateAdapter.buildSessionGridData((List) obj);
    }
}
