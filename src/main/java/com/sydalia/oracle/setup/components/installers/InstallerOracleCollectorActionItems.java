/*
 * Runs the Oracle collector action-item scripts. Install and edit both run the instance action
 * items first and the PeopleSoft action items second. The instance script receives the registry
 * instance path, the Oracle home, and both the current and previous value of
 * install-psoft-extension. The PeopleSoft script runs only when the extension is enabled now and,
 * during an edit, was not enabled before the change. Uninstall is skipped under the manual-schema
 * flag read through InstallerOracleCollector; otherwise it runs a cleanup script on the focal
 * server, passing the installation folder and the installation hash.
 */
package com.sydalia.oracle.setup.components.installers;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerOracleCollectorActionItems extends InstallerComponent
{
   public InstallerOracleCollectorActionItems(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
   {
      super(setupProcess, componentInstallation);
   }

   @Override
   protected void doEdit() throws PssInternalException
   {
      // Edit reruns the whole install; peoplesoftActionItems checks the edit mode itself, so
      // re-running it cannot repeat the PeopleSoft script for an extension that was already
      // enabled.
      doInstall();
   }

   @Override
   protected void doInstall() throws PssInternalException
   {
      instanceActionItems();
      peoplesoftActionItems();
   }

   /**
    * Worked cases: an edit from false to true runs the script; an edit from true to true returns
    * at the second check; any current value of false returns at the first check.
    */
   private void peoplesoftActionItems() throws PssInternalException
   {
      Parameters parameters = getSetupProcess().getParameters();
      if (!parameters.getParameterValueAsBoolean("install-psoft-extension", true))
      {
         return;
      }

      if (getSetupProcess().getMode().equals(FactorySetupMode.EDIT))
      {
         //in edit, never run when the extension was already set before the change
         if (getSetupProcess().getParametersBeforeEditChange().getParameterValueAsBoolean("install-psoft-extension", true))
         {
            return;
         }
      }

      // The PeopleSoft script takes an empty input.
      ScriptInput scriptInput = new ScriptInput();
      runScriptOnComponentServer("or-peoplesoft-action-items", scriptInput, false, false);
   }

   private void instanceActionItems() throws PssInternalException
   {
      Parameters parameters = getSetupProcess().getParameters();
      // This registry value is used twice: as a line with no value, and as the prefix of the home
      // key ("home" appended).
      String oracleHome = RegisteredProductOracle.getRegistryInstance(getSetupProcess());

      ScriptInput scriptInput = new ScriptInput();
      scriptInput.setAutoInput(false);
      scriptInput.addLineWithoutValue(oracleHome);
      scriptInput.addLine(oracleHome + "home", parameters.getParameterValue("oracle-home", true));
      // is-action-upgrade is always sent as 0 from this installer.
      scriptInput.addLine("is-action-upgrade", 0);

      scriptInput.addLineDirect("install-psoft-extension", getParameters());
      // In edit mode this holds the value from before the change; otherwise it holds the current
      // value, so on a fresh install the previous and current values match.
      boolean previousPeoplesoft;
      if (getSetupProcess().getMode().equals(FactorySetupMode.EDIT))
      {
         previousPeoplesoft = (getSetupProcess().getParametersBeforeEditChange().getParameterValueAsBoolean("install-psoft-extension", true));
      }
      else
      {
         previousPeoplesoft = parameters.getParameterValueAsBoolean("install-psoft-extension", true);
      }
      scriptInput.addLine("install-psoft-extension-prev", previousPeoplesoft);

      runScriptOnComponentServer("or-actions-instance", scriptInput, true, true);
   }

   @Override
   protected void doUninstall() throws PssInternalException
   {
      // Uses the same manual-schema flag as the collector installer, so both installers skip
      // uninstall together.
      if (InstallerOracleCollector.isManualSchema(getSetupProcess()))
      {
         return;
      }

      SetupProcessTier setupProcessTier = (SetupProcessTier)getSetupProcess();
      DbServer dbServer = setupProcessTier.getInstanceDbServer();

      ScriptInput scriptInput = new ScriptInput();
      scriptInput.setAutoInput(false);
      scriptInput.addLineWithoutValue(dbServer.getInstallationFolder());
      // The installation hash read from the registry is passed to the script as i3fp-hash.
      String hash = RegistryWrapper.getValue("/registry/products/infrastructure/setup/installation-hash/hash-value", setupProcessTier);
      scriptInput.addLine("i3fp-hash", hash);
      // Unlike the other scripts in this class, this one runs on the component's focal server.
      runScriptOnComponentFocalServer("or-orcol-uninstall-action-items", scriptInput, true, true);
   }

   @Override
   protected InstallerPriority getPriority()
   {
      return InstallerPriority.INSTALL_BELOW_NORMAL;
   }

   @Override
   protected int getTimeEstimationEdit() throws PssInternalException
   {
      // Edit costs the same as install because doEdit simply calls doInstall.
      return getTimeEstimationInstall();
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
