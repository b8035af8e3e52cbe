package com.lansalio.fluenz.protocol;

import java.util.List;

/**
 * Shuffles each emitted list.
 */
public final class ListMapper implements f7.o_2 {
    @Override
    public final Object apply(Object object) {
        return FluenzServiceManager.shuffleList((List) object);
    }
}
