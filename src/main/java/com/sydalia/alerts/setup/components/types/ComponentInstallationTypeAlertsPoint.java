/*
 * Sets up an alerts point component, one per server. registryAdd gives each point server its own
 * registry directory filled from pulsepoint.xml defaults. isServerValid admits only servers for
 * which JreFiles reports standard JRE agent support. getInstallers pairs the point installer with
 * an agent control installer picked by the kind of setup process.
 */
package com.sydalia.alerts.setup.components.types;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.alerts.setup.components.files.PackagesSpecifierAlertsPoint;
import com.sydalia.alerts.setup.components.installers.InstallerAlertsPoint;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.installers.predefined.AgentControlFramework;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

public class ComponentInstallationTypeAlertsPoint extends ComponentInstallationType {

	public ComponentInstallationTypeAlertsPoint() {
		super(RegisteredProductAlertsPoint.PRODUCT_CODE, RegisteredProductAlertsPoint.INSTALLATION_POINT);
	}

	@Override
	public void registryAdd(SetupProcess process, DbServer pointServer) throws PssInternalException {
		// The directory is keyed by server name, so a server named host1 gets
		// /registry/products/alerts/pulsepoint/host1, and servers with the same name share one
		// directory.
		String dirName = "/registry/products/alerts/pulsepoint/" + pointServer.getName();
		RegistryWrapper.createDir(dirName, process);
		RegistryDefaultFile regFile = new RegistryDefaultFile("alerts" + File.separator + "pulsepoint.xml");
		regFile.setToRegistry(dirName, process.getProxy());
	}

	/**
	 * Removal leaves the server's pulsepoint directory in the registry.
	 */
	@Override
	public void registryRemove(SetupProcess process, DbServer pointServer) throws PssInternalException {
		// do nothing
	}

	/**
	 * Validity rests entirely on JreFiles; no other server property is checked.
	 */
	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException {
		return JreFiles.isStandardJreAgentSupported(server, false);
	}

	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation component) throws PssInternalException {
		Installers installers = new Installers();
		installers.addInstaller(new InstallerAlertsPoint(process, component));
		
		// A SetupProcessFramework process gets the framework variant of agent control; any other
		// process gets plain AgentControl.
		if (process instanceof SetupProcessFramework) {
			installers.addInstaller(new AgentControlFramework(process, component));
		} else {
			installers.addInstaller(new AgentControl(process, component));
		}
		
		return installers;
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return new PackagesSpecifierAlertsPoint();
	}

}
