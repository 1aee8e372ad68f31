/*
 * Sends a shutdown request to the local PW server and retries if it fails. Each attempt looks up
 * the PW port and logs a message. It then sends an empty request to the "pw-focal-shutdown"
 * service on the local bind address. If the attempt throws, the exception is logged and the next
 * attempt starts.
 */
package com.sydalia.pw.manager;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class StopWarehouse
{
   private static Logger logger =
      LogService.loadLogger
      ("com.sydalia.pw.manager",null,"PW","FP",null,null,false,null);
   
   public static void main(String[] args)
   {
      PortsData pd = new PortsData();
      //Try up to 3 times, stop after the first successful request
      for (int i = 0; i < 3; i++)
      {
         try
         {
            int pwPort = pd.getProductPort("PW");
            logger.info("2000013", null, null);
            ClientRequestor requestor = new ClientRequestor("pw-focal-shutdown",
                                                            SiteConfigParms.getLocalBindAddress(), pwPort);
            ClientData data = new ClientData(null,null);
            requestor.sendAndReceive(data);
            // Setting the counter to 3 ends the loop after the first request that returns without
            // throwing, so at most three attempts are made.
            i = 3;
         } catch(Exception e)
         {
            logger.log(Level.INFO, "2000014", null, null, e);
         }
      }
   }
}
