/*
 * Prints the servers for the requested updates, as reported by the manager, to an output file
 * derived from "updates_servers".
 */
package com.sydalia.infra.cli.drivers.update;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.infra.update.core.server.ServersWithUpdates;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

public class DriverUpdateGetServers extends DriverUpdateGetManagerForUpdates
{
   protected void doWorkOnMainJvm()
            throws PssInternalException
   {
      // The permission check runs before the manager is built; this driver passes true, whereas
      // install and prepare pass false.
      Update.verifyPermissions(getUserId(), true);

      UpdateManager manager = getManager();
      ServersWithUpdates servers = manager.getServers();
      servers.print(getOutputFile("updates_servers"), UiLanguage.DEFAULT);
   }
}
