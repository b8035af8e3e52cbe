/*
 * Checked exception that carries only a message string to its callers.
 */
package com.lansalio.fluenz.exception;

public class AuthenticationException extends Exception {

	public AuthenticationException(String message) {
		super(message);
	}
}
