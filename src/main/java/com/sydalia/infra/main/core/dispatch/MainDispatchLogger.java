/*
 * Hands out one shared dispatch Logger. It is created on the first getLogger call with fixed
 * LogService arguments and reused on every later call.
 */
package com.sydalia.infra.main.core.dispatch;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class MainDispatchLogger
{
    private static Logger m_logger = null;

    public static Logger getLogger()
    {
        if (m_logger == null)
        {
            m_logger = LogService.loadLogger("com.sydalia.infra.main.dispatch", null, "IN", "FP", null, null, false, null);
        }

        return m_logger;
    }
}
