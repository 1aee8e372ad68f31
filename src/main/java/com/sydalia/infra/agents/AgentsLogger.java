/*
 * Lazily builds one logger for the agents package on the first call and hands back that same
 * logger on every later call.
 */
package com.sydalia.infra.agents;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class AgentsLogger
{
	private static Logger m_log = null;
	
	
	public static Logger getLogger()
	{
		if (m_log == null)
		{
			m_log = LogService.loadLogger("com.sydalia.infra.agents", null, "IN", "FP", null, null, false, null);
		}

		return m_log;
	}
}
