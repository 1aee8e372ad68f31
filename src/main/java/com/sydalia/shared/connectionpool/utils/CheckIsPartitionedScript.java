/*
 * Setup script that asks the connection manager whether the PW database uses partitions and
 * reports the answer through a ScriptOutputHandler as a detection named isPartition. It borrows a
 * connection from the "pw" pool for the check and frees it in a finally block. On success it calls
 * done and exits with status 0. On any exception it logs the error, reports a UI message and
 * returns from main without an explicit exit.
 */
package com.sydalia.shared.connectionpool.utils;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.ui.UiMessage;

import java.sql.Connection;

public class CheckIsPartitionedScript
{
  public static void main(String[] args)
  {
    Logger logger = LogService.loadLogger("com.sydalia.shared.connectionpool.utils", null, "PW", "FP", null, null, false, 
                                          null, InstanceServersController.getInstance());
    ScriptOutputHandler handler = new ScriptOutputHandler();
    Connection con = null;
    ConnectionManager cm = null;
    handler.setSetupMode(true);
    try {
      cm = ConnectionManager.getInstance();
      con = cm.getConnection("pw");
      boolean isPartition = cm.isPWUsePartitions(con);
      // The boolean is reported as the literal text "true" or "false" under the key isPartition.
      if(isPartition)
        handler.reportDetection("isPartition", "true");
      else 
        handler.reportDetection("isPartition", "false");
      handler.setSetupMode(true);
      handler.done();
      System.exit(0);
    } catch(Exception e) {
      // The exception is logged at SEVERE level with code 2000900 before the user-facing message
      // is reported.
      logger.log(Level.SEVERE, "2000900", null, null, e);
      UiMessage message = new UiMessage(8557,
          "Error in getting partition status from PW. Please review pw log file");
      handler.reportError(message);
    } finally {
      // cm stays null if getInstance threw, leaving nothing to free; con may still be null if
      // getConnection threw.
      if(cm != null)
        cm.freeConnection(con);
    }
  }
}
