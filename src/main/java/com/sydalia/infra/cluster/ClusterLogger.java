/*
 * Creates the shared cluster logger on the first call to getSharedLogger and returns that same
 * instance on every later call.
 */
package com.sydalia.infra.cluster;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class ClusterLogger
{
	
	private static Logger m_logger=null;
    public static Logger getSharedLogger()
    {
        if (m_logger==null)
		{
        	m_logger = LogService.loadLogger("com.sydalia.infra.cluster.shared", null, "IN", "INBA", null, null, false, "infra.setup");
		}
         return m_logger;
        
    }
}
