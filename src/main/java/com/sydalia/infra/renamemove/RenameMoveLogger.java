package com.sydalia.infra.renamemove;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Logger loading utility
 */
public class RenameMoveLogger
{
	/**
	 * Logger holder
	 */
	private static Logger m_log = null;

	/**
	 * Returns the module logger
	 * 
	 * @return the logger
	 */
	public static Logger getLogger()
	{
		// The logger is created lazily on first use; the check is unsynchronized, so concurrent
		// first calls may each load one.
		if (m_log == null)
		{
			m_log = LogService.loadLogger("com.sydalia.infra.renamemove",
				null, "IN", "FP", null, null, false, null);
		}
		return m_log;
	}
}
