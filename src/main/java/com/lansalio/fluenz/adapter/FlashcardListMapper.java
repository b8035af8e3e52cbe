/*
 * Stateless RxJava mapping step that casts its input to List and returns whatever
 * FlashcardTemplateAdapter.buildSessionGridData builds from it.
 */
package com.lansalio.fluenz.adapter;

import io.reactivex.functions.Function;

import java.util.List;

public final class FlashcardListMapper implements Function {
    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        return FlashcardTemplateAdapter.buildSessionGridData((List) obj);
    }
}
