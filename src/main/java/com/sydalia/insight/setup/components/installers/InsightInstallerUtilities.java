/*
 * Adapts the shared agent-count helper for Insight installers by fixing the input key and both
 * flags, so callers pass only the script input and the component installation.
 */
package com.sydalia.insight.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerUtilities;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;

public class InsightInstallerUtilities {

	public void addAmountOfAgents(ScriptInput input, ComponentInstallation componentInstallation) throws PssInternalException {
		// A new InstallerUtilities is created for each call; the line is written under the key
		// "amount_of_agents_left_on_server".
		new InstallerUtilities().addAmountOfAgents(input, "amount_of_agents_left_on_server",
				componentInstallation, true, true);
	}

}
