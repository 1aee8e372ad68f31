/*
 * When the thin server listener is required, compares the current ThinServerQueue size with the
 * "max-data-queue-elements-warning" setting. Once the size reaches that threshold, it adds message
 * 11290 carrying current, warning and the "max-data-queue-elements" limit.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.thin.core.server.ThinRegistrySettings;
import com.sydalia.infra.thin.core.server.ThinServerListener;
import com.sydalia.infra.thin.core.server.ThinServerQueue;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerSslQueue extends AbstractRemoteIvpAnalyzer
{
	public void analyzeOnLocalMachine() throws PssInternalException
	{
		if (!ThinServerListener.isRequired())
			return;

		int warning = ThinRegistrySettings.getInstance().getSettingInt("max-data-queue-elements-warning");
		int current = ThinServerQueue.getInstance().getSize();

		// Equality counts as reached: with a warning of 800, a size of 800 reports and 799 does
		// not.
		if (current < warning)
			return;

		int max = ThinRegistrySettings.getInstance().getSettingInt("max-data-queue-elements");

		UiMessage message = new UiMessage(11290, "SSL queue size warning");
		message.setParameter("max", max);
		message.setParameter("current", current);
		message.setParameter("warning", warning);
		addMessage(message);
	}
}
