/*
 * Checked exception that carries only a message string to its callers.
 */
package com.lansalio.fluenz.exception;

public class PurchaseException extends Exception {

	public PurchaseException(String message) {
		super(message);
	}
}
