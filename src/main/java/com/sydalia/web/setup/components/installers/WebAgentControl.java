/*
 * Agent control installer for the web product that disables itself when the
 * "cluster-auto-uninstall" parameter is true. That parameter defaults to false, so without it the
 * base AgentControl behaviour stays enabled.
 */
package com.sydalia.web.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class WebAgentControl extends AgentControl
{
	public WebAgentControl(SetupProcess p_setupProcess, ComponentInstallation p_component, boolean p_perInstance) throws PssInternalException
	{
		super(p_setupProcess, p_component, p_perInstance);
		
		boolean clusterAutoUninstallation = getParameters().getParameterValueAsBooleanWithDefault("cluster-auto-uninstall", false);
		if (clusterAutoUninstallation)
			setEnabled(false);
		
	}
}
