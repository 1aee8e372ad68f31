/*
 * Supplies one logger for sentry recovery messages, loaded on the first getLogger call and reused
 * afterwards.
 */
package com.sydalia.infra.agents.core.sentry;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class SentryRecoveryLogger
{
    private static Logger log = null;

    public static Logger getLogger()
    {
        if (log == null)
        {
            log = LogService.loadLogger("com.sydalia.infra.agents.sentry", null, "IN", "FP", null, null, false, null);
        }
        return log;
    }
}
