/*
 * Loads the focal-point logger on the first getLogger call and keeps it in a static field, so
 * later calls return that same instance; the other classes shown here log through it.
 */
package com.sydalia.j2ee.focalpoint;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class FpLogger 
{
    private static Logger m_logger = null;

    /**
     * Returns the logger related to the focal point workflow.
     */
    public static Logger getLogger()
    {
        if (m_logger == null)
        {
            m_logger = LogService.loadLogger("com.sydalia.j2ee.focalpoint",
                    null,
                    "JE",
                    "FP",
                    null,
                    null,
                    false,
                    null);
        }
        return m_logger;
    }    

}
