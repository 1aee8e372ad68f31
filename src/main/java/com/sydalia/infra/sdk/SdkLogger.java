/*
 * Keeps one Logger for the sdk package, loaded on the first getLogger call through the
 * synchronized loader.
 */
package com.sydalia.infra.sdk;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class SdkLogger
{
   private static Logger m_logger = null;

   private static synchronized void getLoggerSynced(){
      String packageName = "com.sydalia.infra.sdk";
      m_logger = LogService.loadLogger(packageName, null, "IN", "FP", null, null, false, null);
   }

   public static Logger getLogger()
   {
      if(m_logger == null) {
         getLoggerSynced();
      }
      return m_logger;
   }

   public static void fine(String msg)
   {
      // Called only so m_logger is loaded before fine uses it.
      getLogger();
      m_logger.fine(msg);
   }
}
