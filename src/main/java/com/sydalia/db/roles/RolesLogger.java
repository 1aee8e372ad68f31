/*
 * Creates one shared logger under a fixed name on the first getLogger call and returns that
 * instance afterward; the string constants are message ids passed to it, such as
 * FAILED_TO_LOAD_PERMISSION.
 */
package com.sydalia.db.roles;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class RolesLogger {
	private static final String LOGGER_NAME = "com.sydalia.db.focal.roles";

	public static final String FAILED_TO_LOAD_CONF_FILE = "5500300";
	public static final String FAILED_TO_LOAD_PERMISSION = "5500301";
	public static final String FAILED_TO_LOCATE_INSTANCE_NAME = "5500302";
	public static final String UNEXPECTED_ERROR = "5500303";

	private static Logger logger = null;

	public static Logger getLogger() {
		if (logger == null) {
			logger = LogService.loadLogger(LOGGER_NAME, null, "DB", "FP", null, null, false, null);
		}
		return logger;
	}
}
