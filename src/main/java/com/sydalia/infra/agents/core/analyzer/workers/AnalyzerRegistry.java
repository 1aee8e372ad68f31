/*
 * Reports message 11106 with the path when QuickRegistry.getTree returns null for the registry
 * path from the required "path" setting, looked up through the agent server's proxy. A non-null
 * tree means the entry exists and nothing is added.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class AnalyzerRegistry extends AbstractLocalIvpAnalyzer
{
    protected void analyzeOnMain() throws PssInternalException
    {
        String path = getSettings().getSetting("path", true);
        Element result = QuickRegistry.getTree(path, getAgent().getServer().getProxy(), false);

        if (result != null)
            return;

        UiMessage message = new UiMessage(11106, "registry missing");
        message.setParameter("path", path);
        addMessage(message);
    }
}
