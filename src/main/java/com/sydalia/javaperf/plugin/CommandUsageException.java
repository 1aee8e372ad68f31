/*
 * Signals wrong command usage. Each constructor hands its arguments unchanged to the matching
 * CommandException constructor, so parameters and cause behave identically, and handlers catching
 * CommandException also receive these.
 */
package com.sydalia.javaperf.plugin;

class CommandUsageException extends CommandException {

	CommandUsageException(String message) {
		super(message);
	}

	CommandUsageException(String message, Object parameter) {
		super(message, parameter);
	}

	CommandUsageException(String message, Object[] parameters) {
		super(message, parameters);
	}

	CommandUsageException(Throwable cause) {
		super(cause);
	}

	CommandUsageException(Throwable cause, String message) {
		super(cause, message);
	}

	CommandUsageException(Throwable cause, String message, Object parameter) {
		super(cause, message, parameter);
	}

	CommandUsageException(Throwable cause, String message, Object[] parameters) {
		super(cause, message, parameters);
	}

	private static final long serialVersionUID = 1L;
}
