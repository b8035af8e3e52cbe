/*
 * RxJava mapping function that passes each emitted list through FluenzServiceManager.shuffleList
 * and emits the result.
 */
package com.lansalio.fluenz.protocol;

import java.util.List;

public final class ListMapper<T> implements io.reactivex.functions.Function<List<T>, List<T>> {
    @Override
    public final List<T> apply(List<T> object) {
        return FluenzServiceManager.shuffleList((List) object);
    }
}
