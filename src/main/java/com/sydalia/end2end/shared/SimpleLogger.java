/*
 * Declares the minimal logging calls AppLogger implements: ID-based config, severe and warning,
 * plain-text config, fine and finest, and severe for a throwable.
 */
package com.sydalia.end2end.shared;

public interface SimpleLogger {
	void config(String msgID, String alternateText, Object[] msgParams);

	void config(String msg);

	void severe(String msgID, String alternateText, Object[] msgParams);

	void severe(Throwable ex);

	void warning(String msgID, String alternateText, Object[] msgParams);

	void fine(String msg);

	void finest(String msg);	
}
