/*
 * Collector installation tied to one database instance, which is named by technology, instance
 * server name and instance name. It counts as installed only when three records exist: the
 * installation on the collector server, the instance on its server under the collector server's
 * proxy, and the link between the two. Its commit installer is the per-instance one. Equality and
 * hashing use the full toString text, which covers location, type, server name and current mode.
 */
package com.sydalia.infra.setup.core.components;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.installers.commit.InstallerCommitInstallationInstance;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.InstallerProcess;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationPerInstance extends ComponentInstallation
{
	private TechnologyCode m_instanceTechnology;
	private String m_instanceServerName;
	private String m_instanceName;
		
	public ComponentInstallationPerInstance(ComponentInstallationTypeCollector type, DbServer dbServer,
			TechnologyCode instanceTechnology, String instanceServerName, String instanceName)
	{
		super(type, dbServer);
		this.m_instanceName = instanceName;
		this.m_instanceServerName = instanceServerName;
		this.m_instanceTechnology = instanceTechnology;
	}
	
	public ComponentInstallationPerInstance(ComponentInstallationTypeCollector type, DbServer dbServer, DbInstance dbInstance) throws PssInternalException
	{
		// Copies the location out of the instance record, so later lookups need only the stored
		// names.
		this(type, dbServer, dbInstance.getTechnologyCode(), dbInstance.getServer().getName(), dbInstance.getName());
	}
	
	/**
	 * Each lookup passes mandatory false, so any missing record ends the check with false instead
	 * of an exception.
	 */
	public boolean isComponentInstalled(boolean includeUnmonitored) throws PssInternalException {
		DbInstallation dbInstallation = getDbInstallation(includeUnmonitored, false);
		if (dbInstallation == null) {
			return false;
		}
		
		DbInstance dbInstance = getDbInstance(includeUnmonitored, false);
		if (dbInstance == null) {
			return false;
		}
		
		DbInstanceInstallation dbInstanceInstallation = DbInstanceInstallation.load(dbInstance, dbInstallation, false);
		if (dbInstanceInstallation == null) {
			return false;
		}
		
		return true;
	}
	
	protected InstallerProcess getCommitInstaller(SetupProcess process) throws PssInternalException {
		return new InstallerCommitInstallationInstance(process, this);
	}
	
	public DbInstance getDbInstance(boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
		// The instance server is found by name under the collector server's proxy; when it is
		// absent, there is no instance to load.
		DbServer instanceDbServer = DbServer.loadByProxyAndName(getServer().getProxy(), m_instanceServerName, includeUnmonitored, mandatory);
		if (instanceDbServer == null) {
			return null;
		}
		
		return DbInstance.loadByServerTechnologyAndName(instanceDbServer, m_instanceTechnology, m_instanceName, includeUnmonitored, mandatory);
	}

	public String toString()
	{
		// For instance server srv1 and instance inst1, the text is the technology followed by
		// :srv1:inst1, then the type, server name and mode added by the parent classes.
		String locationString = m_instanceTechnology + ":" + m_instanceServerName + ":" + m_instanceName; 
		return locationString + " " + super.toString();
	}
	
	public boolean equals(Component other)
	{
		// Because the text includes the mode, equality here also depends on the mode each
		// component currently holds; hashCode uses the same text, so the two stay consistent.
		return toString().equals(other.toString());
	}
	
	public int hashCode()
	{
		return toString().hashCode();
	}

	public ComponentInstallationTypeCollector getComponentInstallationType()
	{
		return (ComponentInstallationTypeCollector)super.getComponentInstallationType();
	}
	
	public String getInstanceName() {
		return m_instanceName;
	}
	
	public String getInstanceServerName() {
		return m_instanceServerName;
	}

	public TechnologyCode getInstanceTechnology() {
		return m_instanceTechnology;
	}
}
