/*
 * Supplies a message identifier and the text of that message.
 */
package com.sydalia.shared.util.logger;

public interface LogResource {
	public String getID();
	public String getMessage();
}
