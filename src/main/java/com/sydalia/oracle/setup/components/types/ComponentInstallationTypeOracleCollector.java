/*
 * Defines the Oracle collector installation type. On each per-instance add it creates the product
 * registry directory, writes a default XML file into it, copies seven parameter-to-registry
 * mappings in install mode, and syncs the directory to the proxy; registryLoad runs the same copy
 * with install mode off. The mappings are rebuilt from the process's product registry path before
 * every copy, so the fields hold state only for the current call.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterBoolean;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.files.PackagesSpecifierOracleCollector;
import com.sydalia.oracle.setup.components.installers.InstallerInstanceOracle;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollector;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollectorActionItems;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeOracleCollector extends ComponentInstallationTypeCollector
{	
	/**
	 * The seven registry mappings below are created by initRegistryParameters and are null until
	 * the first copy.
	 */
	private RegistryParameter m_historySize;
	
	private RegistryParameter m_collapseStatements;
	
	private RegistryParameter m_tablespacesFolder;
	
	private RegistryParameter m_tablespaceFile;
	private RegistryParameter m_tablespaceName;
	
	private RegistryParameter m_tablespaceTempFile;
	private RegistryParameter m_tablespaceTempName;
	
	public ComponentInstallationTypeOracleCollector()
	{
		super(RegisteredProductOracle.PRODUCT_CODE, RegisteredProductOracle.INSTALLATION_COLLECTOR);
	}
	
	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException
	{
		return true;
	}
	
	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException
	{
	}
	
	@Override
	public void registryAddPerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException
	{
		// Each step depends on the one before: the directory is created, then the default file is
		// written into it, then the parameter values are copied, and only then is the path synced
		// to the proxy.
		String path = RegisteredProductOracle.getRegistryProduct(process);
		
		RegistryWrapper.createDir(path, process);
		
		new RegistryDefaultFile("or-col-products-oracle.xml").setToRegistry(path, process.getProxy());
		
		copy(process, true);
		
		QuickRegistryFileSync.syncFileToProxyByPath(path, process.getProxy().getId(), false);
	}
	
	/**
	 * Uses the same mappings as registryAddPerInstance, differing only in the install-mode flag
	 * passed to each copy.
	 */
	public void registryLoad(SetupProcess process) throws PssInternalException
	{
		copy(process, false);
	}
	
	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException
	{
	}
	@Override
	public void registryRemovePerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException
	{
	}
	
	private void initRegistryParameters(SetupProcess process) throws PssInternalException
	{
		// Keys are built by plain concatenation, so the product path must end with a separator; a
		// path "/p/" gives "/p/collector/hist-size".
		String path = RegisteredProductOracle.getRegistryProduct(process);
		
		m_historySize = new RegistryParameter("oracle-history-size",
				path +"collector/hist-size");
		// Built as a RegistryParameterBoolean, unlike the other six mappings.
		m_collapseStatements = new RegistryParameterBoolean("oracle-collapse-statements",
				path +"collector/ignore-consts-in-stmts");
		
		// One parameter value maps to three registry keys: the tables, indexes and temp
		// directories.
		m_tablespacesFolder = new RegistryParameter("oracle-tablespaces-folder",
				path +"installation/tbs-tables-dir", path +"installation/tbs-indexes-dir", path +"installation/tbs-temp-dir");
		
		// The file and name parameters each cover two keys, tables and indexes; the temp file and
		// name get separate parameters below.
		m_tablespaceFile = new RegistryParameter("oracle-tablespace-file",
				path +"installation/tbs-tables-file", path +"installation/tbs-indexes-file");
		m_tablespaceName = new RegistryParameter("oracle-tablespace-name",
				path +"installation/tbs-tables-name", path +"installation/tbs-indexes-name");
		
		m_tablespaceTempFile = new RegistryParameter("oracle-tablespace-temp-file",
				path +"installation/tbs-temp-file");
		m_tablespaceTempName = new RegistryParameter("oracle-tablespace-temp-name",
				path +"installation/tbs-temp-name");
	}
	
	private void copy(SetupProcess process, boolean installMode) throws PssInternalException
	{
		// Called first so the mappings use the path of the process passed in, even if an earlier
		// call used another process.
		initRegistryParameters(process);
		
		m_historySize.copy(process, installMode);
		m_collapseStatements.copy(process, installMode);
		
		m_tablespacesFolder.copy(process, installMode);
		
		// Files are copied before names, each regular before its temp counterpart.
		m_tablespaceFile.copy(process, installMode);
		m_tablespaceTempFile.copy(process, installMode);
		m_tablespaceName.copy(process, installMode);
		m_tablespaceTempName.copy(process, installMode);
	}
	
	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		return new PackagesSpecifierOracleCollector();
	}
	
	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException
	{
		// Installers run in this order: the collector, its action items, the Oracle instance
		// installer, then agent control with a true flag.
		Installers installers = new Installers();
		installers.addInstaller(new InstallerOracleCollector(process, installation));
		installers.addInstaller(new InstallerOracleCollectorActionItems(process, installation));
		installers.addInstaller(new InstallerInstanceOracle(process));
		installers.addInstaller(new AgentControl(process, installation, true));
		return installers;
	}
}
