/*
 * Checked exception built from a description only; a cause can be attached only through initCause.
 * toString adds a labeled description line, plus two cause lines when a cause is set.
 */
package com.sydalia.storage.agent.managers;

public class FilesManagerException extends Exception {
	
	public FilesManagerException(String description) {
		super(description);
	}

	@Override
	public String toString() {
		String result = "FilesManagerException\n";
		result += "Description:" + this.getMessage() + "\n";

		Throwable cause = this.getCause();
		if (cause != null) {
			result += "Cause:" + cause.getMessage() + "\n";
			result += "Cause:" + cause.getStackTrace().toString() + "\n";
		}

		return result;
	}

}
