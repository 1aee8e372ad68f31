/*
 * Adds message 11593 with the local database server's SSL port when the thin server listener is
 * required but not initialized. getError is public and static, so the same message can be built
 * without running this analyzer.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.thin.core.server.ThinServerListener;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerSslRunning extends AbstractRemoteIvpAnalyzer
{
	public void analyzeOnLocalMachine() throws PssInternalException
	{
		if (!ThinServerListener.isRequired())
			return;

		if (ThinServerListener.isInitialized())
			return;

		// The port is read only to fill in the message.
		int port = new SiteConfigParms().getLocalDbServer().getSslPort();
		addMessage(getError(port));

	}
	
	public static UiMessage getError(int port) throws PssInternalException
	{
		UiMessage message = new UiMessage(11593, "SSL listener did not start");
		message.setParameter("ssl-port", port);
		return message;
	}

}
