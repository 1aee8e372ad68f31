/*
 * Detects the optional per-server automatic-wait field. The entry applies only when the util finds
 * both the per-server port and the Windows automatic parameters in scope, and then the base
 * detector's own scope check passes. Its defaults step skips servers already installed under the
 * prefix. For any other server it runs a ServerAutomaticWaitForStartupLoop against the server's
 * full name and port, using the process's GUI API and proxy.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerAutomaticWaitForStartup extends CollectionEntryDetectOneField
{
	private String m_prefix;
	private ServerEntryUtil m_util;

	public EntryServerAutomaticWaitForStartup(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");
		m_prefix = prefix;
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		// The checks run in order, and any miss returns false before the base scope check is
		// reached.
		if (!m_util.isScopeExists(this, "server-machine-port-", forceMandatory))
			return false;
		
		if (!m_util.isScopeExists(this, "server-machine-windows-automatic-", forceMandatory))
			return false;
		
		return super.isScopeExist(forceMandatory);
	}


	public boolean isMandatory() throws PssInternalException
	{
		return false;
	}


	


	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return m_util.getRequiredField(this, "server-automatic-wait-"); 
	}

	@Override
	protected void handleDefaults() throws PssInternalException
	{
		// A server already installed under this prefix returns here, so no wait loop is built or
		// invoked for it.
		if (SetupProcessServer.isInstalledOnServer(getParameters(), m_prefix))
			return;
		
		String fullName = m_util.getServerFullName(this);
		int port = m_util.getServerPort(this);
		ServerAutomaticWaitForStartupLoop loop = new ServerAutomaticWaitForStartupLoop(fullName,port, getSetupProcess().getGuiApi(), getSetupProcess().getProxy());
		loop.invoke();
	}



	
}
