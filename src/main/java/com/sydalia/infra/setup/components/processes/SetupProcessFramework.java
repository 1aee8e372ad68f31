package com.sydalia.infra.setup.components.processes;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.entries.framework.EntryFrameworkPermissionsCheck;
import com.sydalia.infra.setup.components.entries.framework.EntryFrameworkSyntax;
import com.sydalia.infra.setup.components.entries.framework.EntryFrameworkUninstallInstances;
import com.sydalia.infra.setup.components.entries.framework.EntryFrameworkUninstallMain;
import com.sydalia.infra.setup.components.entries.framework.EntryI3fpSupportMatrix;
import com.sydalia.infra.setup.components.installers.framework.InstallerCleanOrphanIndepthFocals;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.parameter.ParametersLoader;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessPriority;
import com.sydalia.infra.setup.core.process.SetupProcessRenameMoveInterface;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.pw.setup.components.types.dbtype.DbType;
import com.sydalia.pw.setup.components.types.dbtype.FactoryDbType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

/**
 * Process for the framework of a node: the i3 FocalPoint on the server named by
 * "i3fp-server-machine-name", and the FocalPoints of the framework products (PW, Alerts,
 * Insight, Foresight and TPM), which their setup handlers add to this process under their own
 * "install-" and server parameters.
 */
public class SetupProcessFramework extends SetupProcess implements SetupProcessRenameMoveInterface
{
	public static final String PROCESS_NAME = "framework";
	private static final String PARAMETER_I3FP_SERVER = SetupProcessServer.PARAMETER_I3FP_NAME;
	private static final String PARAMETER_DBMS_TYPE = "dbms-type";

	@Override
	public String getName()
	{
		return PROCESS_NAME;
	}

	@Override
	public String getNiceName() throws PssInternalException
	{
		// The result has the form "<mode> framework on server <name> on node <alias>", where each
		// optional part appears only when its value is set.
		StringBuilder result = new StringBuilder();

		if (getMode() != null)
		{
			result.append(getMode() + " ");
		}

		result.append(PROCESS_NAME);

		String serverName = getParameters().getParameterValue(PARAMETER_I3FP_SERVER, false);
		if (serverName != null)
		{
			result.append(" on server " + serverName);
		}
		// The node alias is appended only once loadSelfParameters has set detected-proxy-id.
		if (getParameters().getParameterValue(PARAMETER_DETECTED_PROXY_ID, false) != null)
		{
			result.append(" on node " + getProxy().getAlias());
		}
		return result.toString();
	}

	@Override
	protected SetupProcessPriority getPriority()
	{
		return SetupProcessPriority.FRAMEWORK;
	}

	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		// No required processes are declared.
		return null;
	}

	/**
	 * The database type of the PW database, from the "dbms-type" parameter.
	 */
	public DbType getDbType() throws PssInternalException
	{
		String dbmsType = getParameters().getParameterValue(PARAMETER_DBMS_TYPE, true);
		return new FactoryDbType().getByName(dbmsType);
	}

	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();

		entries.addEntry(new EntryFrameworkSyntax(this));
		entries.addEntry(new EntryFrameworkPermissionsCheck(this));
		entries.addEntry(new EntryFrameworkUninstallInstances(this));
		entries.addEntry(new EntryFrameworkUninstallMain(this));
		entries.addEntry(new EntryI3fpSupportMatrix(this));

		// the i3 FocalPoint server is always part of the framework
		entries.addEntries(SetupProcessServer.getCollectionEntries(this, PARAMETER_I3FP_SERVER, null));

		return entries;
	}

	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();

		ComponentInstallation i3fpInstallation = factory.produceMandatoryUnique(this, RegisteredProductInfrastructure.TYPE_FOCAL,
				PARAMETER_I3FP_SERVER);
		installations.addComponentInstallation(i3fpInstallation);

		return installations;
	}

	/**
	 * On uninstall the in-depth FocalPoints left on the node are removed first.
	 */
	@Override
	protected Installers getSelfInstallers() throws PssInternalException
	{
		Installers installers = super.getSelfInstallers();
		installers.addInstaller(new InstallerCleanOrphanIndepthFocals(this));
		return installers;
	}

	/**
	 * Loads the i3 FocalPoint server of the node and its server values; the framework products
	 * load their own parameters through their setup handlers.
	 */
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		// Base parameters are loaded first so that the proxy can be resolved.
		super.loadSelfParameters(loadPasswords, blockByServerVersion);

		ParametersLoader loader = new ParametersLoader(this);
		loader.loadServerParameter(RegisteredProductInfrastructure.TYPE_FOCAL, PARAMETER_I3FP_SERVER, loadPasswords, blockByServerVersion);
	}

	@Override
	public void removeNonUserParameters() throws PssInternalException
	{
		super.removeNonUserParameters();
		// Server parameters were loaded for the framework servers, so their non-user values are
		// removed as well.
		SetupProcessServer.removeServerNonUserParameters(getParameters());
	}

	/**
	 * True for the products whose FocalPoints are installed by the framework process rather than
	 * by a FocalPoint process of their own.
	 */
	public static boolean isFrameworkProduct(ProductCode productCode) throws PssInternalException
	{
		if (productCode.equals(RegisteredProductInfrastructure.PRODUCT_CODE))
			return true;
		if (productCode.equals(RegisteredProductPw.PRODUCT_CODE))
			return true;
		if (productCode.equals(RegisteredProductAlertsFocal.PRODUCT_CODE))
			return true;
		if (productCode.equals(RegisteredProductInsight.PRODUCT_CODE))
			return true;
		if (productCode.equals(RegisteredProductForesight.PRODUCT_CODE))
			return true;
		if (productCode.equals(RegisteredProductTpm.PRODUCT_CODE))
			return true;
		return false;
	}

	/**
	 * True for the FocalPoint installation of a framework product.
	 */
	public static boolean isFrameworkInstallation(ProductCode productCode, InstallationCode installationCode) throws PssInternalException
	{
		if (!InstallationCode.FOCAL.equals(installationCode))
			return false;
		return isFrameworkProduct(productCode);
	}

	public static boolean isFrameworkInstallation(DbInstallation installation) throws PssInternalException
	{
		return isFrameworkInstallation(installation.getProduct().getProductCode(), installation.getType().getInstallationCode());
	}
}
