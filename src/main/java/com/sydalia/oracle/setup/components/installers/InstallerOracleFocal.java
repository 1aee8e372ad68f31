/*
 * Installs the Oracle focal point through the standard focal installer, supplying only Oracle's
 * registered focal type and the install service id; all other behaviour is inherited from
 * InstallerFocalStandard.
 */
package com.sydalia.oracle.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerOracleFocal extends InstallerFocalStandard
{
   public InstallerOracleFocal(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
   {
      super(RegisteredProductOracle.TYPE_FOCAL, setupProcess, componentInstallation);
   }

   @Override
   protected String getInstallServiceId() throws PssInternalException
   {
      // Service id that the base installer runs to install the focal point.
      return "or-install-fp";
   }
}
