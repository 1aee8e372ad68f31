/*
 * Prepares the requested updates on the selected servers. After the permission check and manager
 * setup, it asks the manager to prepare for restart. A nonzero timeout triggers a restart, and the
 * driver then polls until the restart completes or the timeout passes. Only after that does it
 * send "prepare-from-cli" to "/main" and report whether pre-update action items were written. The
 * servers are notified around the whole job, and a failure of the closing notify is logged rather
 * than thrown.
 */
package com.sydalia.infra.cli.drivers.update;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.infra.update.requests.apply.RequestRestartComplete;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XMLAnswerException;

import java.net.SocketException;

import org.jdom.Element;

public class DriverUpdatePrepare extends DriverUpdateGetManagerAndSetServers
{
   protected void addValidArguments()
            throws PssInternalException
   {
      super.addValidArguments();
      getArguments().addValidArgument("skip-collision-check");
   }

   protected boolean isRedirectToMainJvmRequired()
   {
      return false;
   }

   protected void doWorkOnMainJvm()
            throws PssInternalException
   {
      int userId = getUserId();
      Update.verifyPermissions(userId, false);

      UpdateManager manager = getManager();
      manager.parallelNotify(null, true);
      try
      {
         doWorkWrapped(manager, userId);
      } 
      finally
      {
         // Catching here stops an exception from the closing notify from replacing one thrown by
         // doWorkWrapped.
         try
         {
            manager.parallelNotify(null, false);
         } catch (Exception e)
         {
            CliLogger.getLogger().warning("1000020", "notify failed, ignoring", null, e);
         }
      }
   }

   private void doWorkWrapped(UpdateManager manager, int userId)
            throws PssInternalException
   {
      boolean skipCollision = getArguments().getArgumentAsBooleanWithDefault(
               "skip-collision-check", false);
      // A zero timeout skips the restart. Any other value is treated as milliseconds, since
      // restartAndWait adds it to the current time.
      long restartTimeout = manager.prepareForRestart(null, skipCollision);
      if (restartTimeout != 0)
      {
         manager.restartInstall(null);
         restartAndWait(restartTimeout, manager.getAppliedUpdates(null)
                  .getRestartId());
      }

      // The prepare request is sent only after restartAndWait has returned, or right away when no
      // restart was needed.
      Element response = sendPrepareRequest(manager, userId);
      // The response names the action items file; a missing child element means none were
      // produced.
      String outputFile = response.getChildText("action-items-file");
      if (outputFile == null)
         CliLogger.infoToScreen("No pre-update action items required");
      else
      {
         CliLogger.infoToScreen("Pre-update action items required");
         CliLogger.infoToScreen("output will be saved to " + outputFile);
      }
   }

   private Element sendPrepareRequest(UpdateManager manager, int userId)
            throws PssInternalException
   {
      Requestor requestor = new Requestor("in-update-simple", "/main");
      // The wrapper element only holds the children: the manager's XML and the login user id.
      Element data = new Element("dummy");
      data.addContent(manager.toXml());
      data.addContent(new Element("login-user-id").setText(Integer.toString(userId)));
      requestor.addRequest("prepare-from-cli", data);
      requestor.sendRequests();
      return requestor.getFirstResponse();
   }

   private void restartAndWait(long restartTimeout, UpdateId updateId)
            throws PssInternalException
   {
      CliLogger.infoToScreen("Restarting i3 FocalPoint");

      // If the restart-start request fails, only an XMLAnswerException is rethrown; any other
      // failure is logged at config level and waiting continues.
      try
      {
         Requestor requestor = new Requestor("in-update-simple");
         Element data = new Element("root");
         data.addContent(new Element("update-id-from-cli").setText(updateId.toString()));
         requestor.addRequest("restart-start", data);
         requestor.sendRequests();
      } catch (Exception e1)
      {
         if (e1 instanceof XMLAnswerException)
            throw (XMLAnswerException)e1;

         CliLogger.getLogger().config("1001345", e1);
      }

      EnhancedTime.sleep(5 * 1000);

      // The deadline starts after the five-second pause. For example, a restartTimeout of 60000
      // allows polling up to 60 s after the pause, about 65 s in total plus request time.
      long ttl = System.currentTimeMillis() + restartTimeout;

      // Each pass waits one second and sends restart-complete. Connect errors and socket failures
      // count as not reachable yet and loop again.
      while (System.currentTimeMillis() <= ttl)
      {
         EnhancedTime.sleep(1000); // 1 second

         try
         {
            Requestor requestor = new Requestor("in-update-simple");
            requestor.addRequest("restart-complete");
            requestor.sendRequests();
         } catch (Exception e)
         {
            if (CommunicationConnectException.isConnectError(e)
                     || PssInternalException.getFirstCause(e) instanceof SocketException)
               continue;

            // This path does not retry; the return below follows unless that call throws.
            RequestRestartComplete.produceRestartFailedError(e);
         }

         // no exception... we can return.
         return;
      }

      // Reached only when the deadline passes without a successful restart-complete reply; the
      // message includes the timeout used.
      RequestRestartComplete.produceRestartFailedError(new InfraException(
               null, "restart with timeout of " + restartTimeout + " failed"));
   }
}
