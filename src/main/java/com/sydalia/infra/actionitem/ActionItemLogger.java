package com.sydalia.infra.actionitem;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Infra-structure Action items logger
 *
 */
public class ActionItemLogger {
    /**
     * Created lazily on first use. The null check is not synchronized, so two threads may each
     * load a logger.
     */
    private static Logger m_log = null;
    private static Logger m_historyLogger = null;

    /**
     * Get Action items logger
     *
     * @return logger for the messages
     */
    public static Logger getLogger() {
        // Loaded on first call and reused afterwards.
        if (m_log == null) {
            m_log = LogService.loadLogger("com.sydalia.infra.actionitem", null, "IN", "FP", null, null, false, null);
        }
        return m_log;
    }

    /**
     * Get Action items history logger. This history will record information
     * about Action items which have been handled.
     *
     * @return history logger for the messages
     */
    public static Logger getHistoryLogger() {
        // Loaded on first call. Unlike the general logger, this one passes "infra.action.items" as
        // its last argument.
        if (m_historyLogger == null) {
            m_historyLogger = LogService.loadLogger("com.sydalia.infra.actionitem.history", null, "IN", "FP", null,
                    null, false, "infra.action.items");
        }
        return m_historyLogger;
    }
}
