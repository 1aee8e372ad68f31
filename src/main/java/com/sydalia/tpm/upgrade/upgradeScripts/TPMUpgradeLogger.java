package com.sydalia.tpm.upgrade.upgradeScripts;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * This class is used to log script messages into the upgrade log file.
 *
 */
public class TPMUpgradeLogger {
	/**
	 * Created on the first getLogger call and reused by every later call.
	 */
	private static Logger g_logger = null;

	public static Logger getLogger() {
		if (g_logger == null) {
			g_logger = LogService.loadLogger("com.sydalia.tpm.upgrade", null, "TP", "FP", null, null, false, null);
		}
		return g_logger;
	}
}
