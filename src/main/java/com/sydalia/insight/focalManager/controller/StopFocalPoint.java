package com.sydalia.insight.focalManager.controller;

import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.sts.StsPull;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Handles a request to stop IS and then exits the JVM
 */
public class StopFocalPoint implements ServerClassInterface
{

  public StopFocalPoint()
  {
  }

  /**
   * The JVM exits after this call whether or not stopping succeeded or the reply was sent.
   */
  public void serverClassFunction(ServerClassDataInterface data)
  {
    try
    {
      // getting the stop request
      data.getXml();

      // stopping IS
      stopInsight();

      data.putXml(new Document(new Element("ok")));
    }
    catch (Exception e)
    {
      PsiLog.logError("3010190", e);
    }
    finally
    {
      // Runs even after an exception, so a failed stop still ends the process.
      killJVM();
    }

  }

  /**
   * This function stops the insight collector and focal point
   */
  public static void stopInsight()
  {
    try
    {
      //Stop STS operations
      StsPull.fninshSmartlink();

      // stop the focal point
      Controller.getInstance().stopFocal();

      // notify the collector that insight is down
      CollectorRunTime.getControlManager().stopAll();
    }
    catch (Exception e)
    {
      PsiLog.logError("3010190", e);
    }
  }

  /**
   * This function kills the jvm of the agent
   */
  private static void killJVM()
  {
    // Shutdown the JVM
    System.exit(0);
  }

}
