/*
 * Moves a server's installation folder to a new path: invoke stores the new path on the server's
 * database row and then runs the inherited server operation, which these overrides steer with an
 * INSTALL setup mode, a RELOCATE operation parameter and the RELOCATE-SERVER informer event.
 */
package com.sydalia.infra.renamemove.core.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;

public class RelocateI3Root extends ServerOperation
{
	private String	m_serverName;
	private String	m_newPath;

	public RelocateI3Root(String proxyAlias, String serverName, String newPath, int userId)
	{
		super(proxyAlias, serverName, userId);

		m_serverName = serverName;
		m_newPath = newPath;
	}

	/**
	 * Adds no informer parameters of its own.
	 */
	@Override
	protected void updateInformerParameters(InformerParameters parameters) throws PssInternalException
	{
	}

	@Override
	protected String getInformerEvent()
	{
		return "RELOCATE-SERVER";
	}

	@Override
	protected void updateProcessParameters(SetupProcess process) throws PssInternalException
	{
		// The operation mode is set after the base call, so it replaces any value that call left
		// under the same key.
		super.updateProcessParameters(process);
		process.getParameters().setParameter("server-operation", ServerOperationMode.RELOCATE);
	}

	@Override
	protected SetupMode getSetupMode() throws PssInternalException
	{
		return FactorySetupMode.INSTALL;
	}

	@Override
	public void invoke() throws PssInternalException
	{
		SetupLogger.trace("relocate i3 root for server " + m_serverName + " to (" + m_newPath + ")");
		DbServer dbServer = DbServer.loadByProxyAndName(getProxy(), m_serverName, false, true);
		// The row is updated before super.invoke, so the new folder is already stored when the
		// inherited operation starts.
		dbServer.setInstallationFolder(m_newPath);
		dbServer.update();
		super.invoke();
	}
}
