package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.topic.LoopDebugTopicInterface;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.utilities.LoggerContextInterface;
import com.sydalia.api.dataloader.utilities.TimeDebugHolder;
import com.sydalia.api.sharedutil.utilities.Logger;

/**
 * This class is the base class of the other statistics classes implemented on the projects.
 * This includes the code that outputs the results to the Logger.
 */
public abstract class AbstractStatistics implements LoopDebugTopicInterface {

    /**
     * A holder for the debug data
     */ 
    protected TimeDebugHolder tdh = null;

    protected void init(String aStepName) {
        // Until init is called tdh is null, and every statistics method below then does nothing.
        tdh = new TimeDebugHolder(aStepName);
    }

    /**
     * After the time data was calculated by the start and stop order the results will be printed out
     */ 

    public void doLoopDebug(Object aObject) throws TopicException {

        if (tdh != null) {
            // Output only happens when tdh exists; printToLog also checks the logger level and the
            // changed flag.
            printToLog();
        }
    }

    /**
     * Record the time when the step has been started.
     */
    
    public void startDebugHolder() { 
        if (tdh != null) {
            tdh.setServiceStart();
        }
    }

    /**
     * Record the time when the step has been completed.
     */
    
    public void stopDebugHolder() {
        if (tdh != null) {
            tdh.setServiceEnd();
        }
    }

    /**
     * Return the statistics data as string.
     */
    
    public String getDebugData() {
        if (tdh != null) {
            // Building this string has a cost, so it is called only when the logger level allows
            // output.
            return tdh.toString(); //not the best solution but if we will call this not too frequently it will be enough
        }
        return null;
    }
    
    /**
     * Check if the logger is enabled in order to avoid the unnecessary call of the calculation
     * procedure.
     */
    protected boolean isLoggerEnabled() {
        // Statistics go out only at FINE level or finer in the DL_STATISTICS context.
        return Logger.isLoggerLevelEnabled(LoggerContextInterface.DL_STATISTICS, Logger.FINE);
    }

    /**
     * This routne sends the statistics data to the logger.
     * The function checks if it makes sense to write to the logger according to user reuest.
     */
    protected void printToLog() {

        // The changed flag is cleared after output, so an unchanged holder is not logged twice.
        if( isLoggerEnabled() && tdh.isChanged() ) {

            String strTmp = getDebugData();

            //send to logger
            if (strTmp != null) {
                Logger.trace(LoggerContextInterface.DL_STATISTICS, Logger.FINE, strTmp);
            }
            
            tdh.setChanged(false);
        }
    }

    public boolean isChanged() {
        // Unlike the other methods this one has no null check and throws if init was never called.
        return (tdh.isChanged());
    }
}
