/*
 * Adds server selection to the update manager setup. An explicit server list from the arguments
 * replaces the selection; otherwise the manager's checked servers are kept, and an empty set
 * aborts with error 11242. The installation CD path is passed on as given, null when absent.
 */
package com.sydalia.infra.cli.drivers.update;

import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class DriverUpdateGetManagerAndSetServers extends
         DriverUpdateGetManagerForUpdates
{
   protected void addValidArguments()
            throws PssInternalException
   {
      // Parent arguments are registered first, then the server-related ones.
      super.addValidArguments();

      getArguments().addValidArgument("proxy-alias");
      getArguments().addValidArgument("servers");
      getArguments().addValidArgument("all-servers");
      getArguments().addValidArgument("installation-cd-path");
   }

   protected UpdateManager getManager()
            throws PssInternalException
   {
      String cdPath = getArguments().getArgument("installation-cd-path", false);
      DbServers dbServers = getArguments().getDbServers(true);

      UpdateManager manager = super.getManager();
      manager.setCdPath(cdPath);

      // With no servers named, the manager's default checked servers are kept, and having none
      // checked means there is nothing to do.
      if (dbServers == null)
      {
         manager.getServers();
         if (manager.getServers().getCheckedServers().size() == 0)
            throw new InfraException(11242, "not required");
      }
      else
      {
         // Every selection is cleared before only the given servers are marked, so no default
         // selection remains alongside them.
         manager.setServersClearAllSelection();
         manager.setServersChangeSelection(null, dbServers, true);
      }

      return manager;
   }
}
