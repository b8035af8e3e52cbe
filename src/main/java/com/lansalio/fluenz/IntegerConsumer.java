/*
 * Casts each emitted value to Integer and passes it to DApplication.consumeInteger.
 */
package com.lansalio.fluenz;

import io.reactivex.functions.Consumer;

public final class IntegerConsumer implements Consumer {

    @Override
    public final void accept(Object value) {
        DApplication.consumeInteger((Integer) value);
    }

}
