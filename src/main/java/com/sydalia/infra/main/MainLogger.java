package com.sydalia.infra.main;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Facilitating access to the logging service
 * 
 */
public class MainLogger
{
	/**
	 * A logger instance
	 * 
	 */
	private static Logger m_logger = null;

	/**
	 * Get a logger object with its product code set
	 * 
	 * @return The logger
	 */
	public static Logger getLogger()
	{
		// Lazy creation without synchronization: two threads arriving together may each load a
		// logger, and the last assignment wins.
		if ( m_logger == null )
		{
			m_logger = LogService.loadLogger( "com.sydalia.infra.main", null, "IN", "FP", null, null, false, null );
		}
		return m_logger;
	}
}
