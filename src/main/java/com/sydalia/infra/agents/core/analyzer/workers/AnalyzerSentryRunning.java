/*
 * Adds message 11105 when SentryStatus reports the sentry as not up for the agent server's id;
 * otherwise adds nothing.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.sentry.SentryStatus;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerSentryRunning extends AbstractLocalIvpAnalyzer
{
    protected void analyzeOnMain() throws PssInternalException
    {
        if (SentryStatus.isSentryUp(getAgent().getServer().getId()))
            return;

        UiMessage message = new UiMessage(11105, "sentry down");
        addMessage(message);
    }
}
