/*
 * Setup handler for the alerts point, a per-server component. getComponents picks point
 * installations according to the process type. Framework processes get a point on each framework
 * server, and on uninstall remove points from servers that host a focal. Indepth focal processes
 * get a point on the focal server, and collector or other tiers get one on the instance or
 * collector server. addPointOnServer chooses install, edit or uninstall from three facts: whether
 * a point exists, whether this process needs it, and whether other focals or instances still use
 * it. loadParameters seeds "install-alerts-customized" from existing point instances, and
 * addPointsAppTier later reads it. No installers are provided.
 */
package com.sydalia.alerts.setup.components;

import com.sydalia.alerts.setup.components.entries.EntryAlertsPointSupportMatrix;
import com.sydalia.alerts.setup.components.entries.EntryAlertsPointSupportMatrixOptional;
import com.sydalia.alerts.setup.components.files.PackagesSpecifierAlertsPointForBa;
import com.sydalia.alerts.setup.components.files.PackagesSpecifierAlertsPointForI3fp;
import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallations;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOther;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductSetupHandlerAlertsPoint extends ProductSetupHandler {

	public ProductSetupHandlerAlertsPoint()
	{
	}

	@Override
	public ComponentsInstallations getComponents(SetupProcess process) throws PssInternalException {
		// Process types are checked independently, so one process can collect points from more
		// than one branch.
		ComponentsInstallations installations = new ComponentsInstallations();
		if (process instanceof SetupProcessFramework)
			addPointsFramework(installations, process);
		
		if (process instanceof SetupProcessIndepthFocal)
			addPointsIndepthFocal(installations, process);
		
			
		// A process matching both checks calls addPointsAppTier only once.
		if (process instanceof SetupProcessTierWithCollector)
			addPointsAppTier(installations, process);
		else if (SetupProcessTierOther.isAlertsPointSupported(process))
			addPointsAppTier(installations, process);
		
		return installations;
	}
	
	private void addPointsAppTier(ComponentsInstallations installations, SetupProcess setupProcess) throws PssInternalException
	{
		// Nothing is added unless the alerts focal is installed under the process's proxy.
		if (!RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(setupProcess.getProxy()))
			return;
		
		String server;
		// Other tiers use their instance server. Otherwise the cast assumes a collector tier,
		// which holds because getComponents calls this method only for those two cases.
		if (SetupProcessTierOther.isAlertsPointSupported(setupProcess))
			server = ((SetupProcessTierOther)(setupProcess)).getInstanceServerName();
		else
		{
			SetupProcessTierWithCollector process = (SetupProcessTierWithCollector)setupProcess;
			server = process.getCollectorServerName();
		}
		
		boolean required;
		// On uninstall, required is forced to false, so the point survives only if
		// isRequiredByOthers finds another user.
		if (setupProcess.getMode() instanceof SetupModeUninstall)
			required = false;
		else
			required = setupProcess.getParameters().getParameterValueAsBoolean("install-alerts-customized", true);
		addPointOnServer(installations, setupProcess, server, required);
	}

	private void addPointsIndepthFocal(ComponentsInstallations installations, SetupProcess process) throws PssInternalException {
		if (!RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(process.getProxy()))
			return;
		
		String server = process.getParameters().getParameterValue("focal-server-machine-name", true);
		boolean required = true; // in indepth setup the focal should be connected to point in any case
		// Uninstall overrides the always-required rule for indepth focal, so the point is kept
		// only if others still use it.
		if (process.getMode() instanceof SetupModeUninstall)
			required = false;
		addPointOnServer(installations, process, server, required);
	}
		
	private void addPointOnServer (ComponentsInstallations installations, SetupProcess process, String server, boolean isRequired) throws PssInternalException
	{
		DbServer dbServer;
		// On uninstall the server is loaded from the database by proxy and name; otherwise it is
		// taken from the process's server list.
		if (process.getMode() instanceof SetupModeUninstall)
			dbServer = DbServer.loadByProxyAndName(process.getProxy(), server, true, false);
		else
			dbServer = process.getServers().getServerByName(server, true).getDbServer();
		
		boolean installed = RegisteredProductAlertsPoint.TYPE_POINT.isInstalled(dbServer, false);
		ComponentInstallation installation = new ComponentInstallation(RegisteredProductAlertsPoint.TYPE_POINT, dbServer);

		// The point gets EDIT if it is installed and still needed, UNINSTALL if it is installed
		// but unneeded, INSTALL if it is missing and required, and nothing if it is missing and
		// not required. Example: uninstalling a tier whose point serves two instances gives
		// required false, but the instance count above 1 makes it needed by others, so the result
		// is EDIT.
		SetupMode mode = null;
		if (installed)
		{
			if (isRequired || isRequiredByOthers(process, dbServer))
				mode = FactorySetupMode.EDIT;
			else
				mode = FactorySetupMode.UNINSTALL;
		}
		else if (isRequired)
			mode = FactorySetupMode.INSTALL;
		if (mode != null)
		{
			installation.setMode(mode);
			installations.addComponentInstallation(installation);
		}
	}

	
	/**
	 * Focal installations are checked before point instances; either one keeps the point.
	 */
	private boolean isRequiredByOthers(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		if (isRequiredByOtherFocal(setupProcess, dbServer))
			return true;
		if (isRequiredByOtherCustomized(setupProcess, dbServer))
			return true;
		return false;
	}

	/**
	 * A point with no instances is not needed by others. Any non-tier process, a point with
	 * several instances, install mode, or a single instance other than this tier's own database
	 * instance means the point is still in use. Only a point dedicated to this tier's instance,
	 * outside install mode, returns false.
	 */
	private boolean isRequiredByOtherCustomized(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		DbInstallation alertInstallation = DbInstallation.loadByServerAndComponentInstallationType(dbServer, RegisteredProductAlertsPoint.TYPE_POINT, false, false);
		DbInstanceInstallations instances = alertInstallation.getInstallationInstances(false);
		if (instances.size() == 0)
			return false;
		
		if (!(setupProcess instanceof SetupProcessTier)) // it's local install except for point, for indepth focal there is always a point
			return true;
		
		if (instances.size() > 1) // it's not a dedicated point
			return true;
		
		if (setupProcess.getMode() instanceof SetupModeInstall)
			return true;

		DbInstance dbInstance = instances.getFirst().getInstance();
		SetupProcessTier process = (SetupProcessTier)setupProcess;
		
		if (!process.getDbInstance().equals(dbInstance)) // it's an instance which is not the DH instance
			return true;
		
		return false;
	}

	private boolean isRequiredByOtherFocal(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		// Only an indepth focal process has a focal product code to exclude; for every other
		// process type it stays null.
		ProductCode focalProductCode = null;
		if (setupProcess instanceof SetupProcessIndepthFocal)
		{
			SetupProcessIndepthFocal process = (SetupProcessIndepthFocal)setupProcess;
			focalProductCode = process.getFocalProductCode();
		}
		// Example: for an indepth focal of product X, a server hosting only X's focal gives false,
		// while a second focal of product Y gives true. For any other process type, the first
		// focal found returns true.
		for (DbInstallation dbInstallation : dbServer.getInstallations(false).filterByInstallationType(InstallationCode.FOCAL))
		{
			if (focalProductCode == null)
				return true;
			if (!dbInstallation.getProduct().getProductCode().equals(focalProductCode))
				return true;
		}
		return false;
	}

	private void addPointsFramework(ComponentsInstallations installations, SetupProcess process) throws PssInternalException {
		// On uninstall, points are chosen from the database by type instead of from the framework
		// server parameters.
		if (process.getMode() instanceof SetupModeUninstall)
		{
			// points on servers that host a focal are uninstalled together with the framework
			for (DbInstallation point : DbInstallations.loadByProxyAndType(process.getProxy(), RegisteredProductAlertsPoint.INSTALLATION_POINT, true))
			{
				if (needToUninstallAsPartOfFramework(point))
					installations.addComponentInstallation(new ComponentInstallation(RegisteredProductAlertsPoint.TYPE_POINT, point.getServer()));
			}
			return;
		}

		// When alerts are deselected in the framework, no points are proposed at all.
		if (!process.getParameters().getParameterValueAsBoolean("install-alerts", true))
			return;
		
		// The i3fp server has no install parameter, so its point is never marked for uninstall
		// here.
		addPointForFw(installations, process, "i3fp-server-machine-name", null);
		addPointForFw(installations, process, "alerts-server-machine-name", "install-alerts");
		addPointForFw(installations, process, "pw-server-machine-name", "install-pw");
		addPointForFw(installations, process, "foresight-server-machine-name", "install-foresight");
		addPointForFw(installations, process, "tpm-server-machine-name", "install-tpm");
		addPointForFw(installations, process, "insight-server-machine-name", "install-insight");
	}
	
	/**
	 * Returns true as soon as the point's server hosts any of the five listed focal types.
	 * Installations whose type is not registered are skipped, and an empty server gives false.
	 */
	public static boolean needToUninstallAsPartOfFramework(
			DbInstallation point) throws PssInternalException {
		for (DbInstallation dbInstallation : point.getServer().getInstallations(false))
		{
			ComponentInstallationType type = RegisteredProducts.getInstance().getTypes().getType(dbInstallation);
			if (type == null)
				continue;
			if (type.equals(RegisteredProductInfrastructure.TYPE_FOCAL))
				return true;
			if (type.equals(RegisteredProductPw.TYPE_FOCAL))
				return true;
			if (type.equals(RegisteredProductAlertsFocal.TYPE_FOCAL))
				return true;
			if (type.equals(RegisteredProductForesight.TYPE_FOCAL))
				return true;
			if (type.equals(RegisteredProductInsight.TYPE_FOCAL))
				return true;
			
		}
		return false;
	}

	private void addPointForFw(ComponentsInstallations installations,
			SetupProcess process, String serverParameterName, String installParameterName) throws PssInternalException 
	{
		DbServer dbServer = process.getServers().getServerByParameter(serverParameterName, true).getDbServer();
		ComponentInstallation point = new ComponentInstallation(RegisteredProductAlertsPoint.TYPE_POINT, dbServer);
		// A point is marked for uninstall only when its product is deselected and its server has
		// at most one focal installation. Example: deselecting pw on a server that also hosts the
		// alerts focal leaves two focals, so the point keeps its default mode.
		if ((installParameterName != null) && (!process.getParameters().getParameterValueAsBoolean(installParameterName, true)))
			if (DbInstallations.loadByServer(dbServer, false).filterByInstallationType(InstallationCode.FOCAL).size() <=1)
				point.setMode(FactorySetupMode.UNINSTALL);
		// The point is added in every case, including when no mode was set on it.
		installations.addComponentInstallation(point);
	}
	

	@Override
	public SetupProcesses reportSetupProcesses() throws PssInternalException {
		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess process,
			ComponentInstallation installation) throws PssInternalException {
		// no installation for the point
		return null;
	}

	@Override
	public void loadParameters(SetupProcess setupProcess, LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException {
		if (setupProcess instanceof SetupProcessTier)
		{
			SetupProcessTier process = (SetupProcessTier)setupProcess;
			boolean installed = true;
			// Only point installations on the tier's own database instance count.
			DbInstanceInstallations pointInstances = process.getDbInstance().getInstanceInstallations(true).filterByComponentType(RegisteredProductAlertsPoint.TYPE_POINT);
			if (pointInstances.size() == 0)
				installed = false;
			// Seeds the flag that addPointsAppTier and the optional support-matrix entries read.
			setupProcess.getParameters().setParameter("install-alerts-customized", installed);
		}
	}

	@Override
	public CollectionEntries getCollectionEntries(SetupProcess process) throws PssInternalException {
		CollectionEntries entries = new CollectionEntries();
		if (process instanceof SetupProcessFramework)
			addCollectionEntriesFramework(process, entries);
		
		if (process instanceof SetupProcessIndepthFocal)
			addCollectionEntriesIndepth(process, entries);
		
			
		// Unlike getComponents, this adds entries for every SetupProcessTierOther, not only those
		// where isAlertsPointSupported holds.
		if (process instanceof SetupProcessTierWithCollector || process instanceof SetupProcessTierOther)
			addCollectionEntriesAppTier(process, entries);
		
		return entries;
	}

	private void addCollectionEntriesAppTier(SetupProcess process,
			CollectionEntries entries) throws PssInternalException {
		if (process instanceof SetupProcessTierOther)  // instance server based on customized parm
			entries.addEntry(new EntryAlertsPointSupportMatrixOptional(process, "instance-server-machine-name", "install-alerts-customized"));
		else  // instance server based on collector parm
			entries.addEntry(new EntryAlertsPointSupportMatrixOptional(process, "collector-server-machine-name", "install-alerts-customized"));
	}

	private void addCollectionEntriesIndepth(SetupProcess process,
			CollectionEntries entries) throws PssInternalException {
		entries.addEntry(new EntryAlertsPointSupportMatrix(process, "focal-server-machine-name"));
	}

	private void addCollectionEntriesFramework(SetupProcess process,
			CollectionEntries entries) throws PssInternalException {
		// Every framework entry depends on "install-alerts", while addPointForFw checks each
		// product's own install flag.
		entries.addEntry(new EntryAlertsPointSupportMatrixOptional(process, "i3fp-server-machine-name", "install-alerts"));
		entries.addEntry(new EntryAlertsPointSupportMatrixOptional(process, "pw-server-machine-name", "install-alerts"));
		entries.addEntry(new EntryAlertsPointSupportMatrixOptional(process, "foresight-server-machine-name", "install-alerts"));
		entries.addEntry(new EntryAlertsPointSupportMatrixOptional(process, "tpm-server-machine-name", "install-alerts"));
		entries.addEntry(new EntryAlertsPointSupportMatrixOptional(process, "insight-server-machine-name", "install-alerts"));
		entries.addEntry(new EntryAlertsPointSupportMatrixOptional(process, "alerts-server-machine-name", "install-alerts"));
	}

	@Override
	public PackagesSpecifier getFilesHandler(ComponentInstallation installation)
			throws PssInternalException {
		// The BA type gets the BA specifier, the infrastructure focal type gets the i3fp
		// specifier, and any other type gets null.
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA))
			return new PackagesSpecifierAlertsPointForBa();
		if (installation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL))
			return new PackagesSpecifierAlertsPointForI3fp();
		return null;
	}
}
