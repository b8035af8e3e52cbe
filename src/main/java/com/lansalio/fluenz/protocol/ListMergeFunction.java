package com.lansalio.fluenz.protocol;

import java.util.List;

/**
 * Combines two lists with appendAll.
 */
public final class ListMergeFunction implements io.reactivex.functions.BiFunction {
    @Override
    public final Object apply(Object list1, Object list2) {
        return FluenzServiceManager.appendAll((List) list1, (List) list2);
    }
}
