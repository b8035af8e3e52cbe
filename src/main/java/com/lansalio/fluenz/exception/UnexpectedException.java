/*
 * Checked exception that carries only a message string to its callers.
 */
package com.lansalio.fluenz.exception;

public class UnexpectedException extends Exception {
    public UnexpectedException(String message) {
        super(message);
    }
}
