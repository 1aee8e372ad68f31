/*
 * Installs and uninstalls a focal component on its server. It kills the Windows services console,
 * runs schema work, and then runs service scripts whose ids are derived from the product code.
 * Subclasses change which scripts run by overriding the service id getters or
 * runScriptOnlyOnWindows. A null id, or a non-Windows server under the Windows-only rule, makes
 * needToRun skip that script. Before install, the focal's service account may be switched to the
 * user configured in the infrastructure focal's setup file. Time estimates add the schema script's
 * estimate to fixed step costs.
 */
package com.sydalia.infra.setup.core.installers.predefined;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.services.core.ServicesManager;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.server.ServiceAuthenticationMode;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class InstallerFocalStandard extends InstallerComponent
{

	private ComponentInstallationTypeFocal m_type;

	private SchemaInstallScript m_schemaScript;

	public InstallerFocalStandard( ComponentInstallationTypeFocal a_type, SetupProcess a_setup_process, ComponentInstallation a_installation ) throws PssInternalException
	{
		super( a_setup_process, a_installation );
		m_type = a_type;

		// Built once here and reused both by schemaWork and by the time estimates.
		m_schemaScript = new SchemaInstallScript( getSetupProcess(), m_type.getProductCode(), a_installation );
	}

	/**
	 * the service id that needs to be used for the install logic
	 * 
	 * @throws PssInternalException
	 */
	protected String getInstallServiceId() throws PssInternalException
	{
		// Lower-cases the product code and appends a fixed suffix, so a code rendered as XY yields
		// "xy-fp-install".
		return EnhancedString.lower( m_type.getProductCode().toString() ) + "-fp-install";
	}

	protected String getInstallActionItemsServiceId()
	{
		// There is no install action-items script by default; the null makes needToRun skip it
		// unless a subclass returns an id.
		return null;
	}

	/**
	 * the service id that needs to be used for the uninstall logic
	 * 
	 * @throws PssInternalException
	 */
	protected String getUninstallServiceId() throws PssInternalException
	{
		return EnhancedString.lower( m_type.getProductCode().toString() ) + "-fp-uninstall";
	}

	protected String getUninstallActionItemsServiceId() throws PssInternalException
	{
		return EnhancedString.lower( m_type.getProductCode().toString() ) + "-fp-uninstall-action-items";
	}

	protected boolean runScriptOnlyOnWindows()
	{
		return false;
	}

	private boolean needToRun( String a_service_id ) throws PssInternalException
	{
		// A null id means there is no script, so both running and estimating skip it.
		if ( a_service_id == null ) return false;

		if ( runScriptOnlyOnWindows() )
			if ( !getComponentInstallation().getServer().getOsFlavor().equals( FactoryOsFlavor.WINDOWS ) ) return false;

		return true;
	}

	protected void runScript( String a_service_id, boolean a_old_format, boolean a_simulate_end ) throws PssInternalException
	{
		if ( !needToRun( a_service_id ) ) return;

		ScriptInput input = new ScriptInput();
		runScriptOnComponentServer( a_service_id, input, a_old_format, a_simulate_end );
	}

	/**
	 * kill the services console on Windows servers
	 * 
	 * @throws PssInternalException
	 */
	private void killServicesConsole() throws PssInternalException
	{
		// Non-Windows servers have no services console to kill, so nothing runs there.
		if ( !( getComponentInstallation().getServer().getOsFlavor() instanceof OsFlavorWindows ) ) return;

		runScript( "in-kill-services-manager", false, false );
	}

	protected void schemaWork() throws PssInternalException
	{
		m_schemaScript.doWork();
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		// The console is killed first, and schema work runs before either service script.
		killServicesConsole();
		schemaWork();
		updateServiceAuthentication( getComponentInstallation().getServer() );
		runScript( getInstallServiceId(), true, false );
		runScript( getInstallActionItemsServiceId(), false, false );
	}

	/**
	 * update the focal's service user and password according to the service authentication
	 * defined in the setup file of the infrastructure focal server<br>
	 * 
	 * this is done before the install script of the focal runs
	 * 
	 * @param a_focal_server
	 * @throws PssInternalException
	 */
	public static void updateServiceAuthentication( DbServer a_focal_server ) throws PssInternalException
	{
		// Returns without any change unless the PW focal is installed on the proxy, the DBMS uses
		// Windows authentication, and the server's setup file is not already in USER mode.
		if ( !isAuthenticationChangeRequire( a_focal_server ) ) return;

		DbProxy proxy = a_focal_server.getProxy();
		// The credentials come from the infrastructure focal server on the same proxy, which may
		// be a different server from the one being updated.
		DbServer focal_server = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer( proxy );
		SetupFile setup_file = new SetupFile( focal_server );
		ServicesManager focal_serviesManager = new ServicesManager( a_focal_server );
		focal_serviesManager.update( "user", setup_file.getServiceAuthenticationUser(), setup_file.getServiceAuthenticationEncryptedPassword(), setup_file.getServiceAuthenticationDomain() );
	}

	private static boolean isAuthenticationChangeRequire( DbServer a_focal_server ) throws PssInternalException
	{
		DbProxy proxy = a_focal_server.getProxy();
		if ( !RegisteredProductPw.TYPE_FOCAL.isInstalled( proxy ) ) return false;
		if ( !new DbmsParameters( proxy ).isUsingWindowsAuthentication() ) return false;
		SetupFile setup_file = new SetupFile( a_focal_server );

		if ( setup_file.getServiceAuthenticationMode().equals( ServiceAuthenticationMode.USER ) ) return false;

		return true;
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		killServicesConsole();
		schemaWork();
		runScript( getUninstallServiceId(), true, false );
		// The action-items script runs after the main uninstall script, with simulate-end set.
		runScript( getUninstallActionItemsServiceId(), true, true );
	}

	@Override
	protected void doEdit() throws PssInternalException
	{

	}

	/**
	 * this function define the priority of this installer, such that the products will be ordered in a correct priority mater
	 */
	@Override
	protected InstallerPriority getPriority()
	{
		return InstallerPriority.INSTALL_NORMAL;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		// Example: a schema estimate of 10 with the install script needed gives 5 + 10 + 5 = 20.
		// The install action-items script is not counted.
		int time = 5;
		time += m_schemaScript.getTimeEstimation();

		if ( needToRun( getInstallServiceId() ) ) time += 5;
		return time;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		// With the default ids both scripts count, so the result is 15 plus the schema estimate,
		// unless runScriptOnlyOnWindows excludes a non-Windows server.
		int time = 5;
		time += m_schemaScript.getTimeEstimation();

		if ( needToRun( getUninstallActionItemsServiceId() ) ) time += 5;
		if ( needToRun( getUninstallServiceId() ) ) time += 5;
		return time;
	}

}
