/*
 * Lazily loads one shared Logger on the first getLogger call and returns that same instance
 * afterwards.
 */
package com.sydalia.ux.expert.uxlogger;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class UxExpertLogger {

	private static Logger logger = null;

	public static Logger getLogger() {
		if (logger == null)
			logger = LogService.loadLogger("com.sydalia.ux.tpmdashboard", null,
					"IN", "FP", null, null, false, "ux");
		return logger;
	}
}
