/*
 * Checks run only when component-still-active is not set, and execute picks the uninstall or
 * install path from the setup mode. On uninstall, installations of the focal's product are checked
 * before instances of an optional technology, and the first blocking case throws. Protected hooks
 * let subclasses drop the PW focal requirement on install or name a technology whose instances
 * must be checked. By default every install needs the PW focal and no instances are checked.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.focal;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryRequiredComponent;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

/**
 * Checks the dependencies of a focal: on uninstall, that no installation or
 * instance still depends on it; on install, that the PW focal is installed
 * when required.
 */
public class EntryFocalDependencies extends EntryRequiredComponent
{
	/**
	 * Error number used when an installation depends on the focal. Instance dependencies use 17667
	 * instead.
	 */
	public static final int ERROR_DEPENDENCIES = 17626;

	private ComponentInstallationTypeFocal m_focalType;

	public EntryFocalDependencies(SetupProcess process, ComponentInstallationTypeFocal focal) throws PssInternalException
	{
		super(process);
		addScope("setup-mode");
		addScope("detected-proxy-id");
		m_focalType = focal;
	}

	/**
	 * Hook: a subclass returns false to skip the PW focal check on install.
	 */
	protected boolean isPwRequired() throws PssInternalException
	{
		return true;
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		// Runs in every setup mode, and execute itself chooses between the uninstall and install
		// handling.
		return true;
	}

	/**
	 * Hook: null skips checkUninstallInstances entirely, and a subclass returns a technology to
	 * have its instances checked.
	 */
	protected TechnologyCode getInstancesTehcnology()
	{
		return null;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		// A missing parameter defaults to false, so the checks run unless the component is
		// explicitly marked as still active.
		if(getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false))
			return;
		if(getSetupProcess().getMode() instanceof SetupModeUninstall)
			checkUninstall();
		else
			checkInstall();
	}

	protected boolean isUninstallAllowedForExisting(DbInstallation dbInstallation) throws PssInternalException
	{
		// Focal installations of the product never block the uninstall.
		if(InstallationCode.FOCAL.equals(dbInstallation.getType().getInstallationCode()))
			return true;
		// Any other installation blocks unless instance-id is given and every instance linked to
		// it is that instance. For example, with instance-id 5, an installation that serves
		// instances 5 and 7 blocks because of 7.
		if(getParameters().getParameterValueAsInteger("instance-id", false) == null)
			return false;
		for (DbInstanceInstallation dbInstanceInstallation : dbInstallation.getInstallationInstances(true))
		{
			if(!isUninstallAllowed(dbInstanceInstallation.getInstance()))
				return false;
		}
		return true;
	}

	protected void checkUninstall() throws PssInternalException
	{
		// Installations are checked first, so an installation error is thrown before any instance
		// error.
		checkUninstallInstallations();
		checkUninstallInstances();
	}

	private void checkUninstallInstances() throws PssInternalException
	{
		TechnologyCode technologyCode = getInstancesTehcnology();
		if(technologyCode==null)
			return;
		DbInstances dbInstances = new DbInstances();
		for (DbInstance dbInstance : DbInstances.loadByTechnology(getSetupProcess().getProxy(), technologyCode, true))
		{
			// Every instance of the technology other than the one named by instance-id is
			// collected, so that all of them are reported together.
			if(!isUninstallAllowed(dbInstance))
				dbInstances.add(dbInstance);
		}
		errorCannotUninstall(m_focalType, dbInstances, getParameters());
	}

	public static void errorCannotUninstall(ComponentInstallationType type, DbInstances dbInstances, Parameters parameters) throws PssInternalException
	{
		// An empty list means nothing depends on the focal, and the method returns without an
		// error.
		if(dbInstances.size() == 0)
			return;//can uninstall
		UiLanguage language = new UiLanguage(parameters);
		InfraException e = new InfraException(null, "has dependencies");
		e.setErrorNumber(17667);
		e.setParameter("uninstalled-product", type.getProductCode());
		e.setParameter("uninstalled-installation", type.getInstallationCode());
		// The instance descriptions are rendered in the UI language taken from the parameters.
		String instances = dbInstances.getDescription().getText(language, false);
		e.setParameter("instances", instances);
		throw e;
	}

	private boolean isUninstallAllowed(DbInstance dbInstance) throws PssInternalException
	{
		Integer instanceId = getParameters().getParameterValueAsInteger("instance-id", false);
		if(instanceId==null)
			return false;
		if(dbInstance.getId()!=instanceId)
			return false;
		return true;
	}

	private void checkUninstallInstallations() throws PssInternalException
	{
		for (DbInstallation dbInstallation : DbInstallations.loadByProxyAndProduct(getSetupProcess().getProxy(), m_focalType.getProductCode(), true))
		{
			// Throws on the first blocking installation, and later installations are not examined.
			if(!isUninstallAllowedForExisting(dbInstallation))
			{
				InfraException e = new InfraException(null, "has dependencies");
				e.setErrorNumber(EntryFocalDependencies.ERROR_DEPENDENCIES);
				e.setParameter("uninstalled-product", m_focalType.getProductCode().getCode());
				e.setParameter("uninstalled-installation", m_focalType.getInstallationCode().getCode());
				e.setParameter("depend-product", m_focalType.getProductCode().getCode());
				e.setParameter("depend-installation", dbInstallation.getType().getCode());
				e.setParameter("depend-server", dbInstallation.getServer().getName());
				throw e;
			}
		}
	}

	private void checkInstall() throws PssInternalException
	{
		if (isPwRequired())
		{
			// Only the presence of a PW focal installation on the proxy is tested. When it is
			// missing, the PW focal type and the focal type that needs it are passed to
			// provideError.
			if (DbInstallation.loadByComponentInstallationType(
					getSetupProcess().getProxy(), RegisteredProductPw.TYPE_FOCAL,
					false, false)==null)
				provideError(RegisteredProductPw.TYPE_FOCAL, m_focalType);
		}
	}
}
