/*
 * Hands out one shared security logger, loading it on the first getLogger call and returning the
 * cached instance on every later call.
 */
package com.sydalia.infra.security;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class SecurityLogger
{
	private static Logger m_log = null;
	
	public	static Logger getLogger()
	{
		if (m_log == null)
		{
			m_log = LogService.loadLogger("com.sydalia.infra.security", null,"IN","FP",null,null,false,null);
		}
		
		return m_log;
		
	}
}
