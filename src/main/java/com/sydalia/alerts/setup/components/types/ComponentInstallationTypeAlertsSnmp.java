/*
 * Declares the SNMP installation of the focal alerts product as a unique installation type that
 * does no setup work of its own. Both registry hooks are no-ops, every server is accepted, and
 * neither installers nor a files handler are supplied.
 */
package com.sydalia.alerts.setup.components.types;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeUnique;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeAlertsSnmp extends ComponentInstallationTypeUnique {

	public ComponentInstallationTypeAlertsSnmp() {
		super(RegisteredProductAlertsFocal.PRODUCT_CODE, RegisteredProductAlertsFocal.INSTALLATION_SNMP);
	}

	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
		// do nothing
	}

	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {
		// do nothing
	}

	/**
	 * Returns null rather than an empty Installers, so this type has nothing to run.
	 */
	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation component) throws PssInternalException {
		return null;
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return null;
	}

	/**
	 * Accepts any server, including one the point type would reject for lacking JRE agent support.
	 */
	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException {
		return true;
	}
}
