/*
 * Installs and removes the Oracle collector schema on the collector server, plus its matching
 * PW-side schema on the focal server. Install first runs "or-install-schema-from-prod" with input
 * from SetupProcessTierOracle, then "pw-install-schema" unless the registry's manual-oracle flag
 * is set. Uninstall does nothing when that flag is set; otherwise it runs "or-orcol-uninstall" and
 * then "pw-uninstall-schema". The public static runPwSchemaScript can also be called by other code
 * with explicit old and new DDML folders, while the private overload passes null for both. Edit
 * does nothing, so its time estimate is 0.
 */
package com.sydalia.oracle.setup.components.installers;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerOracleCollector extends InstallerComponent
{
   public InstallerOracleCollector(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
   {
      super(setupProcess, componentInstallation);
   }

   /**
    * Reads the manual-oracle boolean from the setup registry; InstallerOracleCollectorActionItems
    * also calls this so that both installers skip their uninstall work under the same condition.
    */
   public static boolean isManualSchema(SetupProcess setupProcess) throws PssInternalException
   {
      return RegistryWrapper.getValueBoolean("/registry/products/infrastructure/setup/manual-schema-settings/manual-oracle", setupProcess);
   }

   @Override
   protected void doEdit() throws PssInternalException
   {
   }

   @Override
   protected void doInstall() throws PssInternalException
   {
      // The Oracle-side schema script always runs, even when the schema is marked manual; only the
      // PW schema step below depends on the flag.
      runScriptOnComponentServer("or-install-schema-from-prod", SetupProcessTierOracle.getSchemaScriptInput(getSetupProcess(), true), true, false);
      if (!isManualSchema(getSetupProcess()))
      {
         runPwSchemaScript("pw-install-schema");
      }
   }

   private void runPwSchemaScript(String scriptId) throws PssInternalException
   {
      runPwSchemaScript(scriptId, getSetupProcess(), null, null);
   }

   /**
    * Builds a non-auto script input from three sources: the collector connection (user, encrypted
    * password, host, port, SID) from required parameters, the PW repository connection from
    * DbmsParameters, and folder lines from SchemaInstallScript. It then runs the named script
    * against the DbServer where the PW focal product is installed, not against the collector
    * server.
    */
   public static void runPwSchemaScript(String scriptId, SetupProcess setupProcess, String oldDdmlsFolder, String newDdmlsFolder) throws PssInternalException
   {
      Parameters parameters = setupProcess.getParameters();
      DbProxy dbProxy = setupProcess.getProxy();
      String oracleServerName = parameters.getParameterValue("collector-server-machine-name", true);
      // The server named by collector-server-machine-name is loaded only so that its OS flavor can
      // be passed as os_flavor.
      DbServer oracleServer = DbServer.loadByProxyAndName(dbProxy, oracleServerName, false, true);

      ScriptInput scriptInput = new ScriptInput();
      scriptInput.setAutoInput(false);
      scriptInput.addLine("product", "ORTUN");
      scriptInput.addLine("dbms", "oracle");
      scriptInput.addLine("userid", parameters.getParameterValue("oracle-i3-user", true));
      // Both passwords go in through addPasswordLine and are already encrypted parameter values.
      scriptInput.addPasswordLine("password", parameters.getParameterValue("oracle-i3-encrypted-password", true));
      scriptInput.addLine("host", parameters.getParameterValue("oracle-connection-pool-server", true));
      scriptInput.addLine("port", parameters.getParameterValue("oracle-port", true));
      scriptInput.addLine("sid", parameters.getParameterValue("instance-name", true));
      scriptInput.addLine("use_partitioned", "0");
      scriptInput.addLine("os_flavor", oracleServer.getOsFlavor());
      DbmsParameters dbmsParameters = new DbmsParameters(setupProcess, true);
      scriptInput.addLine("pwuserid", dbmsParameters.getPwUser());
      scriptInput.addPasswordLine("pwpassword", dbmsParameters.getPwEncryptedPassword());
      scriptInput.addLine("pwhost", dbmsParameters.getDbmsServer());
      scriptInput.addLine("pwport", dbmsParameters.getDbmsPort());
      scriptInput.addLine("pwsid", dbmsParameters.getDbmsInstance());
      SchemaInstallScript.updateScriptInput(scriptInput, oldDdmlsFolder, newDdmlsFolder);

      // logical-host repeats the same server name that was used to load oracleServer.
      scriptInput.addLine("logical-host", oracleServerName);

      DbServer focal = RegisteredProductPw.TYPE_FOCAL.getInstalledDbServer(setupProcess.getProxy());
      ScriptInstallation scriptInstallation = new ScriptInstallation(setupProcess, scriptId, scriptInput, focal);
      scriptInstallation.invoke();
   }

   @Override
   protected void doUninstall() throws PssInternalException
   {
      // With a manual schema, neither the Oracle uninstall script nor the PW schema removal runs.
      if (isManualSchema(getSetupProcess()))
      {
         return;
      }

      // The cast requires the running process to be a SetupProcessTier; any other process type
      // throws ClassCastException here.
      SetupProcessTier setupProcessTier = (SetupProcessTier)getSetupProcess();
      DbServer dbServer = setupProcessTier.getInstanceDbServer();

      ScriptInput scriptInput = new ScriptInput();
      scriptInput.setAutoInput(false);
      scriptInput.addLineWithoutValue(dbServer.getInstallationFolder());
      // Registry path of the instance, ending in a slash; for example, server "db1" with instance
      // "ORCL" gives "/registry/instances/oracle/db1/ORCL/".
      scriptInput.addLineWithoutValue("/registry/instances/oracle/" + dbServer.getName() + "/" + setupProcessTier.getDbInstance().getName() + "/");
      runScriptOnComponentServer("or-orcol-uninstall", scriptInput, true, false);
      // The PW schema is removed only after the Oracle-side uninstall script has returned.
      runPwSchemaScript("pw-uninstall-schema");
   }

   @Override
   protected InstallerPriority getPriority()
   {
      // Ranks above the companion action-items installer, which returns INSTALL_BELOW_NORMAL.
      return InstallerPriority.INSTALL_ABOVE_NORMAL;
   }

   @Override
   protected int getTimeEstimationEdit() throws PssInternalException
   {
      return 0;
   }

   @Override
   protected int getTimeEstimationInstall() throws PssInternalException
   {
      return 10;
   }

   @Override
   protected int getTimeEstimationUninstall() throws PssInternalException
   {
      return 10;
   }
}
