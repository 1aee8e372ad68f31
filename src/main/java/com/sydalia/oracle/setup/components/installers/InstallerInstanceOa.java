/*
 * Installs, edits and removes an Oracle "oa" instance. Four registry parameters map setup
 * parameters to keys under a per-instance registry path built from the instance's server and name;
 * registryAdd creates that directory, copies the values and syncs the file to the proxy, while
 * registryRemove deletes the whole directory. doInstall, doEdit and doDelete also keep instance
 * dependencies linking the oa instance to the main Oracle instance and to each instance listed in
 * "oa-rac-instances". The setup process must be a SetupProcessTierOa for those dependency steps.
 */
package com.sydalia.oracle.setup.components.installers;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceOa extends InstallerInstance
{

	
	// -------------------------------------------- Constructor And Fields -------------------------------------------- //
	
	private RegistryParameter  m_formMode = new RegistryParameter("oa-form-mode", getInstanceRegistryPath("oa_collection_mode"));

	
	/**
	 * Each field pairs a setup parameter name with a registry key under this instance's path; copy
	 * passes every one of them the same install-mode flag.
	 */
	private RegistryParameter  m_oracleServer     = new RegistryParameter("collector-server-machine-name", getInstanceRegistryPath("interpoint_host"));
	private RegistryParameter  m_oracleInstance   = new RegistryParameter("oracle-instance-name"         , getInstanceRegistryPath("interpoint_sid"));
	private RegistryParameter  m_realInstanceName = new RegistryParameter("oa-real-instance-name"        , getInstanceRegistryPath("oa_real_instance"));
	
	/**
	 * Field initializers run only after super(setupProcess) returns, so the registry paths they
	 * build rely on getSetupProcess() being usable by then; a setup process that is not a
	 * SetupProcessTier makes the cast in getInstanceRegistryPath fail at construction.
	 */
	public InstallerInstanceOa(final SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	
	// -------------------------------------------- Process Methods -------------------------------------------- //
	
	@Override
	protected void registryAdd() throws PssInternalException
	{
		String registryPath = getInstanceRegistryPath("");
		// An empty property name yields the instance directory itself, which is created before any
		// value is copied into it.
		RegistryWrapper.createDir(registryPath, getSetupProcess());
		
		// true selects install mode; the registry file is synced to the proxy only after all four
		// values are copied.
		copy(true);

		// Sync registry file to proxy machine.
		QuickRegistryFileSync.syncFileToProxyByPath(registryPath, getSetupProcess().getProxy().getId(), false);
	}
	
	public void registryLoad() throws PssInternalException
	{
		// Same parameters as registryAdd but with install mode off, and without creating the
		// directory or syncing.
		copy(false);
	}
	
	private void copy(boolean installMode) throws PssInternalException
	{
		m_formMode.copy(getSetupProcess(), installMode);
		
		m_oracleInstance  .copy(getSetupProcess(), installMode);
		m_oracleServer    .copy(getSetupProcess(), installMode);
		m_realInstanceName.copy(getSetupProcess(), installMode);
	}
	
	@Override
	protected void registryEdit() throws PssInternalException
	{
		// Editing redoes the full add: the directory is created again, all values are recopied and
		// the file is resynced.
		registryAdd();
	}
	
	@Override
	protected void registryRemove() throws PssInternalException
	{
		String registryPath = getInstanceRegistryPath("");
		
		// Deletes the whole instance directory, removing all four keys at once.
		RegistryWrapper.delete(registryPath, getSetupProcess());
	}
	
	
	// --------------------------------------------------------------------------------------- //
	// Registry methods.
	
	
	private String getInstanceRegistryPath(final String propertyName) throws PssInternalException
	{
		// Gives access to the instance server and instance name that every registry path is built
		// from.
		SetupProcessTier setupProcess = (SetupProcessTier) getSetupProcess();
		
		// For example, server "srv1" and instance "inst1" give
		// "/registry/instances//oa/srv1/inst1/oa_collection_mode". The double slash is part of the
		// path as built.
		return "/registry/instances//oa/" + setupProcess.getInstanceServerName() + "/" + setupProcess.getInstanceName() + "/" + propertyName;
	}
	
	
	// -------------------------------------------- Rac -------------------------------------------- //

	@Override
	protected void doInstall() throws PssInternalException
	{
		super.doInstall();
		
		// Dependencies are linked only after the parent install has run, as they read the oa
		// instance from the setup process.
		addRacDependency();
	}
	
	@Override
	protected void doEdit() throws PssInternalException
	{
		super.doEdit();
		
		// Existing Oracle links are dropped first so instances removed from the RAC list since the
		// last install leave no stale dependency.
		removeRacDependency();
		addRacDependency();
	}
	
	@Override
	protected void doDelete() throws PssInternalException
	{
		// Dependencies are removed while the oa instance still exists, before the parent deletes
		// it.
		removeRacDependency();
		
		super.doDelete();
	}
	
	// Links the oa instance to the main oracle instance and to every rac instance.
	private void addRacDependency() throws PssInternalException
	{
		// With main instance "ORCL" on server "db1" and two entries in "oa-rac-instances", this
		// creates three dependencies, one per Oracle instance.
		SetupProcessTierOa setupProcessTier = (SetupProcessTierOa)getSetupProcess();
		
		DbInstance oaInstance = setupProcessTier.getDbInstance();
		
		// Create connection to main instance of oracle.
		addRacDependency(oaInstance, setupProcessTier.getParameters().getParameterValue("oracle-instance-name", true), setupProcessTier.getParameters().getParameterValue("collector-server-machine-name", true));
		
		// Each sub-parameter of this complex parameter describes one RAC instance through its
		// "server" and "name" attributes.
		ComplexParameter complexParameter = (ComplexParameter) setupProcessTier.getParameters().getParameter("oa-rac-instances", true);
		
		for (ComplexSubParameter param : complexParameter.getSubParameters())
		{
			String oracleServerName   = param.getAttribute("server").getValue();
			String oracleInstanceName = param.getAttribute("name")  .getValue();
			
			addRacDependency(oaInstance, oracleInstanceName, oracleServerName);
		}
	}
	
	private void addRacDependency(DbInstance oaInstance, String oracleInstanceName, String oracleServerName) throws PssInternalException
	{
		DbProxy  dbProxy  = getSetupProcess().getProxy();
		// The server is looked up by name within the setup's proxy, so a RAC instance is found
		// only on a server that proxy knows.
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, oracleServerName, false, true);
		
		DbInstance connectedOracleInstance = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductOracle.TECHNOLOGY_ORACLE, oracleInstanceName, false, true);
		
		// The Oracle instance is passed first and the oa instance second, and addOrUpdate then
		// stores the link.
		DbInstanceDependency dbInstanceDependency = new DbInstanceDependency(connectedOracleInstance, oaInstance, false);
		dbInstanceDependency.addOrUpdate();
	}
	
	private void removeRacDependency() throws PssInternalException
	{
		SetupProcessTierOa setupProcessTier = (SetupProcessTierOa)getSetupProcess();
		
		DbInstance oaInstance = setupProcessTier.getDbInstance();
		
		// Only dependencies whose major technology is Oracle are deleted; the oa instance's other
		// dependencies stay untouched.
		for (DbInstanceDependency instanceDependency : oaInstance.getDependentMajorInstances().filterByMajorTechnology(RegisteredProductOracle.TECHNOLOGY_ORACLE))
		{
			instanceDependency.delete();
		}
	}
}
