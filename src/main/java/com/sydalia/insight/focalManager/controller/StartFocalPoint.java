package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.agents.collector.StartInsightCollector;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.ProductJavaLog;

/**
 * StartFocalPoint - the Insight Focal Point startup java class
 */
public class StartFocalPoint implements Runnable
{
  /**
   * @param args  none parameters.
   */
  public static void main(String[] args)
  {
    try
    {
      // Must run before the threads start. JVMExceptionValidityCheck reads this same file.
      ProductJavaLog.setOutLogPath("logs/insight.focal.out");
      // Starting the insight.focal service in a new thread group
      ThreadGroup focalThreadGroup = new LogThreadGroupExtension("insight.focal", "IS", "FP", null, null);
      // The focal point and the collector run in separate logging thread groups. main returns once
      // both threads are started.
      Thread mainThread = new Thread(focalThreadGroup, new StartFocalPoint(), "InsightMainThread");
      mainThread.start();

      // Starting the Collector component in a new thread group
      ThreadGroup collThreadGroup = new LogThreadGroupExtension("insight.agents.collector", "IS", "COL", null, null);
      // Starts the collector alongside the focal point. If the focal thread fails, the collector
      // is not stopped.
      Thread collThread = new Thread(collThreadGroup, new StartInsightCollector(2), "CollectorMainThread");
      collThread.start();

    } catch (Throwable e)
    {
      PsiLog.logError("3010186", e);
      e.printStackTrace(System.out);
    }
  }


  /**
   * The main thread
   */

  public void run()
  {
    // Errors are only logged; a failed start leaves the thread ending quietly.
    try
    {
      // start the FP
      Controller.getInstance().startFocal();

    } catch (Exception e)
    {
      PsiLog.logError("3010186", e);
    } catch (Throwable e)
    {
      PsiLog.logError("3010186", e);
    }
  }

}
