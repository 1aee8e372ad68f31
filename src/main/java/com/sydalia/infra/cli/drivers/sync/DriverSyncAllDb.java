/*
 * Syncs every proxy from the command line. With the optional "full" flag, it first runs the
 * "DeleteAll" query from in_sync.xml and then requests a full sync to all proxies.
 */
package com.sydalia.infra.cli.drivers.sync;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;

public class DriverSyncAllDb extends DriverRunThroughMainLocally
{
   protected void doWorkOnMainJvm()
      throws PssInternalException
   {
      boolean isFull = getInput();

      // The delete runs only for a full sync, and it completes before any proxy sync starts.
      if (isFull) I3DbQuery.runAndCheck("DeleteAll", "in_sync.xml");
      SyncProxy.syncToAllProxies(isFull, true, true);
   }

   private boolean getInput()
      throws PssInternalException
   {
      // Without a "full" argument this is false, so no delete is done and a non-full sync is
      // requested.
      return getArguments().getArgumentAsBooleanWithDefault("full", false);
   }

   protected void addValidArguments()
      throws PssInternalException
   {
      getArguments().addValidArgument("full");
   }
}
