/*
 * Hands out one shared Logger for the nuf code, made by LogService.loadLogger on first use and
 * returned on every later call.
 */
package com.sydalia.nuf.uxlogger;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class UxLogger {
	
	
	
	private static Logger logger = null;
	
	
	public static Logger getLogger() {
		
		if (logger == null) {
			logger = LogService.loadLogger("com.sydalia.nuf",
				null/*envType*/, "IN", "FP",
				null /*logPath*/, null/*Header*/, false, "ux");
		}
		
		
		return logger;
	}
	
}
