/*
 * Runs the setup script registered under st-action-items-emc against the agent's server and
 * installation, then turns each action item the script recorded into a message. A dummy setup
 * process collects the items, so runScript must finish before they are read. If the script throws,
 * analyze logs the generic failure instead.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeDummy;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.shared.util.exception.PssInternalException;

public class AnalyzerByScriptEmc extends AbstractLocalIvpAnalyzer
{

	@Override
	protected void analyzeOnMain() throws PssInternalException
	{
		// The script reports its action items through this process object, which is handed to
		// ScriptInstallation.
		SetupProcessDummy process = new SetupProcessDummy(null);
		runScript(process);
		for (ActionItem item : process.getActionItems().getItems())
		{
			// Each item's resource is added as is; items are not filtered by blocking.
			addMessage(item.getResource());
		}
	}

	private void runScript(SetupProcessDummy process) throws PssInternalException
	{
		String serviceId = "st-action-items-emc";
		DbServer dbServer = getAgent().getServer();
		ComponentInstallationType type;
		type = new ComponentInstallationTypeDummy(getAgent().getProductCode(), getAgent().getInstallationCode());
		ComponentInstallation installation = new ComponentInstallation(type, dbServer);

		ScriptInput input = new ScriptInput();
		ScriptInstallation script = new ScriptInstallation(process, serviceId, input, dbServer);
		script.setComponentInstallation(installation);
		script.invoke();
	}

}
