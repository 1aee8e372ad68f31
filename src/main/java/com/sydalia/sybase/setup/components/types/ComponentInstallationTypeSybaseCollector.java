package com.sydalia.sybase.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstanceRemoteServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.sybase.setup.components.files.PackagesSpecifierSybaseCollector;
import com.sydalia.sybase.setup.components.installers.InstallerInstanceSybase;
import com.sydalia.sybase.setup.components.processes.SetupProcessTierSybase;

/**
 * Sybase collector installation type: one product registry folder per collector host, with the
 * collector defaults of each monitored instance under it.
 */
public class ComponentInstallationTypeSybaseCollector extends ComponentInstallationTypeCollector
{
	public ComponentInstallationTypeSybaseCollector()
	{
		super(RegisteredProductSybase.PRODUCT_CODE, RegisteredProductSybase.INSTALLATION_COLLECTOR);
	}
	
	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException
	{
		RegistryWrapper.createDir(RegisteredProductSybase.REGISTRY_PRODUCTS_SY_HOSTS + server.getName(), process);
	}
	
	/**
	 * The collector defaults go to "<product registry of the instance>/collector"; the process must
	 * be a SetupProcessTierSybase.
	 */
	@Override
	public void registryAddPerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException
	{
		SetupProcessTierSybase apptier = (SetupProcessTierSybase) process;
		String path = apptier.getProductRegistryPath();
		RegistryWrapper.createDir(path, process);
		new RegistryDefaultFile("sybase/sycol.xml").setToRegistry(path + "/collector", process.getProxy());
		QuickRegistryFileSync.syncFileToProxyByPath(RegisteredProductSybase.REGISTRY_PRODUCTS_SY_HOSTS + server.getName(), process.getProxy().getId(), false);
	}
	
	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException
	{
	}
	
	@Override
	public void registryRemovePerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException
	{
		SetupProcessTierSybase apptier = (SetupProcessTierSybase) process;
		RegistryWrapper.delete(apptier.getProductRegistryPath(), process);
	}
	
	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException
	{
		return true;
	}
	
	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		return new PackagesSpecifierSybaseCollector();
	}
	
	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException
	{
		Installers installers = new Installers();
		installers.addInstaller(new InstallerInstanceSybase(process));
		installers.addInstaller(new InstallerInstanceRemoteServer(process));
		installers.addInstaller(new AgentControl(process, installation, true));
		return installers;
	}
}
