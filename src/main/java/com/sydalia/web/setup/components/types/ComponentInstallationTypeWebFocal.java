/*
 * Describes the Web focal point type: when added it writes Web default files into the registry, it
 * supplies the Web focal package specifier, and it builds four installers for a given setup
 * process and installation. Registry writes go through the setup process, and its proxy is handed
 * to each default file. Removal leaves the registry untouched.
 */
package com.sydalia.web.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalInformer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.files.PackagesSpecifierWebFocal;
import com.sydalia.web.setup.components.installers.InstallerUpdateRemoteFocal;
import com.sydalia.web.setup.components.installers.InstallerWebFocal;

import java.io.File;

/**
 * Component installation type used as Focal Point type for Web.
 * 
 */
public class ComponentInstallationTypeWebFocal extends ComponentInstallationTypeFocal
{
	/**
	 * Class constructor.
	 * 
	 */
	public ComponentInstallationTypeWebFocal()
	{
		// Only the product code is passed; the focal parent takes no installation code here.
		super(RegisteredProductWeb.PRODUCT_CODE);
	}

	@Override
	public void registryAdd(SetupProcess setupProcess, DbServer server) throws PssInternalException
	{
		// The directory is created first, and the focal point file is then written under this same
		// path.
		String path = "/registry/products/indepth-web/focal-point";

		RegistryWrapper.createDir(path, setupProcess);

		// File.separator makes the relative default file name use the separator of the running
		// platform.
		RegistryDefaultFile file = new RegistryDefaultFile("ww" + File.separator + "www-fp.xml");
		file.setToRegistry(path, setupProcess.getProxy());
		
		// The same variable is reused for the connection pools file, which goes to a different
		// registry location than the focal point file.
		file = new RegistryDefaultFile("ww" + File.separator + "www-connection-pools.xml");
		file.setToRegistry("registry/connection-pools/jdbc/pools/ww", setupProcess.getProxy());
	}
	
	/**
	 * Nothing is removed, so entries written by registryAdd stay in the registry after removal.
	 */
	@Override
	public void registryRemove(SetupProcess setupProcess, DbServer server) throws PssInternalException
	{
	}	

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		return new PackagesSpecifierWebFocal();
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException
	{
		// Each installer receives both the setup process and the installation; the last one is the
		// shared AgentControl installer rather than a Web-specific one.
		Installers result = new Installers();
	
		result.addInstaller(new InstallerWebFocal(setupProcess, installation));
		result.addInstaller(new InstallerUpdateRemoteFocal(setupProcess, installation));
		result.addInstaller(new InstallerFocalInformer(setupProcess, installation));
		result.addInstaller(new AgentControl(setupProcess, installation));

		return result;
	}
}
