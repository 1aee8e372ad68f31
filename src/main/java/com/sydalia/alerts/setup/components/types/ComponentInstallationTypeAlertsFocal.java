/*
 * Sets up the focal alerts component for the product code from RegisteredProductAlertsFocal. On
 * add, registryAdd loads the pf connection-pool defaults, then loads default XML into four alerts
 * registry directories through handleRegistryDefault. It then records the focal server's name and
 * syncs that one path to the process proxy. getInstallers builds a fresh set of four installers on
 * each call, and getFilesHandler supplies this component's package specifier.
 */
package com.sydalia.alerts.setup.components.types;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.alerts.setup.components.files.PackagesSpecifierAlertsFocal;
import com.sydalia.alerts.setup.components.installers.InstallerAlertsAttach;
import com.sydalia.alerts.setup.components.installers.InstallerAlertsFocal;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalInformer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControlFramework;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

public class ComponentInstallationTypeAlertsFocal extends ComponentInstallationTypeFocal {

	public ComponentInstallationTypeAlertsFocal() {
		super(RegisteredProductAlertsFocal.PRODUCT_CODE);
	}

	@Override
	public void registryAdd(SetupProcess process, DbServer focalServer) throws PssInternalException {
		// The pool defaults go to a JDBC connection-pool path, separate from the products/alerts
		// tree filled below.
		RegistryDefaultFile regFile = new RegistryDefaultFile("alerts" + File.separator + "pf.xml");
		regFile.setToRegistry("registry/connection-pools/jdbc/pools/pf", process.getProxy());
		
		handleRegistryDefault("pulsefocal", process);
		handleRegistryDefault("mom", process);
		handleRegistryDefault("snmp", process);
		handleRegistryDefault("mail", process);
		
		// Written after the pulsefocal defaults are loaded, so this value is the last write to
		// that directory in this method; only this path is synced to the proxy, by proxy id.
		String registryPath = "/registry/products/alerts/pulsefocal/server";
		RegistryWrapper.setValue(registryPath, focalServer.getName(), process);
		QuickRegistryFileSync.syncFileToProxyByPath(registryPath, process.getProxy().getId(), false);
	}

	private void handleRegistryDefault(String dirName, SetupProcess process) throws PssInternalException {
		// For example, dirName "mail" creates /registry/products/alerts/mail and fills it from
		// alerts/mail.xml.
		String registryPath = "/registry/products/alerts/" + dirName;
		RegistryWrapper.createDir(registryPath, process);
		RegistryDefaultFile regFile = new RegistryDefaultFile("alerts/" + dirName + ".xml");
		regFile.setToRegistry(registryPath, process.getProxy());
	}

	/**
	 * Removal leaves every entry written by registryAdd in the registry.
	 */
	@Override
	public void registryRemove(SetupProcess process, DbServer focalServer) throws PssInternalException {
		// do nothing
	}

	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation component) throws PssInternalException {
		// A new Installers is built per call, with the installers added in this order.
		Installers installers = new Installers();
		installers.addInstaller(new InstallerAlertsFocal(process, component));
		installers.addInstaller(new InstallerAlertsAttach(process, component));
		installers.addInstaller(new InstallerFocalInformer(process, component));
		installers.addInstaller(new AgentControlFramework(process, component));
		return installers;
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return new PackagesSpecifierAlertsFocal();
	}

}
