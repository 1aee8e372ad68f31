package com.sydalia.shared.util.exception;

import com.sydalia.shared.util.ui.UiMessage;

/**
 * An exception where we cannot really care if its cause was checked exception or unchecked.
 */
public class InfraException extends PssInternalException {

	/**
	 * Constructs a system exception that refers to some other exception.
	 * @param e Another PSS client exception.
	 * @param defaultUserMessage Default text for the user (static).
	 */
	public InfraException(Throwable e, String defaultUserMessage) {
		// Keeps the PSS behavior of the parent constructor, including copying data from a wrapped
		// PSS exception.
		super(e, defaultUserMessage);
	}
	
	/**
	 * Makes an exception from the minimal PSS information it may have to contain.
	 * @param message Message that is displayed to the user (all the information about it).
	 */
	public InfraException(UiMessage message) {
		// The message must not be null; the parent constructor throws NullPointerException for it.
		super(message);
	}

	/**
	 * Makes an exception from the minimal PSS information it may have to contain.
	 * @param errorCode User visible error code.
	 * @param defaultDescription Error description.
	 */
	public InfraException(int errorCode, String defaultDescription) {
		// Marks the UI message as explicitly set, so getMessage() prefers its text when the code
		// is not -1.
		super(errorCode, defaultDescription);
	}
}
