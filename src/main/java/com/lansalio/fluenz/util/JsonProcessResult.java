/*
 * Immutable value object holding a result code with an optional error title and message.
 */
package com.lansalio.fluenz.util;

/**
 * The outcome of a server call and the processing of its reply: the operation's state code and,
 * on failure, the error to show.
 */
public class JsonProcessResult {
    /**
     * Boxed for the getter but never null, since the constructor takes a primitive int.
     */
    private final Integer operationResult;
    /**
     * Both error texts are stored exactly as passed, null included.
     */
    private final String errorTitle;
    private final String errorMessage;

    public JsonProcessResult(int operationResult, String errorTitle, String errorMessage) {
        this.operationResult = operationResult;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
    }

    public Integer getOperationResult() {
        return operationResult;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
