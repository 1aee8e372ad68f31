/*
 * Creates and removes Oracle collector storage on the component's server. Install and edit both go
 * through doInstall, which acts only when the component installation's own mode is an install
 * mode. Uninstall removes the storage only on a Windows server that has no more than one database
 * instance. The install and uninstall scripts share one input built by getInput.
 */
package com.sydalia.oracle.setup.components.installers;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerOracleStorage extends InstallerComponent
{
   public InstallerOracleStorage(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
   {
      super(setupProcess, componentInstallation);
   }

   @Override
   protected void doEdit() throws PssInternalException
   {
      doInstall();
   }

   @Override
   protected void doInstall() throws PssInternalException
   {
      // Because doEdit calls doInstall, an edit creates storage only for a component whose
      // installation mode is SetupModeInstall; any other mode leaves the existing storage
      // untouched.
      if (!(getComponentInstallation().getMode() instanceof SetupModeInstall))
      {
         return;
      }

      installStorage();
   }

   /**
    * Builds the input for both storage scripts: the server and instance names from the tier
    * process, the storage type from the installation code of the component installation type, and
    * vxpoint-installed, which is always false.
    */
   private ScriptInput getInput() throws PssInternalException
   {
      // The cast requires the running process to be a SetupProcessTier.
      SetupProcessTier setupProcessTier = (SetupProcessTier)getSetupProcess();

      ScriptInput scriptInput = new ScriptInput();
      scriptInput.setAutoInput(false);
      scriptInput.addLine("db-server", setupProcessTier.getInstanceServerName());
      scriptInput.addLine("db-instance", setupProcessTier.getInstanceName());
      scriptInput.addLine("storage-type", getComponentInstallation().getComponentInstallationType().getInstallationCode().getCode());
      scriptInput.addLine("vxpoint-installed", false);
      return scriptInput;
   }

   private void installStorage() throws PssInternalException
   {
      runScriptOnComponentServer("or-install-storage", getInput(), true, false);
   }

   private void uninstallStorage() throws PssInternalException
   {
      runScriptOnComponentServer("or-uninstall-storage", getInput(), true, false);
   }

   @Override
   protected void doUninstall() throws PssInternalException
   {
      // Storage is kept while other instances on the server may still use it, and on any
      // non-Windows server.
      if (!isLastCollector())
      {
         return;
      }

      if (!isWindows())
      {
         return;
      }

      uninstallStorage();
   }

   private boolean isWindows() throws PssInternalException
   {
      // The server's OS flavor is compared with FactoryOsType.WIN using equals.
      if (getComponentInstallation().getServer().getOsFlavor().equals(FactoryOsType.WIN))
      {
         return true;
      }

      return false;
   }

   private boolean isLastCollector() throws PssInternalException
   {
      // Counts the database instances loaded for this server: a count of 0 or 1 returns true, and
      // a count of 2 or more returns false.
      DbInstances dbInstances = DbInstances.loadByServer(getComponentInstallation().getServer(), false);
      if (dbInstances.size() > 1)
      {
         return false;
      }
      return true;
   }

   @Override
   protected int getTimeEstimationInstall() throws PssInternalException
   {
      return 10;
   }

   @Override
   protected int getTimeEstimationUninstall() throws PssInternalException
   {
      return 0;
   }

   @Override
   protected int getTimeEstimationEdit() throws PssInternalException
   {
      return getTimeEstimationInstall();
   }

   @Override
   protected InstallerPriority getPriority()
   {
      // Installs at normal priority, the same level as the SAP and Siebel installers.
      return InstallerPriority.INSTALL_NORMAL;
   }
}
