package com.sydalia.sqlserver.setup.components;

import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetInstanceName;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetPath;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;
import com.sydalia.sqlserver.setup.components.entries.siebel.EntrySqlServerSiebelGetDatabases;
import com.sydalia.sqlserver.setup.components.entries.siebel.EntrySqlServerSiebelGetServers;
import com.sydalia.sqlserver.setup.components.entries.siebel.EntrySqlServerSiebelGetSystemDetails;
import com.sydalia.sqlserver.setup.components.entries.siebel.EntrySqlServerSiebelVerifyDbInstanceInstalled;
import com.sydalia.sqlserver.setup.components.entries.siebel.EntrySqlServerSiebelVerifyInstance;
import com.sydalia.sqlserver.setup.components.files.PackagesSpecifierSqlServerForBa;
import com.sydalia.sqlserver.setup.components.files.PackagesSpecifierSqlServerForI3fp;
import com.sydalia.sqlserver.setup.components.installers.apptiers.InstallerInstanceSqlServerSiebel;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessFocalSqlServer;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;

/**
 * Setup handler for the SQL Server product: reports its focal and tier processes, maps the
 * infrastructure BA and focal types to SQL Server packages, and adds the SQL Server side of a
 * Siebel tier when the proxy runs a SQL Server environment.
 */
public class ProductSetupHandlerSqlServer extends ProductSetupHandler
{
	@Override
	public ComponentsInstallations getComponents(SetupProcess process) throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		
		// A Siebel tier gets the mandatory SQL Server Siebel collector only on a SQL Server
		// environment; every other process gets an empty set.
		if (process instanceof SetupProcessTierSiebel)
		{
			ProxyConfiguration proxyConfiguration = new ProxyConfiguration(process.getProxy());
			if (proxyConfiguration.isSqlServerEnvironment())
			{
				ComponentInstallation installation = (new FactoryComponentInstallation()).produceMandatoryCollector(process, RegisteredProductSqlServer.TYPE_SIEBEL);
				installations.addComponentInstallation(installation);
			}
		}
		
		return installations;
	}
	
	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation installation) throws PssInternalException
	{
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA))
		{
			return new PackagesSpecifierSqlServerForBa();
		}
		
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL))
		{
			return new PackagesSpecifierSqlServerForI3fp();
		}
		
		return null;
	}
	
	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException
	{
		return null;
	}
	
	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException
	{
		SetupProcesses processes = new SetupProcesses();
		
		processes.addSetupProcess(new SetupProcessFocalSqlServer());
		processes.addSetupProcess(new SetupProcessTierSqlServer());
		
		return processes;
	}
	
	@Override
	public void loadParameters(SetupProcess process, LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		// Siebel instance data is loaded under the same condition used in getComponents.
		if (process instanceof SetupProcessTierSiebel && new ProxyConfiguration(process.getProxy()).isSqlServerEnvironment())
		{
			(new InstallerInstanceSqlServerSiebel(process)).registryLoad(loadPasswords);
		}
	}
	
	@Override
	public CollectionEntries getCollectionEntries(SetupProcess process) throws PssInternalException
	{
		CollectionEntries entries = new CollectionEntries();
		
		// Each SQL Server Siebel entry skips itself outside a SQL Server environment.
		if (process instanceof SetupProcessTierSiebel)
		{
			entries.addEntry(new EntrySqlServerSiebelGetDatabases(process));
			entries.addEntry(new EntrySqlServerSiebelGetServers(process));
			entries.addEntry(new EntrySqlServerSiebelVerifyInstance(process));
			entries.addEntry(new EntrySqlServerSiebelVerifyDbInstanceInstalled(process));
			
			EntrySqlServerSiebelGetSystemDetails entrySystemDetails = new EntrySqlServerSiebelGetSystemDetails(process);
			// The non-Oracle variants of the path and instance name entries.
			EntrySiebelGetPath siebelPath = new EntrySiebelGetPath(process, false);
			EntrySiebelGetInstanceName siebelInstanceName = new EntrySiebelGetInstanceName(process, false);
			
			// The path and instance name defaults come from the system details detection.
			siebelPath.addDependency(entrySystemDetails);
			siebelInstanceName.addDependency(entrySystemDetails);
			
			entries.addEntry(entrySystemDetails);
			entries.addEntry(siebelPath);
			entries.addEntry(siebelInstanceName);
			
			entries.addEntry(new EntryVerifyFocalInstalled(process, RegisteredProductSqlServer.TYPE_FOCAL, RegisteredProductSqlServer.TECHNOLOGY_SQL, null, false));
			entries.addEntry(new EntryVerifyFocalUp(process, RegisteredProductSqlServer.TYPE_FOCAL, null, false));
		}
		
		return entries;
	}
}
