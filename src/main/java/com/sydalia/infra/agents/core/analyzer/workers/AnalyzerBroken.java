/*
 * Reports an agent as broken when a marker file exists for its product and installation. When the
 * installation type is per instance, the file name also includes the instance. The message carries
 * the file's last modified time.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.agent.AgentVirtual;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

public class AnalyzerBroken extends AbstractRemoteIvpAnalyzer
{
	@Override
	public void analyzeOnLocalMachine() throws PssInternalException
	{
		AgentVirtual agent = getAgent();

		String path = "./infra/sentry/broken/" + agent.getProductCode() + "_" + agent.getInstallationCode();

		DbInstallationType type = DbInstallationType.loadByCode(agent.getInstallationCode(), true);
		boolean perInstance = AgentWithStatus.isPerInstance(type);

		if (perInstance)
		{
			String instance = agent.getDisplayInstanceName();
			EnhancedString eInstance = new EnhancedString(instance);
			instance = eInstance.replaceAll("\\", "$");
			path += "_" + instance;
		}
		path += ".xml";

		File file = new File(path);
		if (!file.exists())
		{
			return;
		}

		String time = new EnhancedTime(file.lastModified()).getTimeForTextMessage();

		UiMessage message = new UiMessage(11582, "agent broken");
		message.setParameter("time", time);

		addMessage(message);
	}

}
