/*
 * Lazily loads one logger for the com.sydalia.infra.upgrade category from LogService on the first
 * getLogger call, then returns that cached instance on later calls.
 */
package com.sydalia.infra.upgrade;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class UpgradeLogger
{
	private static Logger m_logger = null;

	public static Logger getLogger()
	{
		if (m_logger == null)
			m_logger = LogService.loadLogger("com.sydalia.infra.upgrade", null, "IN", "FP", null, null, false, null);
		return m_logger;
	}
}
