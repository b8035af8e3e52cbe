/*
 * Abstract callback whose subclasses act on one value of a chosen parameter type.
 */
package com.lansalio.android.commons.concurrent;

public abstract class Command<ExecuteParamType> {
    public abstract void execute(ExecuteParamType executeParam);
}
