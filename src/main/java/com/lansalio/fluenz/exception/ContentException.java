/*
 * Checked exception that carries only a message string to its callers.
 */
package com.lansalio.fluenz.exception;

public class ContentException extends Exception {

	public ContentException(String message) {
		super(message);
	}
}
