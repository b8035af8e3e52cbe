/*
 * Checked exception that carries only a message string to its callers.
 */
package com.lansalio.fluenz.exception;

public class PaymentCancelException extends Exception {
	
	public PaymentCancelException(String message) {
		super(message);
	}	
}
