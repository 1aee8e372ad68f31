/*
 * Links an OA instance to a J2EE instance when OA collection runs in servlet mode, both in that
 * J2EE instance's registry folder and as an instance dependency. The constructor captures the J2EE
 * instance currently linked and the one named by j2ee-instance-name. Install applies the new one;
 * edit first undoes the old one and then applies the new one; uninstall undoes the settings of the
 * named one.
 */
package com.sydalia.j2ee.setup.components.installers;

import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbInstallRecommends;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.types.form.FactoryOaFormMode;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerJ2eeOa extends InstallerComponent
{
	private static final int TIME = 1;
	/**
	 * Either field may be null, meaning no J2EE instance, in which case removeSetting or
	 * updateSetting returns without doing anything.
	 */
	private String m_oldJ2eeInstance = null;
	private String m_newJ2eeInstance = null;

	public InstallerJ2eeOa(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(setupProcess, componentInstallation);
		m_oldJ2eeInstance = RegisteredProductInsight.TYPE_OA.getExistingJ2eeInstance(setupProcess);
		m_newJ2eeInstance = setupProcess.getParameters().getParameterValue("j2ee-instance-name", false);
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		removeSetting(m_oldJ2eeInstance);
		updateSetting(m_newJ2eeInstance);
	}

	private void removeSetting(String oldJ2eeInstance) throws PssInternalException
	{
		SetupProcessTierOa setupProcessTierOa = (SetupProcessTierOa) getSetupProcess();
		if (oldJ2eeInstance == null)
		{
			return;
		}

		String machine = setupProcessTierOa.getParameters().getParameterValue("instance-server-machine-name", false);
		// Settings sit under /registry/instances/j2ee/<machine>/<instance>/; for machine host1 and
		// instance jvm1, the two deleted keys are
		// /registry/instances/j2ee/host1/jvm1/je_oa_bytes_filter and
		// /registry/instances/j2ee/host1/jvm1/oa_collection_mode.
		String registryFolder = "/registry/instances/j2ee/" + machine + "/" + oldJ2eeInstance + "/";

		RegistryWrapper.delete(registryFolder + "je_oa_bytes_filter", setupProcessTierOa);
		RegistryWrapper.delete(registryFolder + "oa_collection_mode", setupProcessTierOa);

		DbInstance dbInstanceOa = setupProcessTierOa.getDbInstance();
		DbInstance dbInstanceJ2eeOld = DbInstance.loadByServerTechnologyAndName(dbInstanceOa.getServer(),
				RegisteredProductJ2ee.TECHNOLOGY_J2EE, oldJ2eeInstance, false, true);

		// The dependency has the old J2EE instance as major and the OA instance as minor, matching
		// what updateSettingDb creates; it is deleted only if one exists.
		DbInstanceDependency dbInstanceDependency = DbInstanceDependency.load(dbInstanceJ2eeOld, dbInstanceOa, false);
		if (dbInstanceDependency != null)
		{
			dbInstanceDependency.delete();
		}
	}

	private void updateSetting(String newJ2eeInstance) throws PssInternalException
	{
		if (newJ2eeInstance == null)
		{
			return;
		}

		String formMode = getParameters().getParameterValue("oa-form-mode", true);
		OaFormMode modeObj = new FactoryOaFormMode().getByName(formMode);
		// Settings are written only when the form mode is SERVLET and install-insight is true.
		// Otherwise install and edit leave nothing for the new instance, though edit has already
		// removed the old settings.
		if (!modeObj.equals(OaFormMode.SERVLET))
		{
			return;
		}
		if (!getParameters().getParameterValueAsBoolean("install-insight", true))
		{
			return;
		}

		updateSettingRegistry(newJ2eeInstance);
		updateSettingDb(newJ2eeInstance);
	}

	private void updateSettingDb(String newJ2eeInstance) throws PssInternalException
	{
		SetupProcessTierOa setupProcessTierOa = (SetupProcessTierOa) getSetupProcess();
		DbInstance dbInstanceOa = setupProcessTierOa.getDbInstance();
		DbInstance dbInstanceJ2eeNew = DbInstance.loadByServerTechnologyAndName(dbInstanceOa.getServer(),
				RegisteredProductJ2ee.TECHNOLOGY_J2EE, newJ2eeInstance, false, true);

		DbInstanceDependency dbInstanceDependency = new DbInstanceDependency(dbInstanceJ2eeNew, dbInstanceOa, false);
		dbInstanceDependency.addOrUpdate();

		// Once the OA instance is linked, recommendations from the J2EE instance whose technology
		// is OA are deleted; InstallerInstanceJ2ee.dbAdd adds one through RecommendOa when a J2EE
		// instance is added.
		for (DbInstallRecommend dbRecommend : DbInstallRecommends.loadBySourceInstance(dbInstanceJ2eeNew))
		{
			if (dbRecommend.getTechnology().equals(RegisteredProductOracle.TECHNOLOGY_OA))
			{
				dbRecommend.delete();
			}
		}
	}

	private void updateSettingRegistry(String newJ2eeInstance) throws PssInternalException
	{
		SetupProcess setupProcess = getSetupProcess();

		// oa_collection_mode gets the raw oa-form-mode text, which updateSetting has already
		// checked to be the SERVLET mode; je_oa_bytes_filter is fixed at "10".
		String oaCollectionMode = getSetupProcess().getParameters().getParameterValue("oa-form-mode", true);

		String machineName = setupProcess.getParameters().getParameterValue("instance-server-machine-name", false);

		String registryFolder = "/registry/instances/j2ee/" + machineName + "/" + newJ2eeInstance + "/";

		RegistryWrapper.setValue(registryFolder + "oa_collection_mode", oaCollectionMode, setupProcess);
		RegistryWrapper.setValue(registryFolder + "je_oa_bytes_filter", "10", setupProcess);
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		updateSetting(m_newJ2eeInstance);
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		// Uninstall clears the settings of the instance named by the parameter, not the one found
		// at construction.
		removeSetting(m_newJ2eeInstance);
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return TIME;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return TIME;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return TIME;
	}

	@Override
	protected InstallerPriority getPriority()
	{
		return InstallerPriority.COMMIT_INSTALL_COLLECTOR;
	}
}
