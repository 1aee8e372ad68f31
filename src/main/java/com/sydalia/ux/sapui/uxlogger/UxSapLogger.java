/*
 * Creates one shared Logger for the ux SAP UI code on the first call and returns that same
 * instance on later calls.
 */
package com.sydalia.ux.sapui.uxlogger;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class UxSapLogger {

	private static Logger logger = null;

	public static Logger getLogger() {
		if (logger == null) {
			logger = LogService.loadLogger("com.sydalia.ux.sapui", null, "IN", "FP",
					null, null, false, "ux");
		}
		return logger;
	}
}
