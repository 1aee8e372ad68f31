/*
 * Loads the NRT summary logger on first use and returns that cached instance afterwards.
 */
package com.sydalia.shared.dbms.nrt.util;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class SummaryNrtLogger {
	private static Logger log = null;

	public static Logger getLogger() {
		if (log == null) {
			log = LogService.loadLogger("com.sydalia.nrt.summary",
					null, "IN", "INBA", null, null, false, null);
		}
		return log;
	}
}
