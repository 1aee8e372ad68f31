/*
 * Runs StuckProcesses.check(false) for the agent's database server and adds the message it
 * returns; a null result means there is nothing to report.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.StuckProcesses;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerStuckProcesses extends AbstractLocalIvpAnalyzer
{
	protected void analyzeOnMain() throws PssInternalException
	{
		DbServer dbServer = getAgent().getServer();

		StuckProcesses processes = new StuckProcesses(dbServer);
		UiMessage message = processes.check(false);

		if (message != null)
			addMessage(message);
	}
}
