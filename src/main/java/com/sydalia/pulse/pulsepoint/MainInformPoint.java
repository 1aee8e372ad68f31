package com.sydalia.pulse.pulsepoint;

import com.sydalia.pulse.pulsepoint.pointController.PointControllerManager;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.ProductJavaLog;

/**
 * Entry point of the InformPoint process.
 * Sets up logging and starts the point controller manager in its own thread group.
 */
public class MainInformPoint extends Thread
{

   /**
    * Main method of the InformPoint process.
    */
    public static void main(String[] args) throws PssInternalException
    {
        String logModuleName        = "alerts.informpoint",
               moduleTag            = "PU",
               administrationTag    = "PUPNT";

        ProductJavaLog.setOutLogPath("logs/alerts.informpoint.out");

        // Set before the thread group is created so code running later in this JVM can read the
        // property.
        System.setProperty("PRECISE_JVM", "PUPNT");

        // Runs the worker inside a logging thread group, so threads started from it log under this
        // module and its tags.
        ThreadGroup pssThreadGroup = new LogThreadGroupExtension(logModuleName, moduleTag, administrationTag, null, null );

        // Startup runs in the new thread rather than in main. Only the Runnable part of the
        // MainInformPoint instance is used.
        new Thread(pssThreadGroup,new MainInformPoint()).start();
    }

   @Override
   public void run(){
        // This names the wrapping thread running this code, not the MainInformPoint instance
        // passed as a Runnable.
        setName("MainInformPoint");
        // The JVM is announced as up before the point controller manager starts.
        JvmUtil.announceJVMUp("InformPoint on " + Util.getMyHostName());
        PointControllerManager pcm = new PointControllerManager();
        pcm.startup();

   }


}
