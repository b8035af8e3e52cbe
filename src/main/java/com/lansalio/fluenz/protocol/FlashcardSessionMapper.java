/*
 * RxJava mapping function that turns a SessionFlashcardParser into the session's flashcards, using
 * the flashcard type and ordering flag fixed at construction. The input is cast, so an item of
 * another type fails with ClassCastException. Authentication or maintenance exceptions thrown by
 * FlashcardsUtil.getSessionFlashcards reach the stream as errors.
 */
package com.lansalio.fluenz.protocol;

import com.lansalio.fluenz.exception.AuthenticationException;
import com.lansalio.fluenz.exception.MaintenanceException;
import com.lansalio.fluenz.parser.SessionFlashcardParser;
import com.lansalio.fluenz.view.FlashcardType;

public final class FlashcardSessionMapper implements io.reactivex.functions.Function {
    public final FlashcardType flashcardType;
    public final boolean randomOrder;

    public FlashcardSessionMapper(FlashcardType flashcardType, boolean randomOrder) {
        this.flashcardType = flashcardType;
        this.randomOrder = randomOrder;
    }

    @Override
    public final Object apply(Object sessionParser) throws AuthenticationException, MaintenanceException {
        return FlashcardsUtil.getSessionFlashcards(flashcardType, randomOrder, (SessionFlashcardParser) sessionParser);
    }
}
