/*
 * Applies SAP action items to an Oracle instance. Install and edit both run "or-sap-action-items"
 * on the component server, with the server name, instance name and SAP connection settings taken
 * from required parameters. Uninstall does nothing, which is why its time estimate is 0.
 */
package com.sydalia.oracle.setup.components.installers;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerOracleSap extends InstallerComponent
{
   public InstallerOracleSap(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
   {
      super(setupProcess, componentInstallation);
   }

   @Override
   protected void doInstall() throws PssInternalException
   {
      Parameters parameters = getSetupProcess().getParameters();

      ScriptInput scriptInput = new ScriptInput();
      scriptInput.setAutoInput(false);
      // db-server is the name of the server this component is installed on, whereas db-instance
      // comes from the instance-name parameter.
      scriptInput.addLine("db-server", getComponentInstallation().getServer().getName());
      scriptInput.addLine("db-instance", parameters.getParameterValue("instance-name", true));
      scriptInput.addLine("default-app-server", parameters.getParameterValue("oracle-sap-default-application-server", true));
      scriptInput.addLine("system-number", parameters.getParameterValue("oracle-sap-system-number", true));
      scriptInput.addLine("username", parameters.getParameterValue("oracle-sap-user", true));
      // Only the password line uses addPasswordLine, and the value is the already-encrypted
      // parameter.
      scriptInput.addPasswordLine("password", parameters.getParameterValue("oracle-sap-encrypted-password", true));
      scriptInput.addLine("client-id", parameters.getParameterValue("oracle-sap-client-id", true));

      runScriptOnComponentServer("or-sap-action-items", scriptInput, true, true);
   }

   @Override
   protected void doEdit() throws PssInternalException
   {
      // Edit re-sends the current SAP settings by running the same action-items script again.
      doInstall();
   }

   @Override
   protected void doUninstall() throws PssInternalException
   {
   }

   @Override
   protected int getTimeEstimationInstall() throws PssInternalException
   {
      return 5;
   }

   @Override
   protected int getTimeEstimationUninstall() throws PssInternalException
   {
      // Zero, because doUninstall runs nothing.
      return 0;
   }

   @Override
   protected int getTimeEstimationEdit() throws PssInternalException
   {
      return getTimeEstimationInstall();
   }

   @Override
   protected InstallerPriority getPriority() throws PssInternalException
   {
      return InstallerPriority.INSTALL_NORMAL;
   }
}
