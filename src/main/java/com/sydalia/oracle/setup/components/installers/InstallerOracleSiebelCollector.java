/*
 * Installs the Oracle collector for Siebel through two scripts run in order on the component
 * server. The first, "or-siebel-install", receives the gateway server, enterprise name, user,
 * password and path from parameters. The second, "or-siebel-action-items", receives only the
 * server's installation folder. Edit reruns the full install. Uninstall runs the uninstall script
 * and then its action-items counterpart, and both receive the same folder-only input.
 */
package com.sydalia.oracle.setup.components.installers;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

public class InstallerOracleSiebelCollector extends InstallerComponent
{

   public InstallerOracleSiebelCollector(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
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
      // The variable is reassigned below, so the action-items script receives none of the
      // connection lines built for the install script.
      Parameters parameters = getSetupProcess().getParameters();
      ScriptInput scriptInput;

      scriptInput = new ScriptInput();
      scriptInput.setAutoInput(false);
      scriptInput.addLine("gateway-server", parameters.getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_GATEWAY_SERVER, true));
      // The Siebel enterprise name is taken from the generic instance-name parameter.
      scriptInput.addLine("enterprise-name", parameters.getParameterValue("instance-name", true));
      scriptInput.addLine("username", parameters.getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_USER, true));
      scriptInput.addLine("password", parameters.getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_ENCRYPTED_PASSWORD, true));
      // The Siebel path parameter is passed to the install script as a plain line.
      scriptInput.addLine("path", parameters.getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_PATH, true));
      runScriptOnComponentServer("or-siebel-install", scriptInput, true, false);

      scriptInput = new ScriptInput();
      scriptInput.setAutoInput(false);
      // The installation folder of the server hosting this component is sent as a line with no
      // value.
      scriptInput.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
      runScriptOnComponentServer("or-siebel-action-items", scriptInput, true, true);
   }

   @Override
   protected void doUninstall() throws PssInternalException
   {
      // A single input object is built once and passed to both uninstall scripts.
      ScriptInput scriptInput = new ScriptInput();
      scriptInput.setAutoInput(false);
      scriptInput.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
      runScriptOnComponentServer("or-siebel-uninstall", scriptInput, true, false);
      // Action items are removed after the collector uninstall, matching the install order in
      // which action items run second.
      runScriptOnComponentServer("or-siebel-uninstall-action-items", scriptInput, true, true);
   }

   @Override
   protected InstallerPriority getPriority() throws PssInternalException
   {
      return InstallerPriority.INSTALL_NORMAL;
   }

   @Override
   protected int getTimeEstimationEdit() throws PssInternalException
   {
      // Edit costs the same as install because doEdit calls doInstall.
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
