/*
 * Defines the Oracle focal installation type. On a server add it creates a fixed registry
 * directory and writes a default XML resource into it through the process proxy; removal does
 * nothing. It supplies an Oracle focal packages handler and installs with three installers in a
 * fixed order.
 */
package com.sydalia.oracle.setup.components.types;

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
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.files.PackagesSpecifierOracleFocal;
import com.sydalia.oracle.setup.components.installers.InstallerOracleFocal;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

public class ComponentInstallationTypeOracleFocal extends ComponentInstallationTypeFocal
{	
	public ComponentInstallationTypeOracleFocal()
	{
		super(RegisteredProductOracle.PRODUCT_CODE);
	}
	
	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException
	{
		
		// The registry path is fixed rather than derived from the process, unlike the collector
		// type's product path.
		String path = "/registry/products/indepth-oracle/focalpoint";
		RegistryWrapper.createDir(path, process);
		
		// The resource name uses the platform separator, giving "oracle/focalpoint.xml" on
		// Unix-like systems and "oracle\focalpoint.xml" on Windows.
		String resName = "oracle" + File.separator + "focalpoint.xml";
		// Written after createDir so that the target directory exists.
		new RegistryDefaultFile(resName).setToRegistry(path, process.getProxy());
	
	}
	
	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException
	{
	}
	

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException
	{
		return new PackagesSpecifierOracleFocal();
	}
	
	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException
	{
		// The Oracle focal installer runs first, then the focal informer, then agent control.
		Installers installers = new Installers();
		installers.addInstaller(new InstallerOracleFocal(process, installation));
		installers.addInstaller(new InstallerFocalInformer(process, installation));
		installers.addInstaller(new AgentControl(process, installation));
		return installers;
	}
}
