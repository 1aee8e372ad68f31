/*
 * fillRequestsTable registers RequestProxiesWithPW under the request name "get-proxies-with-pw",
 * and SERVICE_ID holds the service name "in-pw-processes".
 */
package com.sydalia.pw.processes;

import com.sydalia.pw.processes.requests.RequestProxiesWithPW;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class PwProcessesHandler extends Handler
{
   public static final String SERVICE_ID = "in-pw-processes";

   public PwProcessesHandler()  throws PssInternalException
   {
      super();
   }

   @Override
   protected void fillRequestsTable() throws PssInternalException
   {
      addRequestType("get-proxies-with-pw", RequestProxiesWithPW.class);      
   }
}
