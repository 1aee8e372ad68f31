/*
 * Serves a remote shutdown request for the DB2 FP process. serverClassFunction calls StopFp, which
 * attaches to the running PreciseServer for the DB2 product code and stops its listeners; a
 * failure there is logged only as a warning. StopFp then announces the JVM down. Finally the
 * handler writes a confirmation text to the requester and ends the process with exit code 0.
 */
package com.sydalia.db2.fp;

import com.sydalia.db2.shared.Constants;
import com.sydalia.db2.shared.FpLoggers;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

/**
 * Allows remote shutdown of FP server.
 *
 */
public final class FpShutter implements ServerClassInterface
{
  public FpShutter()
  {

  }


public static void StopFp()
{
  FpLoggers.mainLogger.fine("Stopping FP");
  FpLoggers.mainLogger.fine("#product-OR# #installation-FP# shutting down");
  try
  {
    PreciseServer db2FpServer = new PreciseServer(Constants.DB2_PRODUCT_CODE);
    db2FpServer.attach();
    db2FpServer.stopListeners();
  }
  catch (Throwable t)
  {
    FpLoggers.mainLogger.warning("5201114","Failed to shutdown #product-UD# #installation-FP#",null,t);
  }
  FpLoggers.mainLogger.fine("Done");
JvmUtil.announceJVMDown("Indepth for DB2 Focal Point");  

}
//////////////////////////////////////////////////////
  public void serverClassFunction(ServerClassDataInterface data) throws Exception {
      FpLoggers.mainLogger.fine("Starting");
      FpShutter.StopFp();

      String msg = ("Indepth for DB2 Focal Point was shutdown.\n");
      byte [] bytes = msg.getBytes();
      data.getOutputStream().write(bytes, 0, bytes.length);
      FpLoggers.mainLogger.fine("Done");
      // Runs after the reply is written, so the process ends even if StopFp logged a failure.
      System.exit(0);
  }
}
