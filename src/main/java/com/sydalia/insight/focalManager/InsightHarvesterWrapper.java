/*
 * Runs the shared Harvester as an Insight component. On its own thread, it keeps the producer's
 * stop flag in line with whether the controller lists the harvester component as enabled.
 * startComponent starts harvesting, raises isHarvesterUp and then starts the polling thread.
 * stopComponent stops the harvester and clears isHarvesterUp, which ends the loop after its
 * current sleep.
 */
package com.sydalia.insight.focalManager;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.focalManager.controller.ComponentInterface;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.harvester.Harvester;

public class InsightHarvesterWrapper extends Thread implements ComponentInterface {
    private static final String HARVESTER_WRAPPER_THREAD_NAME = "InsightHarvesterWrapperThread";
    private static final long TIME_TO_SLEEP_BETWEEN_CHECK = 5 * 60 * 1000; // five minutes (in milliseconds) 
    
    /**
     * One producer instance is both handed to the Harvester and toggled by run, so both see a
     * single stop flag.
     */
    HarvesterServersProducer harvesterServersProducer = new HarvesterServersProducer();
    Harvester harvester = null;
    
    private boolean isHarvesterUp = false;
    
    public InsightHarvesterWrapper() {
        try {
            setName(HARVESTER_WRAPPER_THREAD_NAME);
            harvester = new Harvester(harvesterServersProducer);
        } catch (Exception e) {
        }
    }
    
    public void startComponent() throws InsightException {
        try {
            harvester.startHarvest();
            // Set before start() so the run loop's first check passes; a Thread can be started
            // only once, so this method is meant to be called once per instance.
            isHarvesterUp = true;
            start();
        } catch (PssInternalException e) {
            throw new InsightException(new PsiLogMsg("3010182"), e);
        }
    }
    
    public void stopComponent() throws InsightException {
        try {
            harvester.stopHarvester();
            isHarvesterUp = false;
        } catch (PssInternalException e) {
            throw new InsightException(new PsiLogMsg("3010183"), e);
        }
    }
    
    /**
     * While the harvester is up, periodically checks whether the harvester component
     * is enabled and sets the producer's stop-harvesting flag accordingly.
     */
    public void run() {
        try {
            while (isHarvesterUp == true) {
                if (!(Controller.getInstance().isComponentEnaled("harvester"))) {
                    if (!(harvesterServersProducer.getStopHarvestingFlag())) {
                        harvesterServersProducer.setStopHarvestingFlag(true);
                    }
                } else {                    
                    if (harvesterServersProducer.getStopHarvestingFlag()) {
                        harvesterServersProducer.setStopHarvestingFlag(false);
                    } 
                }
                // The first check runs at once, and later checks follow every 300000 ms; an
                // interrupt during the sleep lands in the catch, is logged under 3010181 and ends
                // the thread.
                Thread.sleep(TIME_TO_SLEEP_BETWEEN_CHECK);
            }
        } catch (Exception e) {
            PsiLog.logError("3010181", e);
        } catch (Throwable e) {
            PsiLog.logError("3010181", e);
        }
     }
}
