/*
 * Loads the logger for this UI package through LogService on the first getLogger call and returns
 * that same instance on every later call.
 */
package com.sydalia.shared.util.ui;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class UiLogger {

	private static Logger m_logger = null;
	
	public static Logger getLogger() {
		if (m_logger == null) {
			m_logger = LogService.loadLogger("com.sydalia.shared.util.ui", null, "IN", "INBA", null, null, false, null);
		}
		return m_logger;
	}
}
