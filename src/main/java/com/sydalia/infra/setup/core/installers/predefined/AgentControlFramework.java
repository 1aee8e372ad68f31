/*
 * Agent control variant that skips starting the agent on install when manual schema mode is in
 * effect for the setup process. Uninstall and edit keep the inherited behaviour, so edit still
 * starts the agent.
 */
package com.sydalia.infra.setup.core.installers.predefined;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.util.exception.PssInternalException;

public class AgentControlFramework extends AgentControl
{
	private boolean m_manualSchemaMode;

	public AgentControlFramework( SetupProcess a_setup_process, ComponentInstallation a_installation ) throws PssInternalException
	{
		super( a_setup_process, a_installation );

		// Read after the parent constructor has run, and consulted only later by doInstall.
		m_manualSchemaMode = SchemaInstallScript.isManualSchemaMode( a_setup_process, a_setup_process.getProxy() );
	}

	/**
	 * in manual schema mode the agent is not started here
	 */
	@Override
	protected void doInstall() throws PssInternalException
	{
		if ( m_manualSchemaMode ) return;

		super.doInstall();

	}

}
