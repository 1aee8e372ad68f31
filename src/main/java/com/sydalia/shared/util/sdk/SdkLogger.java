package com.sydalia.shared.util.sdk;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Implements SDK logger instance. Provides public access to the logger object.
 */
public class SdkLogger {
    private static Logger m_logger = null;
    
    /**
     * Returns the singleton instance of the SDK logger.
     * @return
     */
    public static Logger getLogger() {
        // Not synchronized, so two threads starting together may each load a logger, and the last
        // one assigned wins.
        if (m_logger == null) {
            m_logger = LogService.loadLogger("com.sydalia.shared.util.sdk.implementor", null, "IN", "INBA", null, null, false, null);
        }
        
        return m_logger;
    }
}
