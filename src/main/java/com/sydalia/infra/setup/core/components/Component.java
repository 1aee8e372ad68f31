/*
 * Base for a setup unit placed on one database server. It holds the server and a setup mode that
 * starts unset. The mode can be preset through setMode; otherwise prepare derives it from the
 * process mode and from whether the subclass reports the component as installed. verifyPrepared
 * then rejects any component still lacking a mode. Equality and hashing here rest on the server
 * only, and subclasses refine them.
 */
package com.sydalia.infra.setup.core.components;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class Component {
	
	private DbServer m_dbServer;
	private SetupMode m_mode = null;
	
	public Component(DbServer dbServer)
	{
		this.m_dbServer = dbServer;
	}

	protected abstract boolean isComponentInstalled(boolean includeUnmonitored) throws PssInternalException;
		
	public void setMode(SetupMode mode) throws PssInternalException
	{
		m_mode = mode;
	}
	
	/**
	 * A mode already set, such as an uninstall preset by a factory, is kept. Otherwise an
	 * uninstall process gives UNINSTALL. Any other process mode gives EDIT when a monitored
	 * installation exists, since unmonitored ones are not counted, and INSTALL when none does.
	 */
	public void prepare(SetupProcess process) throws PssInternalException {
		if (m_mode != null) {
			return;
		}
		
		if (process.getMode() instanceof SetupModeUninstall) {
			m_mode = FactorySetupMode.UNINSTALL;
		}
		else {
			if (isComponentInstalled(false)) {
				m_mode = FactorySetupMode.EDIT;
			}
			else {
				m_mode = FactorySetupMode.INSTALL;
			}
		}
	}
	
	public SetupMode getMode() {
		return m_mode;
	}
	
	public DbServer getServer()
	{
		return m_dbServer;
	}
	
	public String toString()
	{
		String serverName;
		
		// A failure reading the name goes into the text instead, so printing or logging a
		// component does not throw.
		try {
			serverName = m_dbServer.getName();
		}
		catch(Exception e){
			serverName = "cannot get server name: " + e.getMessage();
		}
		return "component on server " + serverName + " mode " + m_mode;
	}

	public void verifyPrepared() throws PssInternalException {
		if (m_mode == null) {
			throw new InfraException(null, "installation mode was not set");
		}
	}
	
	public boolean equals(Object object)
	{
		// The cast selects the equals(Component) overload, so subclasses that override that
		// overload decide equality for collection lookups too.
		return this.equals((Component)object);
	}
	public boolean equals(Component other)
	{
		return this.m_dbServer.equals(other.getServer());
	}
	
	public int hashCode()
	{
		return m_dbServer.hashCode();
	}
}
