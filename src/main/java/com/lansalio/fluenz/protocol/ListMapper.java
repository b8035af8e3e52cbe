package com.lansalio.fluenz.protocol;

import java.util.List;

/**
 * Shuffles each emitted list.
 */
public final class ListMapper implements io.reactivex.functions.Function {
    @Override
    public final Object apply(Object object) {
        return FluenzServiceManager.shuffleList((List) object);
    }
}
