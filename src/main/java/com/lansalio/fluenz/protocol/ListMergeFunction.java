/*
 * RxJava combiner that merges two emitted lists into one by calling FluenzServiceManager.appendAll
 * with the first list, then the second.
 */
package com.lansalio.fluenz.protocol;

import java.util.List;

public final class ListMergeFunction<T> implements io.reactivex.functions.BiFunction<List<T>, List<T>, List<T>> {
    @Override
    public final List<T> apply(List<T> list1, List<T> list2) {
        return FluenzServiceManager.appendAll((List) list1, (List) list2);
    }
}
