/*
 * Creates the processes-package logger on the first getLogger call and returns that same cached
 * logger on later calls.
 */
package com.sydalia.pw.processes;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class WarehouseLogger
{
    private static Logger m_logger = null;

   public static Logger getLogger()
   {
      if (m_logger == null)
      {
         m_logger = LogService.loadLogger("com.sydalia.pw.processes",null,
            "IN","FP",null,null,false,null);
      }
      return m_logger;
   }
}
