/*
 * Checked exception that carries only a message string to its callers.
 */
package com.lansalio.fluenz.exception;

public class MaintenanceException extends Exception {

	public MaintenanceException(String message) {
		super(message);
	}
}
