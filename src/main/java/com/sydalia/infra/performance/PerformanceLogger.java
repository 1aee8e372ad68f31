/*
 * Provides one shared performance logger, loading it through LogService on the first getLogger
 * call and returning that same instance afterwards.
 */
package com.sydalia.infra.performance;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class PerformanceLogger
{
	private static Logger m_logger = null;
	
	/**
	 * @return the performance logger, loaded on first use
	 */
	public static Logger getLogger()
	{
		if (m_logger == null)
		{
			m_logger = LogService.loadLogger("infra.performance",
					null,
					"IN",
					"FP",
					null,
					null,
					false,
					"infra.performance"
						);
		}
		return m_logger;
	}	
}
