package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalInformer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightFocal;
import com.sydalia.insight.setup.components.installers.focals.InstallerInsightFocal;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Focal component type for Insight; its focal point settings are set up by the focal install
 * service, so it has no registry work of its own.
 */
public class ComponentInstallationTypeInsightFocal extends ComponentInstallationTypeFocal {

	public ComponentInstallationTypeInsightFocal() {

		super(RegisteredProductInsight.PRODUCT_CODE);
	}

	@Override
	public void registryAdd(SetupProcess setupProcess, DbServer server) throws PssInternalException {
	}

	@Override
	public void registryRemove(SetupProcess setupProcess, DbServer server) throws PssInternalException {
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return new PackagesSpecifierInsightFocal();
	}

	/**
	 * Installers run in this order: Insight focal, focal informer, then agent control.
	 */
	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation)
			throws PssInternalException {
		Installers installers = new Installers();
		installers.addInstaller(new InstallerInsightFocal(setupProcess, componentInstallation));
		installers.addInstaller(new InstallerFocalInformer(setupProcess, componentInstallation));
		installers.addInstaller(new AgentControl(setupProcess, componentInstallation));

		return installers;
	}
}
