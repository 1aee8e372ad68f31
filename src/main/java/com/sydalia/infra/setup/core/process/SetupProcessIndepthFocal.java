package com.sydalia.infra.setup.core.process;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.entries.focals.EntryFocalInstalled;
import com.sydalia.infra.setup.components.entries.focals.EntryFocalPermissionsCheck;
import com.sydalia.infra.setup.components.entries.focals.EntryFocalRemovalState;
import com.sydalia.infra.setup.components.entries.focals.EntrySetupProcessIndepthFocalSyntax;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalCompleteUninstallActionItemRemove;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalRemovalStateAdd;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalRemovalStateRemove;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeUnique;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.parameter.ParametersLoader;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

/**
 * Base class of SETUP processes for installation of Focal
 *
 */
public abstract class SetupProcessIndepthFocal extends SetupProcess implements SetupProcessRenameMoveInterface {
	/**
	 * Process names are this prefix followed by the focal product code; produce() builds the same
	 * string, so both must stay in step.
	 */
	public static final String SETUP_PROCESS_NAME_PREFIX = "focal-";

	public static final String PARAMETER_SERVER_FOCAL = "focal-server-machine-name";
	public static final String PARAMETER_IGNORE_INTEGRATIONS_CHECK = "ignore-integrations-check";
	
	public abstract ProductCode getFocalProductCode();
	
	@Override
	public final String getName() {
		// For example, a product whose code is "X" yields the process name "focal-X".
		return SETUP_PROCESS_NAME_PREFIX + getFocalProductCode().getCode();
	}
	
	@Override
	public final String getNiceName() throws PssInternalException {
		StringBuilder result = new StringBuilder();
		
		// The mode is optional here; without one the nice name starts directly with the product
		// text.
		if (getMode() != null)
			result.append(getMode() + " ");
		result.append(getFocalProductCode().getResourceText());
		result.append(" FocalPoint");
		
		String serverName = getParameters().getParameterValue(PARAMETER_SERVER_FOCAL, false);
		if (serverName != null)
			result.append(" on server " + serverName);
		
		// The node alias is only appended once a proxy has been detected, since getProxy() depends
		// on that parameter.
		if (getParameters().getParameterValue("detected-proxy-id", false) != null)
			result.append(" on node " + getProxy().getAlias());
		
		return result.toString();
	}
	
	@Override
	protected SetupProcessPriority getPriority() {
		return SetupProcessPriority.FOCAL;
	}
	
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException {
		return null;
	}
	
	@Override
	public final void updateMode(SetupProcess mainProcess, SetupMode apptierMode,Defaults defaults) throws PssInternalException {
		
		// skip the check in case we do not have the detected proxy id parameter
		if(mainProcess.getParameters().getParameter("detected-proxy-id", false) == null)
			return;
		
		// Start from the mode of the tier process and only move away from it when the installed
		// state demands.
		SetupMode realMode = apptierMode;
		
		// check if we have the installation DB entry or not (only one possible for FocalPoint)
		if(DbInstallation.loadByProductAndType(mainProcess.getProxy(), getFocalProductCode(),
						InstallationCode.FOCAL, false, false) == null) {
		
			// Nothing is installed yet for this product on the proxy, so the focal must be
			// installed whatever the tier mode is.
			realMode = FactorySetupMode.INSTALL;
		} else {
		if (apptierMode instanceof SetupModeInstall) {
				// If a INSTALL process requires a focal point, then
				// it will be installed only if not already installed, but if
				// edit when nothing to edit - do nothing
				realMode = FactorySetupMode.EDIT;
		} else if (apptierMode instanceof SetupModeUninstall) {// in uninstall mode
				// keep the focal (edit mode) when other instances still need it or auto uninstall is not allowed
				if (isFocalRequiredAfterUninstall((SetupProcessTier)mainProcess) || !isAutoUninstall()) {
					// Uninstalling the tier keeps the focal in EDIT mode unless it is both
					// unneeded and allowed to be removed automatically; otherwise the tier mode,
					// uninstall, is kept.
					realMode = FactorySetupMode.EDIT;
				}
			}
		}
		// The parameter and the process mode are set together so installers and entries see the
		// same mode.
		getParameters().setParameter("setup-mode", realMode);
		// update the mode for the installer!
		setMode(realMode);
		// if not install - load parameters
		if (!(realMode instanceof SetupModeInstall)) {
			// An existing focal has stored parameters; they must be loaded before user defaults
			// are applied, or the defaults would be overwritten.
			loadParameters(LoadPasswords.FULL, true);
			defaults.setParametersFromUser(getParameters(), true);
		}
	}
	
	/**
	 * return true, in case remove Focal is allowed, otherwise false.
	 */
	private boolean isAutoUninstall() throws PssInternalException  {
		// Automatic removal needs both the product registry setting and a passing permission
		// check; either one failing keeps the focal.
		boolean isAllowed = SetupRegistrySettings.getInstance().getProductSettingBoolean((getFocalProductCode()), "auto-uninstall");
		return (isAllowed && EntryFocalPermissionsCheck.checkFocalPermission(this, false));
	}
	
	/**
	 * Check if Focal will be required after uninstall or not
	 * 
	 * @param uninstalledProcess the tier process being uninstalled
	 */
	protected boolean isFocalRequiredAfterUninstall(SetupProcessTier uninstalledProcess) throws PssInternalException {
		// Verify if there are more instances on the installed proxy of the same type
		if (DbInstances.loadByTechnology(getProxy(), uninstalledProcess.getInstanceTechnology(), true).size() > 1)
			return true;
		// Returns true only while more than one instance of the uninstalled tier's technology
		// exists on the proxy, since the count still includes the instance being removed.
		return false;		
	}

	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException {
		CollectionEntries entries = super.getCollectionEntries();
		
		// focal should know servers to install focal components on them
		entries.addEntries(SetupProcessServer.getCollectionEntries(this, PARAMETER_SERVER_FOCAL, null));

		// The entries below are added after the server entries, so they run with the focal server
		// parameter already collected.
		entries.addEntry(new EntrySetupProcessIndepthFocalSyntax(this));
		entries.addEntry(new EntryFocalInstalled(this));
		entries.addEntry(new EntryFocalPermissionsCheck(this));
		entries.addEntry(new EntryFocalRemovalState(this));
		
		return entries;
	}

	
    @Override
    protected Installers getSelfInstallers() throws PssInternalException {
    	Installers installers = super.getSelfInstallers();
    	 
    	// These installers maintain the focal removal state and its complete-uninstall action
    	// item.
    	installers.addInstaller(new InstallerFocalCompleteUninstallActionItemRemove(this));
    	installers.addInstaller(new InstallerFocalRemovalStateAdd(this));
    	installers.addInstaller(new InstallerFocalRemovalStateRemove(this));
    	
    	return installers;
    }
	
    /*
     * Load parameters override to support loading parameters by installed focal and not according to servers.
     */
    @Override
    protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException {
    	// Base parameters are loaded first so that getProxy() below can resolve the detected
    	// proxy.
    	super.loadSelfParameters(loadPasswords, blockByServerVersion);
    	
    	// The installed status is checked according to the proxy and not the server
    	DbProxy dbProxy = getProxy();
    	// use type according to focal product and installation code
    	ComponentInstallationTypeUnique type = (ComponentInstallationTypeUnique) RegisteredProducts.getInstance().getTypes().
    			getType(this.getFocalProductCode(), InstallationCode.FOCAL, true);

    	// Parameters can only be loaded for a focal that is already installed on the proxy;
    	// anything else is reported to the user as an error in their language.
    	if (!type.isInstalled(dbProxy)) {
    		UiLanguage language = new UiLanguage(getParameters());
    		throw new InfraException(null, type.getNiceTranslation(language) + " is not installed");
    	}

    	// Now load server name of the focal
    	ParametersLoader loader = new ParametersLoader(this);	
    	// The focal server name comes from the installed focal type, not from a server the user
    	// supplied.
    	loader.loadServerParameter(type, SetupProcessIndepthFocal.PARAMETER_SERVER_FOCAL, loadPasswords, blockByServerVersion);
    }
	
	// produce a SETUP process for installation of a module on a server
	public static SetupProcessIndepthFocal produce(ProductCode productCode) throws PssInternalException {
		// Returns null for framework products, so callers must handle a missing process.
		Parameters parameters = new Parameters();

		// special handling to avoid focal belonging to framework
		if (SetupProcessFramework.isFrameworkProduct(productCode))
			return null;

		parameters.setParameter("setup-process", SetupProcessIndepthFocal.SETUP_PROCESS_NAME_PREFIX + productCode.getCode());
		// Processes produced here start in EDIT mode; updateMode() may later change it.
		parameters.setParameter("setup-mode", FactorySetupMode.EDIT);
		
		SetupProcess process = (new FactorySetupProcess()).produce(parameters, null);
		return (SetupProcessIndepthFocal)process;
	}
	
	/**
	 * Writes the current process mode back into the "setup-mode" parameter, undoing any parameter
	 * change made after updateMode().
	 */
	public void revertMode() throws PssInternalException {
		if (getMode() != null)
			getParameters().setParameter("setup-mode", getMode());
	}
	
	/**
	 * Does nothing for processes that are not focal processes, so it can be called on any process.
	 */
	public static void revertMode(SetupProcess process) throws PssInternalException {
		if (process instanceof SetupProcessIndepthFocal) {
			SetupProcessIndepthFocal indepthFocal = (SetupProcessIndepthFocal) process;
			indepthFocal.revertMode();
		}
	}
	
	@Override
	public void removeNonUserParameters() throws PssInternalException {
		super.removeNonUserParameters();
		// Server parameters were loaded for the focal server, so their non-user values are removed
		// as well.
		SetupProcessServer.removeServerNonUserParameters(getParameters());
	}
	
	
}
