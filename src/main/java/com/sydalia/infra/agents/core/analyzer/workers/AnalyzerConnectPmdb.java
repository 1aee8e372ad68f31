/*
 * Tests on the agent side that the database can be queried, reporting the server name and the
 * exception text when it cannot.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlAnswer;

import org.jdom.Document;

public class AnalyzerConnectPmdb extends AbstractRemoteIvpAnalyzer
{
	@Override
	public void analyzeOnLocalMachine() throws PssInternalException
	{
		if (!shouldRunAnalyze())
		{
			return;
		}
		else
		{
			try
			{
				InfraQueriesBuilder query = new InfraQueriesBuilder("pw", true);
				// The 0=1 condition returns no rows, so the query only proves that the table is
				// reachable and the statement runs.
				query.addFreeQuery("check-query", "select '1' as A from PS_INCE_INSTANCE where 0=1", null);
				Document doc = query.runRequestInFocal();
				XmlAnswer.checkNoError(doc.getRootElement());
			}
			catch (Exception e)
			{
				AgentsLogger.getLogger().fine("error access to PMDB", e);
				UiMessage message = new UiMessage(11529, "unable to access to PMDB");
				message.setParameter("server", getAgent().getServer().getName());
				message.setParameter("internal", e.getMessage());
				addMessage(message);

			}
		}
	}

	protected boolean shouldRunAnalyze() throws PssInternalException
	{
		// FOCAL installations always run the check. Others run it only when run-in-agent is set to
		// true, with false as the default.
		if (getAgent().getInstallationCode().equals(InstallationCode.FOCAL))
		{
			return true;
		}

		return getSettings().getSettingBooleanWithDefault("run-in-agent", false);
	}
}
