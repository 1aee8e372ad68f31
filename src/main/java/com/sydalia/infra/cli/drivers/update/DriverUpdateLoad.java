/*
 * Hands the zip file named by the required "zip-file" argument to
 * UpdateLocalLoader.loadUpdatesZip.
 */
package com.sydalia.infra.cli.drivers.update;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.update.core.load.UpdateLocalLoader;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverUpdateLoad extends DriverRunThroughMainLocally
{
   protected void addValidArguments()
      throws PssInternalException
   {
      getArguments().addValidArgument("zip-file");
   }

   protected void doWorkOnMainJvm()
      throws PssInternalException
   {
      String zipName = getArguments().getArgument("zip-file", true);
      // Each run creates a new loader.
      new UpdateLocalLoader(null).loadUpdatesZip(zipName);
   }
}
