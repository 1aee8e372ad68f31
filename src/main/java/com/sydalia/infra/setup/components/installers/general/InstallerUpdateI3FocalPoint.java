/*
 * Refreshes caches after commit as a step of install, uninstall and edit. update shows a progress
 * message and updates the main cache. Unless the process is a framework process in uninstall mode,
 * it then updates an alias for each focal installation on the process's proxy. The static
 * updateProducts holds the per-product loop and can be called with any proxy. Uninstall runs this
 * among the last steps, and other modes run it at normal post-commit priority.
 */
package com.sydalia.infra.setup.components.installers.general;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiMessage;

public class InstallerUpdateI3FocalPoint extends InstallerProcessOnce {
	private final static int TIME_FOR_UPDATE = 20;
	
	public InstallerUpdateI3FocalPoint(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}
	
	@Override
	protected void doInstall() throws PssInternalException {
		update();
	}
	@Override
	protected void doUninstall() throws PssInternalException {
		update();
	}
	@Override
	protected void doEdit() throws PssInternalException {
		update();
	}
	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		if (getSetupProcess().getMode() instanceof SetupModeUninstall) {
			return InstallerPriority.UNINSTALL_LAST;
		}
		return InstallerPriority.POST_COMMIT_INSTALL_NORMAL;
	}
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return TIME_FOR_UPDATE;
	}
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return TIME_FOR_UPDATE;
	}
	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return TIME_FOR_UPDATE;
	}
	private void update() throws PssInternalException {
		UiMessage message = new UiMessage(17536, "updating i3fp");
		GuiApiProgress.updateProgressMessage(getSetupProcess().getGuiApi(), message);
		// The main cache update runs in every mode, including framework uninstall, where the
		// product updates below are skipped.
		CacheUpdate.updateMain(false, false, false, false);
		if (!isRequired()) {
			return;
		}
		DbProxy proxy = getSetupProcess().getProxy();
		updateProducts(proxy);
	}
	public static void updateProducts(DbProxy proxy) throws PssInternalException {
		// This is evaluated once, before the loop; when the main infrastructure type is installed
		// on the proxy, the infrastructure product's own focal installation is skipped.
		boolean isMain = RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(proxy);
		for (DbInstallation installation : DbInstallations.loadByProxyAndType(proxy, InstallationCode.FOCAL, false)) {
			if (isMain && RegisteredProductInfrastructure.PRODUCT_CODE.equals(installation.getProduct().getCode())) {
				continue;
			}
			// The alias is built from the proxy id and the product code; proxy id 7 and product
			// code "ABC" give "/proxy/7/product_n_code/ABC/FP".
			CacheUpdate.updateAlias("/proxy/" + proxy.getId() + "/product_n_code/" + installation.getProduct().getCode() + "/FP");
		}
	}
	private boolean isRequired() throws PssInternalException {
		// Both conditions must hold to skip: the process must be a SetupProcessFramework, and its
		// mode must equal FactorySetupMode.UNINSTALL. getPriority instead tests the mode with
		// instanceof SetupModeUninstall.
		if (getSetupProcess() instanceof SetupProcessFramework && getSetupProcess().getMode().equals(FactorySetupMode.UNINSTALL)) {
			return false;
		}
		return true;
	}
	
}
