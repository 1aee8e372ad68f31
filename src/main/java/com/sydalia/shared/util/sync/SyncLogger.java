package com.sydalia.shared.util.sync;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * SyncLogger.java
 */
public class SyncLogger 
{
	//-----------------------------------------------------------------------------
	//						MEMBER VARIABLES
	//-----------------------------------------------------------------------------
	private static Logger m_logger = null;

	//-----------------------------------------------------------------------------
	//						METHODS
	//-----------------------------------------------------------------------------
	public static Logger getLogger()
	{
		// Lazily loaded without synchronization, so two threads arriving first may each load a
		// logger and the last assignment wins.
		if (m_logger == null)		
		{
				m_logger = LogService.loadLogger(
					"com.sydalia.shared.util.sync", //name
					null,  //custom id
					"IN",  //source product
					"INBA", //resource
					null, //tok-id
					null,  //path to log conf
					false, //is super
					"infra.sync"); //subsystem
		}
		
		return m_logger;
	}
} // end of class SyncLogger
