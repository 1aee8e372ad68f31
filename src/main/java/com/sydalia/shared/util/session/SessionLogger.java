/*
 * Creates the session package logger lazily on the first getLogger call and hands back the cached
 * instance on later calls.
 */
package com.sydalia.shared.util.session;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class SessionLogger 
{
	private static Logger m_logger = null;
	
	public static Logger getLogger()
	{
		if (m_logger == null)
		{
			m_logger = LogService.loadLogger("com.sydalia.shared.util.session",null,"IN","INBA",null,null,false);
		}
		
		return m_logger;
	}
	
}
