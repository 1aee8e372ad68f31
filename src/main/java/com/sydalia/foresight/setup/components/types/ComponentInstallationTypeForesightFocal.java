/*
 * Describes the Foresight focal component type to the setup framework, keyed by the Foresight
 * product code. registryAdd creates the product's focalpoint registry directory and syncs it to
 * the setup process's proxy. registryRemove leaves the registry as it is. Files come from
 * PackagesSpecifierForesightFocal, and installation uses three installers: the Foresight focal
 * installer, the focal informer and the agent control framework.
 */
package com.sydalia.foresight.setup.components.types;

import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.foresight.setup.components.files.PackagesSpecifierForesightFocal;
import com.sydalia.foresight.setup.components.installers.InstallerForesightFocal;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalInformer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControlFramework;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeForesightFocal extends ComponentInstallationTypeFocal
{
	// -----------------------------------------------------------------------------------------------------------------
	public ComponentInstallationTypeForesightFocal()
	{
		// The Foresight product code is what ties this type to the Foresight packages and folders.
		super(RegisteredProductForesight.PRODUCT_CODE);
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public void registryAdd(SetupProcess process, DbServer db) throws PssInternalException
	{
		// Fixed path; registryRemove does not delete it, so the directory stays after the
		// component is removed.
		String dirPath = "/registry/products/foresight/focalpoint";
		RegistryWrapper.createDir(dirPath, process);
		
		// Sync comes after createDir so the directory exists when it is pushed to the proxy of
		// this setup process; the boolean is passed as false.
		QuickRegistryFileSync.syncFileToProxyByPath(dirPath, process.getProxy().getId(), false);		
	}

	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public void registryRemove(SetupProcess process, DbServer db) throws PssInternalException
	{
		//do nothing here..
		return;
	}

	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		// A new specifier on every call, listing JRE, resources, focal and DDML files.
		return (new PackagesSpecifierForesightFocal());
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation component) throws PssInternalException 
	    {
			// A new list per call; all three installers share the same process and component.
			Installers installers = new Installers();			
			
			// Added in this order: the Foresight focal installer, then the informer, then the
			// agent control framework.
			installers.addInstaller(new InstallerForesightFocal(process, component));
			installers.addInstaller(new InstallerFocalInformer(process, component));
			installers.addInstaller(new AgentControlFramework(process, component));
			
			return installers;
	    }
	// -----------------------------------------------------------------------------------------------------------------
	
}
