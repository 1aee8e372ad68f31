/*
 * Holds a single process-wide startup status for the Warehouse and reports it to clients. Callers
 * change it through setStatus or setFaultStatus. serverClassFunction drains the request, then
 * writes "+SUCCESS" and "+" followed by the status. For a fault it also writes a third line with
 * the diagnostic.
 */
package com.sydalia.pw.manager;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.InputStream;
import java.io.PrintStream;

/**
* This singleton holds the status of the starting process of the Warehouse
* It is used by the Server function  {@see #serverClassFunction(ServerClassDataInterface)},
* in order to communicate the server current status
*/
public class WarehouseStatus implements ServerClassInterface
{

   public static final String STOP_STATUS = "STOP";
   public static final String STARTING_STATUS = "STARTING";
   public static final String START_STATUS = "START";
   private static final String FAULT_STATUS = "FAULT";
   public static final String PW_DB_IS_DOWN = "8225 : PW DB not responding";

   private String m_status = STOP_STATUS;
   private String m_diagnostic = null;
   private static WarehouseStatus singelton = null;

   public static synchronized WarehouseStatus getInstance()
   {
      if (singelton == null)
         singelton = new WarehouseStatus();
      return singelton;
   }

   public void setStatus(String newStatus)
   {
      m_status=newStatus;
      m_diagnostic = null;
   }
    public void setFaultStatus(String diagnostic)
    {
        m_status=FAULT_STATUS;
        m_diagnostic = diagnostic;
    }

    public boolean isFaultStatus()
    {
        // Compares references, so this is true only after setFaultStatus, which stores the
        // constant itself; an equal but separate string passed to setStatus does not match.
        return m_status==FAULT_STATUS;
    }

    private void printStatus(PrintStream ps)
    {
        ps.println("+SUCCESS");
         ps.println("+"+m_status);
        if (m_status==FAULT_STATUS)
        {
            ps.println("+"+m_diagnostic);
        }
    }

   public void serverClassFunction(ServerClassDataInterface myData)
   throws Exception
   {
      // The request body is read to its end in 1000-byte chunks and thrown away; every request
      // gets the same reply.
      byte[] b = new byte[1000];
      InputStream is = myData.getInputStream();
      while (is.read(b) != -1);

      // Reports the shared instance rather than this object, so the reply shows the status the
      // manager last set.
      WarehouseStatus ws = WarehouseStatus.getInstance();
      PrintStream ps = new PrintStream(myData.getOutputStream());
      ws.printStatus(ps);
   }
}
