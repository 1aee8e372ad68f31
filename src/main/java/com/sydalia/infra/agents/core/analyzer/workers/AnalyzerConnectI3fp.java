/*
 * On the agent side, adds a message naming the local server and the configured i3fp address when
 * CommunicationVerifier reports i3fp as not reachable. Nothing is reported when it is reachable.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerConnectI3fp extends AbstractRemoteIvpAnalyzer
{
	@Override
	public void analyzeOnLocalMachine() throws PssInternalException
	{
		if (new CommunicationVerifier().isI3fpUp())
		{
			return;
		}

		SiteConfigParms parms = new SiteConfigParms();
		UiMessage message = new UiMessage(11581, "cannot get to i3fp");
		message.setParameter("server", parms.getLocalName());
		message.setParameter("i3fp", parms.getI3FPServerAddress());

		addMessage(message);
	}
}
