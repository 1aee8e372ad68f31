/*
 * Creates the package's main logger and its ".audit" logger on first request and caches each in a
 * static field for later calls.
 */
package com.sydalia.infra.thin;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * simple class to give access to the server logger.
 */
public class ThinServerLogger {
    public final static String LOGGER_NAME = "com.sydalia.infra.thin";

    private static Logger m_logger = null;
    private static Logger m_audit = null;

    public static Logger getAudit() {
        // Both loggers are loaded with the same arguments and differ only in name.
        if (m_audit == null)
            m_audit = LogService.loadLogger(LOGGER_NAME + ".audit", null, "IN", "FP", null, null, false, null);

        return (m_audit);
    }

    public static Logger getLogger() {
        if (m_logger == null)
            m_logger = LogService.loadLogger(LOGGER_NAME, null, "IN", "FP", null, null, false, null);

        return (m_logger);
    }

}
