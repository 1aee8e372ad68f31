/*
 * Creates the applications package logger through LogService on the first getLogger call, keeps it
 * in a static field, and returns that same instance on later calls.
 */
package com.sydalia.infra.applications;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class ApplicationsLogger {

	private static Logger m_log = null;

	public static Logger getLogger() {
		if(m_log == null){
			m_log = LogService.loadLogger("com.sydalia.infra.applications", null,
					"IN", "FP", null, null, false, null);
		}
		return m_log;
	}
}
