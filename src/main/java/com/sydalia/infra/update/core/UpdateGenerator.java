/*
 * Builds an update package on disk from settings held in memory. A caller creates the generator
 * for an update id and, optionally, a target version. It then adjusts settings through the add and
 * set methods, and finally calls produce, which writes a manifest and default-language resources
 * into a folder. All settings are read only in produce, so they must be changed before it is
 * called. The defaults are an agent filter for the infrastructure product on FOCAL installations,
 * the standard installer class, rollback support on, no restart and every other flag off.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.filter.UpdateFilter;
import com.sydalia.infra.update.core.filter.UpdateFilterAgent;
import com.sydalia.infra.update.core.filter.UpdateFilterRoot;
import com.sydalia.infra.update.core.install.UpdateClassStandard;
import com.sydalia.infra.update.core.install.UpdateInstaller;
import com.sydalia.infra.update.core.install.UpdateInstallerPredefined;
import com.sydalia.infra.update.core.load.UpdatePackages;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisites;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.infra.update.core.version.UpdateVersions;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.File;

public class UpdateGenerator
{
	private UpdateId m_updateId;
	private UpdatesIds m_collides;
	private UpdatesIds m_cumulativeFor;
	private UpdatesIds m_cumulativeIn;
	private UpdateFilterRoot m_filter;
	private UpdatePrerequisites m_prerequisites;
	private boolean m_isAutoSelect;
	private boolean m_isAutoStaging;
	private boolean m_isBlockAttach;
	private boolean m_isRollbackSupport;
	private Long m_restartTimeout;
	private UpdateVersions m_versions;
	private UpdateVersions m_versionsIgnored;
	private UpdateInstaller m_installer;
	private com.sydalia.infra.update.core.load.UpdatePackages m_packages;
	private String m_dynamicDependSql;
	private ProductCode m_productCode;
	private InstallationCode m_installationCode;

	public UpdateGenerator(UpdateId updateId) throws PssInternalException
	{
		// Without an explicit version, the package targets the main server version reported by
		// UpdatesCache.
		this(updateId, UpdatesCache.getServersVersions(false).getMainServerVersion()); // main server version
	}

	public UpdateGenerator(UpdateId updateId, UpdateVersion version) throws PssInternalException
	{
		m_updateId = updateId;
		m_packages = new com.sydalia.infra.update.core.load.UpdatePackages(updateId);
		m_cumulativeFor = new UpdatesIds();
		m_collides = new UpdatesIds();
		m_cumulativeIn = new UpdatesIds();
		m_prerequisites = new UpdatePrerequisites();
		m_isAutoSelect = false;
		m_isAutoStaging = false;
		m_isBlockAttach = false;
		// Rollback support is the only flag that starts as true.
		m_isRollbackSupport = true;
		// A null timeout means no restart is requested; produce turns this into isRestart false
		// with a timeout of 0.
		m_restartTimeout = null;
		m_installer = new UpdateInstallerPredefined();
		// The default installer runs the UpdateClassStandard class for this update id.
		m_installer.initalize(UpdateClassStandard.class.getName(), null, m_updateId);
		m_versions = new UpdateVersions(false);
		// The version list starts with just the given version; setVersions replaces the whole
		// list.
		m_versions.add(version);
		m_versionsIgnored = new UpdateVersions(true);

		// The product and installation codes are kept next to the filter because produce also
		// passes them to the resources.
		UpdateFilter filterAgent = new UpdateFilterAgent(RegisteredProductInfrastructure.PRODUCT_CODE, InstallationCode.FOCAL);
		m_filter = new UpdateFilterRoot();
		m_filter.add(filterAgent);

		m_productCode = RegisteredProductInfrastructure.PRODUCT_CODE;
		m_installationCode = InstallationCode.FOCAL;
	}

	public void addCumulativeFor(UpdateId id)
	{
		m_cumulativeFor.add(id);
	}

	public void addCumulativeIn(UpdateId id)
	{
		m_cumulativeIn.add(id);
	}

	public void addCollides(UpdateId id)
	{
		m_collides.add(id);
	}

	/**
	 * Only the filter is replaced; m_productCode and m_installationCode keep their earlier values,
	 * whereas setFilterAgent updates all three.
	 */
	public void setFilter(UpdateFilterRoot filter)
	{
		m_filter = filter;
	}

	/**
	 * Any value, including 0, turns the restart on.
	 */
	public void setRestart(long delta)
	{
		m_restartTimeout = delta;
	}

	public void setVersions(UpdateVersions versions)
	{
		m_versions = versions;
	}

	public void setVersionsIgnored(UpdateVersions versionsIgnored)
	{
		m_versionsIgnored = versionsIgnored;
	}

	public void setFilterAgent(ProductCode productCode, InstallationCode installationCode)
	{
		// Replaces any earlier filter instead of adding to it.
		m_filter = new UpdateFilterRoot();
		UpdateFilter filterAgent = new UpdateFilterAgent(productCode, installationCode);
		m_filter.add(filterAgent);

		m_productCode = productCode;
		m_installationCode = installationCode;
	}

	public void setPrerequisites(UpdatePrerequisites prerequisites)
	{
		m_prerequisites = prerequisites;
	}

	public void setInstaller(UpdateInstaller installer)
	{
		m_installer = installer;
	}

	public void setPackages(com.sydalia.infra.update.core.load.UpdatePackages packages)
	{
		m_packages = packages;
	}

	public void produce() throws PssInternalException
	{
		// The folder comes from DistributionSource and is created if missing; a folder that
		// already exists is reused.
		String folder = DistributionSource.getInstance().getFolderUpdate(m_updateId);
		new File(folder).mkdirs();
		produce(folder);
	}

	public void produce(String folder) throws PssInternalException
	{
		// For example, after setRestart(30000) the manifest gets isRestart true with a timeout of
		// 30000; if setRestart was never called it gets false and 0.
		long restartTimeout = 0;
		boolean isRestart = false;
		if (m_restartTimeout != null)
		{
			restartTimeout = m_restartTimeout;
			isRestart = true;
		}

		UpdateManifest manifest = new UpdateManifest(m_updateId, m_versions, m_versionsIgnored, m_packages, m_filter, m_installer, m_prerequisites, m_cumulativeFor, m_cumulativeIn, m_collides,
				m_isAutoStaging, m_isBlockAttach, isRestart, restartTimeout, m_isRollbackSupport, m_isAutoSelect, false, false);
		// The dynamic dependency SQL stays null unless setDynamicDependSql was called.
		manifest.setDynamicDependSql(m_dynamicDependSql);

		manifest.save(folder);

		// Resources are written for the default language only, with a title and an HTML
		// description built from the id; for an id of U1 the title is "title of <> ' U1".
		UpdateResourcesPerLanguage resources = new UpdateResourcesPerLanguage(UiLanguage.DEFAULT, "title of <> ' " + m_updateId, "<HTML> ' description of " + m_updateId + "</HTML>",
				m_productCode, m_installationCode);
		// Every generated package also gets this fixed extra resource entry.
		resources.addResource(999888999, "teste teste");
		resources.save(folder, m_updateId);
	}

	/**
	 * The auto-select, auto-staging, block-attach and rollback flags only take effect in the next
	 * produce call.
	 */
	public void setAutoSelect(boolean b)
	{
		m_isAutoSelect = b;
	}

	public void setAutoStaging(boolean b)
	{
		m_isAutoStaging = b;
	}

	public void setBlockAttach(boolean b)
	{
		m_isBlockAttach = b;
	}

	public void setRollbackSupport(boolean b)
	{
		m_isRollbackSupport = b;
	}

	public void setDynamicDependSql(String dynamicDependSql)
	{
		m_dynamicDependSql = dynamicDependSql;
	}
}
