/*
 * Installs the requested updates on the selected servers and lists any post-update action items to
 * an output file. The servers are notified before the install and again in a finally block, and
 * the main standard cache is refreshed even when the install fails.
 */
package com.sydalia.infra.cli.drivers.update;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverUpdateInstall extends DriverUpdateGetManagerAndSetServers
{
   protected void doWorkOnMainJvm()
      throws PssInternalException
   {
      Update.verifyPermissions(getUserId(), false);

      UpdateManager manager = getManager();
      manager.parallelNotify(null, true);

      try
      {
         ActionItems items = manager.install(null);
         // An empty item set prints only a message. Otherwise the items go to a file derived from
         // "post_update_action_items".
         if (items.getSize() == 0)
            CliLogger.infoToScreen("No post action items required");
         else
            {
               CliLogger.infoToScreen("Post-update action items produced");
               items.list(getOutputFile("post_update_action_items"), getUserManager());
            }
      }
      finally
      {
         manager.parallelNotify(null, false);
         CacheUpdate.updateMainStandard();
      }
   }

   protected void updateRequestor(ClientRequestor requestor)
   {
      // Three hours in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000, which fits in an int.
      requestor.setTimeout(3 * 60 * 60 * 1000);
   }
}
