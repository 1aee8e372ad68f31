/*
 * Lazily loads the registry sync logger on first call and returns the same cached instance on
 * every later call.
 */
package com.sydalia.infra.registry.sync;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class RegistrySyncLogger {

	private static Logger m_logger = null;

	public static Logger getLogger() {
		if (m_logger == null) {
			m_logger = LogService.loadLogger("com.sydalia.infra.registry.sync", null, "IN", "FP",
					null, null, false, null);
		}
		return m_logger;
	}


}
