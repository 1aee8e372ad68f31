/*
 * Builds the components a setup process should handle, with one method per placement rule. It
 * covers collector installations per database instance, plain installations on a given server,
 * unique installations placed by a server parameter, and inter-point installations tied to
 * dependent instances. Optional variants read an include flag, which an uninstall process always
 * overrides to false. They return a component to install, a component preset to UNINSTALL when it
 * is unwanted but already present, or null when there is nothing to do. Several methods cast the
 * process to a tier process type to read the collector server and instance location.
 */
package com.sydalia.infra.setup.core.components;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeUnique;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class FactoryComponentInstallation {

	public ComponentInstallationPerInstance produceMandatoryCollector(SetupProcess process, ComponentInstallationTypeCollector componentInstallationType) throws PssInternalException {
		// The process must be a tier process with a collector, or the cast throws
		// ClassCastException.
		SetupProcessTierWithCollector processAppTier = ((SetupProcessTierWithCollector)process);

		ComponentInstallationPerInstance componentInstallation = new ComponentInstallationPerInstance(componentInstallationType,
				processAppTier.getCollectorDbServer(),
				processAppTier.getInstanceTechnology(), processAppTier.getInstanceServerName(), processAppTier.getInstanceName());
		return componentInstallation;
	}

	public ComponentInstallationPerInstance produceOptionalCollector(SetupProcess process, ComponentInstallationTypeCollector componentInstallationType,
			String componentIncludedParameterName) throws PssInternalException {
		SetupProcessTierWithCollector processAppTier = ((SetupProcessTierWithCollector)process);
		return produceOptionalCollector(process, componentInstallationType, componentIncludedParameterName, processAppTier.getCollectorDbServer());
	}
	
	public ComponentInstallationPerInstance produceOptionalCollector(SetupProcess process, ComponentInstallationTypeCollector componentInstallationType,
			String componentIncludedParameterName, DbServer collectorDbServer) throws PssInternalException {

		// The include flag is read from the named process parameter and then handled like a
		// directly passed value.
		boolean installParameterValue = process.getParameters().getParameterValueAsBoolean(componentIncludedParameterName, true);
		return produceOptionalCollector(process, componentInstallationType, installParameterValue, collectorDbServer);
	}
	

	public ComponentInstallationPerInstance produceOptionalCollector(SetupProcess process,
			ComponentInstallationTypeCollector componentInstallationType, boolean installParameterValue) throws PssInternalException {
		SetupProcessTierWithCollector processAppTier = ((SetupProcessTierWithCollector)process);
		// Uses the process's collector server, so the process must be a tier process with a
		// collector.
		return produceOptionalCollector(process, componentInstallationType, installParameterValue, processAppTier.getCollectorDbServer());
	}
	
	public ComponentInstallationPerInstance produceOptionalCollector(SetupProcess process, ComponentInstallationTypeCollector componentInstallationType,
			boolean installParameterValue, DbServer collectorDbServer) throws PssInternalException {
		
		boolean askToInstall;
		// An uninstall process removes every optional component whatever the flag says.
		if (process.getMode() instanceof SetupModeUninstall) {
			askToInstall = false;
		}
		else {
			askToInstall = installParameterValue;
		}

		// Only SetupProcessTier is needed here because the collector server is passed in; the
		// instance location still comes from the process.
		SetupProcessTier processAppTier = ((SetupProcessTier)process);
		ComponentInstallationPerInstance componentInstallation = new ComponentInstallationPerInstance(componentInstallationType,
				collectorDbServer, 
				processAppTier.getInstanceTechnology(), processAppTier.getInstanceServerName(), processAppTier.getInstanceName());
		
		// A wanted component leaves with no mode, so prepare later chooses EDIT or INSTALL from
		// what is installed.
		if (askToInstall) {
			return componentInstallation;
		}

		// not wanted: uninstall it if it is installed, otherwise nothing to do
		if (componentInstallation.isComponentInstalled(true)) {
			componentInstallation.setMode(FactorySetupMode.UNINSTALL);
			return componentInstallation;
		}

		// Null means nothing to add; ComponentsInstallations.addComponentInstallation ignores it.
		return null;
	}


	public ComponentInstallation produceOptionalInstallation(SetupProcess process, ComponentInstallationType componentInstallationType,
			String componentIncludedParameterName, DbServer collectorDbServer) throws PssInternalException {

		boolean installParameterValue = process.getParameters().getParameterValueAsBoolean(componentIncludedParameterName, true);
		return produceOptionalInstallation(process, componentInstallationType, installParameterValue, collectorDbServer);
	}
	
	public ComponentInstallation produceOptionalInstallation(SetupProcess process, ComponentInstallationType componentInstallationType,
			boolean installParameterValue, DbServer collectorDbServer) throws PssInternalException {
		
		boolean askToInstall;
		if (process.getMode() instanceof SetupModeUninstall) {
			askToInstall = false;
		}
		else {
			askToInstall = installParameterValue;
		}

		// Same decision as for collectors, but for a plain installation on the given server with
		// no instance.
		ComponentInstallation componentInstallation = new ComponentInstallation(componentInstallationType, collectorDbServer);
		
		if (askToInstall) {
			return componentInstallation;
		}

		// not wanted: uninstall it if it is installed, otherwise nothing to do
		if (componentInstallation.isComponentInstalled(true)) {
			componentInstallation.setMode(FactorySetupMode.UNINSTALL);
			return componentInstallation;
		}

		return null;
	}

	public ComponentInstallation produceMandatoryUnique(SetupProcess process, ComponentInstallationType componentInstallationType,
			String serverNameParameter) throws PssInternalException {
		// The server is resolved from the named server parameter, and the mode is left for
		// prepare.
		return new ComponentInstallation(componentInstallationType, process.getServers().getServerByParameter(serverNameParameter, true).getDbServer());
	}

	public ComponentInstallation produceOptionalUnique(SetupProcess process, ComponentInstallationTypeUnique componentInstallationType,
			String serverNameParameter, String componentIncludedParameterName) throws PssInternalException {

		boolean askToInstall;
		if (process.getMode() instanceof SetupModeUninstall) {
			askToInstall = false;
		}
		else {
			askToInstall = process.getParameters().getParameterValueAsBoolean(componentIncludedParameterName, true);
		}
		
		ComponentInstallation componentInstallation = null;
				
		DbProxy dbProxy = process.getProxy();
		// Checked across the whole proxy, so an installed unique component is found on whatever
		// server holds it.
		if (componentInstallationType.isInstalled(dbProxy)) {
			
			// The server already holding it is used, even if the server parameter now names
			// another. For example, with the flag off and the component installed on srv2, the
			// result is an UNINSTALL component on srv2. With the flag on and nothing installed, it
			// is a component on the parameter's server. With the flag off and nothing installed,
			// the result is null.
			componentInstallation = new ComponentInstallation(componentInstallationType, componentInstallationType.getInstalledDbServer(dbProxy));
			
			if (!askToInstall) {
				componentInstallation.setMode(FactorySetupMode.UNINSTALL);
			}
		}
		else if (askToInstall) {
			componentInstallation = new ComponentInstallation(componentInstallationType, process.getServers().getServerByParameter(serverNameParameter, true).getDbServer());
		}
		
		return componentInstallation;
	}

	
	public ComponentInstallation produceOptionalInterPoint(SetupProcess process, ComponentInstallationType componentInstallationType,
			String componentIncludedParameterName, DbServer dbServer) throws PssInternalException {

		boolean askToInstall;
		if (process.getMode() instanceof SetupModeUninstall) {
			askToInstall = false;
		}
		else {
			askToInstall = process.getParameters().getParameterValueAsBoolean(componentIncludedParameterName, true);
		}

		ComponentInstallation componentInstallation = null;

		// Modes are set explicitly here because installed means linked to a dependent instance,
		// which prepare's own installation check does not look at.
		if (isInterPointInstalled(process, componentInstallationType, dbServer)) {
			componentInstallation = new ComponentInstallation(componentInstallationType, dbServer);
			// Example: in a non-install process with the flag on and one dependent minor instance
			// linked to the installation, the result is EDIT; with the flag off it is UNINSTALL.
			if (askToInstall) {
				componentInstallation.setMode(FactorySetupMode.EDIT);
			}
			else {
				componentInstallation.setMode(FactorySetupMode.UNINSTALL);
			}
		}
		else if (askToInstall) {
			componentInstallation = new ComponentInstallation(componentInstallationType, dbServer);
			// Not present and wanted gives INSTALL; not present and unwanted falls through to
			// null.
			componentInstallation.setMode(FactorySetupMode.INSTALL);
		}

		return componentInstallation;
	}
	
	
	private boolean isInterPointInstalled(SetupProcess process, ComponentInstallationType componentInstallationType, DbServer dbServer) throws PssInternalException {
		
		// nothing can be installed yet in install mode
		if (process.getMode() instanceof SetupModeInstall) {
			// An install process answers false without touching the database, so a wanted
			// inter-point is always set to INSTALL there.
			return false;
		}
		
		// Looks up the installation record on the given server, counting unmonitored records, and
		// gets null rather than an error when none exists.
		DbInstallation interpointInstallation = componentInstallationType.getDbInstallation(dbServer, true, false);
		if (interpointInstallation == null) {
			return false;
		}
		
		// The process must be a tier process; its database instance is the one whose dependent
		// minor instances are searched.
		SetupProcessTier appTier = (SetupProcessTier)process;
		DbInstance databaseInstance = appTier.getDbInstance();
		
		// Returns true as soon as any dependent minor instance is linked to the installation; no
		// dependents, or no links, gives false.
		for (DbInstanceDependency dependency : databaseInstance.getDependentMinorInstances()) {
			DbInstance interpointInstance = dependency.getMinorInstance();
			
			if (DbInstanceInstallation.load(interpointInstance, interpointInstallation, false) != null) {
				return true;
			}
		}
		
		return false;
	}
}
