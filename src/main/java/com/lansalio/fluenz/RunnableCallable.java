/*
 * Wraps a Runnable as a Callable. Its call passes the Runnable to DApplication.runSynchronously
 * and returns whatever that method returns.
 */
package com.lansalio.fluenz;

import java.util.concurrent.Callable;

public final class RunnableCallable implements Callable {
    public final Runnable runnable;

    @Override
    public final Object call()
    {
        return DApplication.runSynchronously(this.runnable);
    }

    public RunnableCallable(Runnable runnable) {
        super();
        this.runnable = runnable;
    }
}
