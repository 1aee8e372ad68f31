/*
 * Creates the transport logger on the first getLogger call and returns the same cached instance on
 * later calls.
 */
package com.sydalia.infra.transport;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class TransportLogger
{
    private static Logger m_log = null;

    public static Logger getLogger()
    {
        if(m_log==null)
        {
            m_log = LogService.loadLogger("com.sydalia.shared.util.transport", null, "IN", "INBA", null, null, false, null);
        }
    
        return m_log;
    }
}
