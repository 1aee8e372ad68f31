package com.sydalia.pw.setup.components.utils;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.update.core.api.UpdateClassUtilities;
import com.sydalia.infra.upgrade.v96xToV963.UpgradeScriptV963;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

/**
 * Runs the PW schema scripts (install, manual install, uninstall, upgrade) and the DDML file move
 * for one product code.
 */
public class SchemaInstallScript
{
	public static final String MSGCODE_UPGRADE 					= "pw-upgrade-schema";
	public static final String MSGCODE_INSTALL 					= "pw-install-schema";
	public static final String MSGCODE_INSTALL_MANUAL		= "pw-install-schema-manual";
	public static final String MSGCODE_UNINSTALL 				= "pw-uninstall-schema";
	public static final String FOLDER_DDMLS 		= "./products/dbms/files/tables_definition/";
	public static final String FOLDER_TMP 			= "./products/dbms/files/tmp/";
	public static final String MANUAL_FOCALS_PATH 	= "/registry/products/infrastructure/setup/manual-schema-settings/manual-focals";

  /**
   * Expected seconds for one schema script, fed to the progress estimate.
   */
  private static final int TIME_SCHEMA = 60;
  private static final int TIME_ACTION_ITEMS = 10;
	
  private boolean m_manualFocals;
  private SetupProcess m_process;
  
  /** run install script: */
  private boolean m_runInstall;
  
  /** run uninstall script: */
  private boolean m_runUninstall;
	
	private String m_schemaCode;
  private DbmsParameters m_dbmsParameters;
  private ComponentInstallation m_installation;
	
	public SchemaInstallScript (SetupProcess process, ProductCode productCode, ComponentInstallation installation) throws PssInternalException
	{
	  m_process = process;
	  m_dbmsParameters = new DbmsParameters (m_process, true);
	  m_schemaCode = productCode.getCode();
	  // Reads the manual-schema mode before the mode flags are set; under the framework process it
	  // is also saved to the registry.
	  updateManualSchemaModeInRegistry();
	  m_runInstall = false;
	  m_runUninstall = false;
	  m_installation = installation;
	  // Uninstall is checked first; any other mode leaves both flags false, so doWork runs
	  // nothing.
	  if (m_installation.getMode () instanceof SetupModeUninstall)
	  {
	    m_runUninstall = true; // this is an uninstall
	  }
	  else if(m_installation.getMode () instanceof SetupModeInstall)
	  {
	    m_runInstall = true; // this is an install
	  }
	}

	/**
	 * Save the manual focals settings in the registry
	 * 
	 * @throws PssInternalException
	 */
	private void updateManualSchemaModeInRegistry () throws PssInternalException
  {
	  m_manualFocals = isManualSchemaMode(m_process, m_process.getProxy ());
	  
	  if (m_process instanceof SetupProcessFramework)
      {
        RegistryWrapper.setValue (MANUAL_FOCALS_PATH, m_manualFocals, m_process);
      }
	  
  }

	/**
	 * Get the manual schema mode from registry
	 * 
	 * @param proxy
	 * @throws PssInternalException
	 */
	public static boolean isManualSchemaEnabledInRegistry (DbProxy proxy) throws PssInternalException
	{
    // During a proxy upgrade the registry is read without the proxy.
    if (UpgradeScriptV963.m_isProxyUpgrade)
    {
      return QuickRegistry.getValueBoolean (MANUAL_FOCALS_PATH);
    }
    else
    {
      return QuickRegistry.getValueBoolean (MANUAL_FOCALS_PATH, proxy);
    }
  }

	/**
	 * Get the manual schema mode: first from parameters, then registry.
	 * 
	 * @param process
	 * @param proxy
	 * @throws PssInternalException 
	 */
	public static boolean isManualSchemaMode(SetupProcess process, DbProxy proxy) throws PssInternalException
  {
	  if (process != null)
	  {
      // An explicit "manual-schema" parameter wins over the registry; when it is absent the
      // registry value is used.
      Boolean manual = process.getParameters ().getParameterValueAsBoolean("manual-schema", false);
      if (manual != null)
      {
        return manual;
      }
    }
    
    return isManualSchemaEnabledInRegistry (proxy);
  }
	
  protected void setSchemaCode (String code)
  {
    m_schemaCode = code;
  }
	
  public void setRunInstall (boolean run)
  {
    m_runInstall = run;
  }
  
  protected void setRunUninstall (boolean run)
  {
    m_runUninstall = run;
  }

	/**
	 * Returns the time estimation for this part
	 */
	public int getTimeEstimation ()
  {
	  
    int time = 0;
    
	  // Manual mode does not cut the estimate here; the install time below is still added.
	  if(m_manualFocals)
    {
      time = 0;
    }
    
    // install:
    if (m_runInstall)
    {
      // Install: 5 for the DDML move plus 60 for the schema, 65 in all; uninstall: 60 + 10 = 70.
      time += 5;
      time += TIME_SCHEMA;
    }

    // uninstall:
    if (m_runUninstall)
    {
      time += TIME_SCHEMA;
      time += TIME_ACTION_ITEMS;
    }
    
    return time;
  }

	/**
	 * Runs the schema install or uninstall script, unless the component is still active.
	 * 
	 * @throws PssInternalException
	 */
	public void doWork () throws PssInternalException
	{
	  
    // An active component keeps its tables; neither install nor uninstall runs.
    if (m_process.getParameters ().getParameterValueAsBooleanWithDefault ("component-still-active", false))
    {
      //If the component is still active we should not remove the tables from machine.
      return;
    }
    
	  if (m_runInstall)
	  {
      // DDML files are moved before any install script, including the manual one.
      moveDdmlFiles();
      if (m_manualFocals)
      {
        // In manual mode only the PW and infrastructure schemas get the manual script; other codes
        // install nothing.
        if (RegisteredProductPw.PRODUCT_CODE.equals (m_schemaCode) || RegisteredProductInfrastructure.PRODUCT_CODE.equals (m_schemaCode))
        {
          doWork (MSGCODE_INSTALL_MANUAL, TIME_SCHEMA);
        }
      }
      else
      {
        doWork (MSGCODE_INSTALL, TIME_SCHEMA);
      }
	  }
	  
    if (m_runUninstall)
    {
      // Uninstall runs after install when both flags were set by the setters.
      doWork (MSGCODE_UNINSTALL, TIME_SCHEMA);
    }

	}

	/**
   * Runs the given schema script service.
   * 
   * @throws PssInternalException
   */
  private void doWork (String serviceID, int time) throws PssInternalException
  {
    runSchemaScript(m_process, m_dbmsParameters, time, m_installation, 
                    serviceID, m_schemaCode, null, null, null);
  }

	/**
   * @param dbProxy
   * @param productCode
   * @param oldDDMLsFolder
   * @param newDDMLsFolder
   * @param server
   * @param fromRegistryHo
   * 
   * @throws PssInternalException
   */
  public static void runSchemaScriptUpgrade (DbProxy dbProxy, String productCode, String oldDDMLsFolder, String newDDMLsFolder, DbServer server, boolean fromRegistryHo) throws PssInternalException
  {
    // Upgrades run outside a real setup process, so a dummy process in install mode carries the
    // proxy id.
    SetupProcessDummy process = new SetupProcessDummy (null);
    process.setMode (FactorySetupMode.INSTALL);
    process.getParameters().setParameter("detected-proxy-id", dbProxy.getId());
    DbmsParameters dbmsParameters = new DbmsParameters (process, fromRegistryHo);
    // Upgrade passes zero expected time and no component installation.
    runSchemaScript(process, dbmsParameters, 0, null, MSGCODE_UPGRADE, productCode, oldDDMLsFolder, newDDMLsFolder, server);
  }
  
	/**
	 * @param process
	 * @param dbmsParameters
	 * @param progress
	 * @param componentInstallation
	 * @param serviceID
	 * @param productCode
	 * @param oldDDMLsFolder
	 * @param newDDMLsFolder
	 * @param dbServer - The DB server to run the script on.
	 *  
	 * @throws PssInternalException
	 */
	private static void runSchemaScript (SetupProcess process, DbmsParameters dbmsParameters, int progress,
	                                      ComponentInstallation componentInstallation, String serviceID, String productCode, 
	                                      String oldDDMLsFolder, String newDDMLsFolder, DbServer dbServer) throws PssInternalException
  {
    ScriptInput scriptInput = getScriptInput(process, dbmsParameters, productCode, oldDDMLsFolder, newDDMLsFolder);
    
    DbServer dbServerToRunOn = dbServer;
    if(dbServerToRunOn == null)
    {
      // With no server given, the script runs on the PW server from the DBMS parameters.
      dbServerToRunOn = dbmsParameters.getPwServer(); 
    }
    ScriptInstallation dbmsScript = new ScriptInstallation (process, serviceID, scriptInput, dbServerToRunOn);
    // 10 * 60 * 60 * 1000 = 36,000,000 ms, so long upgrades are not cut off.
    dbmsScript.setTimeoutMilliseconds (10 * 60 * 60 * 1000); // 10 hours
    dbmsScript.setExpectedTimeSeconds (progress);
    dbmsScript.setComponentInstallation (componentInstallation);
    dbmsScript.invoke ();
  }

  /**
   * @param process: init process to run the script 
   * @param dbmsParameters
   * @param productCode
   * @param oldDDMLsFolder
   * @param newDDMLsFolder
   * @throws PssInternalException
   */
  public static ScriptInput getScriptInput (SetupProcess process, DbmsParameters dbmsParameters, String productCode, String oldDDMLsFolder, String newDDMLsFolder) throws PssInternalException
  {
    ScriptInput scriptInput = new ScriptInput ();
    scriptInput.addLine ("product", productCode);
    boolean useLogin = false;
    // Login parameters are passed only for the PW or infrastructure schema and only when the
    // request carries DBMS parameters.
    if ((RegisteredProductPw.PRODUCT_CODE.equals (productCode) || RegisteredProductInfrastructure.PRODUCT_CODE.equals (productCode)) && 
        DbmsParameters.parametersInRequest (process))
    {
      useLogin = true;
    }
    dbmsParameters.addParametersForScript (scriptInput, useLogin, false);
    updateScriptInput (scriptInput, oldDDMLsFolder, newDDMLsFolder);
    scriptInput.addLine("proxy_id", process.getProxy ().getId());
    return scriptInput;
  }

  
  /**
   * Add the necessary lines to the current script input for the different "upgrade from ddmls" modes.
   *  
   * @param scriptInput - The current script input
   * @param oldDDMLsFolder  - The old ddmls folder name
   * @param newDDMLsFolder - The new ddmls folder name
   * @throws PssInternalException
   */
  public static void updateScriptInput (ScriptInput scriptInput, String oldDDMLsFolder, String newDDMLsFolder) throws PssInternalException
  {
    // Each folder line is added only when that folder is given, so a plain install sends neither.
    if( oldDDMLsFolder != null)
    {
      scriptInput.addLine("old-ddmls-folder", UpdateClassUtilities.getDdmlsCopyFolder (oldDDMLsFolder));
    }
    
    if(newDDMLsFolder != null)
    {
      scriptInput.addLine("new-ddmls-folder", UpdateClassUtilities.getDdmlsCopyFolder (newDDMLsFolder));
    }
    
  }

    /**
     * Runs the in-move-ddml-file script to move the ddml files of the schema.
     */
    private void moveDdmlFiles () throws PssInternalException
    {
        moveDdmlFiles(m_dbmsParameters, m_schemaCode, m_process);
    }

    public static void moveDdmlFiles (DbmsParameters dbmsParameters, String schemaCode, SetupProcess process) throws PssInternalException
    {
        ScriptInput scriptInput = new ScriptInput();
        // Auto input is off, so only the dbms and productCode lines are sent.
        scriptInput.setAutoInput (false);
        scriptInput.addLine ("dbms", dbmsParameters.getDbmsType ().getCode ());
        scriptInput.addLine ("productCode", schemaCode);
        ScriptInstallation dbmsScript = new ScriptInstallation (process, "in-move-ddml-file", scriptInput, dbmsParameters.getPwServer ());
        dbmsScript.setOldStdoutFormat (true, false);
        dbmsScript.invoke ();
    }

}
