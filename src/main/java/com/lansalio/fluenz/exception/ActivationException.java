/*
 * Checked exception that carries either a wrapped cause or a plain message.
 */
package com.lansalio.fluenz.exception;

public class ActivationException extends Exception {

	public ActivationException(Throwable e) {
		super(e);
	}
	
	public ActivationException(String message) {
		super(message);
	}
}
