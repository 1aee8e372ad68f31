/*
 * Creates one shared logger for the recommendation API on the first getLogger call and returns
 * that same logger on later calls.
 */
package com.sydalia.infra.setup.core.recommend.api;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class RecommendLogger
{
	private static Logger m_logger = null; 

	public static Logger getLogger()
	{ 
		if(m_logger == null)
			m_logger = LogService.loadLogger(
					"com.sydalia.infra.setup.core.recommend.api",null, "IN", "INBA", null, null, false, null);
		return m_logger;		
	}
}
