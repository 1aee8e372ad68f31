/*
 * Lazily loads the inventory package logger on the first call and returns that cached instance on
 * later calls.
 */
package com.sydalia.infra.inventory;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class InventoryLogger {
    private static Logger log = null;

	public static Logger getLogger() {
		if (log == null) {
			log = LogService.loadLogger("com.sydalia.infra.inventory", null, "IN", "FP", null,
					null, false, null);
		}
		return log;
	}
}
