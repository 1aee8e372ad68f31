/*
 * Checked exception for command handling that carries a message, an optional cause and an array of
 * message parameters. Every constructor ends in one of the two three-argument constructors.
 */
package com.sydalia.javaperf.plugin;

class CommandException extends Exception {

	CommandException(String message) {
		// A literal null resolves to the more specific Object[] overload, so the parameters become
		// an empty array, not one holding null.
		this(null, message, null);
	}

	CommandException(String message, Object parameter) {
		this(null, message, parameter);
	}

	CommandException(String message, Object[] parameters) {
		this(null, message, parameters);
	}

	CommandException(Throwable cause) {
		this(cause, null);
	}

	CommandException(Throwable cause, String message) {
		this(cause, message, null);
	}

	CommandException(Throwable cause, String message, Object parameter) {
		super(message);
		// A single parameter is always wrapped, so null here gives a one-element array containing
		// null.
		this.parameters = new Object[] { parameter };
		this.cause = cause;
	}

	CommandException(Throwable cause, String message, Object[] parameters) {
		super(message);
		if (parameters == null)
			parameters = new Object[0];
		this.parameters = parameters;
		this.cause = cause;
	}

	public Object[] getMessageParameters() {
		return parameters.clone();
	}

	private final Object[] parameters;

	/**
	 * The cause lives in this class's own field, since super(message) does not pass it on.
	 */
	public Throwable getCause() {
		return cause;
	}

	private final Throwable cause;

	private static final long serialVersionUID = 1L;
}
