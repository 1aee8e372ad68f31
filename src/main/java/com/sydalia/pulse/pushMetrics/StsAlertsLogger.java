/*
 * Lazily creates two loggers, one for the alert loader and one for the collector, loading each on
 * its first request and returning the cached instance afterwards.
 */
package com.sydalia.pulse.pushMetrics;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class StsAlertsLogger
{

	/** The loader's Log. */
	private static Logger m_logLoader = null;

	/** The collector's Log. */
	private static Logger m_logCollector = null;

	public static Logger getLoader()
	{ 
		if (m_logLoader == null)
		{
			m_logLoader = LogService.loadLogger("com.sydalia.pulse.pushMetrics.loader",
				null,
				"PU",
				"PUPNT",
				null,
				null,
				false,
				null);
		}
		
		return m_logLoader;
	}

	public static Logger getCollector()
	{ 
		if (m_logCollector == null)
		{
			// The loader and collector loggers differ only in their logger names; all other
			// arguments match.
			m_logCollector = LogService.loadLogger("com.sydalia.pulse.pushMetrics.collector",
				null,
				"PU",
				"PUPNT",
				null,
				null,
				false,
				null);
		}
		
		return m_logCollector;
	}


}
