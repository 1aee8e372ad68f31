/*
 * Implements the logger interface by forwarding each call to one shared-library Logger that is
 * loaded lazily on first use. Every method calls init first, which loads the logger only while the
 * field is still null. The method then maps its level to the matching Level and passes on the
 * message id, parameters and any throwable. Besides the interface methods, it adds overloads of
 * logFine, logConfig and logWarning.
 */
package com.sydalia.insight.shared.stc;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * A test stub logger implementation class.
 */
public class SmartlinkLoggerTest  implements SmartlinkLoggerInterface
{

    /**
     * Stays null until init first runs, so every method that touches it must call init beforehand.
     */
    private Logger logger = null;
    /**
     * Loads a new logger and replaces the field on each call; init calls it only while the field
     * is null.
     */
    private synchronized void getLogger()
    {
        logger = LogService.loadLogger("com.sydalia.insight.stc.summary", null, "IS", "INBA", null, null, false);
    }
    /**
     * Without this call on the first use, the logger call that follows would throw a
     * NullPointerException on the null field.
     */
    private void init()
    {
        if (logger == null)
            getLogger();
    }
    public void logFine(String msg)
    {
        init();
        logger.fine(msg);
    }



    public void logFineMsg(String msgId, String[] params)
    {
        init();
        // Uses the same "-1" first argument as logConfig, logFiner and the two-argument
        // logWarning, with msgId in the next slot.
        logger.log(Level.FINE, "-1", msgId, null, params);
    }



    public void logFine(String msgId, Object data)
    {
        init();
        // Wraps the single data object in a one-element array so it goes in the parameter slot.
        logger.log(Level.FINE, "-1", msgId, null, new Object[]{data});
    }



    public void logFine(String msgId, String[] params, Throwable e)
    {
        init();
        logger.log(Level.FINE, msgId, params, e);
    }



    public void logConfig(String msgId)
    {
        init();
        logger.config("-1", msgId, null);
    }


    public void logConfig(String msgId, String[] params)
    {
        init();
        logger.log(Level.CONFIG, msgId, params);
    }



    public void logInfo(String msgId, String alternateText, String[] params)
    {
        init();
        // alternateText is dropped here, as in every warning and severe method below; only msgId
        // and params reach the logger.
        logger.log(Level.INFO, msgId, params);
    }



    public void logFiner(String msgId)
    {
        init();
        logger.finer("-1", msgId, null);
    }



    public void logWarning(String msgId, String alternateText)
    {
        init();
        logger.log(Level.WARNING, "-1", msgId, null);
    }



    public void logWarning(String msgId,
                           String alternateText,
                           Object[] params,
                           Throwable thrown)
    {
        init();
        logger.log(Level.WARNING, msgId, params, thrown);
    }



    public void logWarning(String msgId,
                           String alternateText,
                           Object[] params)
    {
        init();
        logger.log(Level.WARNING, msgId, params);
    }



    public void logWarning(String msgId,
                           String alternateText,
                           String[] params,
                           Throwable thrown)
    {
        init();
        logger.log(Level.WARNING, msgId, params, thrown);
    }



    public void logWarning(String msgId,
                           String alternateText,
                           String[] params)
    {
        init();
        logger.log(Level.WARNING, msgId, params);
    }





    public void logSevere(String msgId,
                          String alternateText,
                          String[] params)
    {
        init();
        logger.log(Level.SEVERE, msgId, params);
    }




    public void logSevere(String msgId,
                          String alternateText,
                          String[] params,
                          Throwable thrown)
    {
        init();
        logger.log(Level.SEVERE, msgId, params, thrown);
    }


    /**
     * Both level checks call init as well, so they work even before any message has been logged.
     */
    public boolean isDebugLevelFine() {init(); return logger.isLoggerLevelEnabled(com.sydalia.shared.util.logger.Level.FINE);}
    public boolean isDebugLevelFiner() {init(); return logger.isLoggerLevelEnabled(com.sydalia.shared.util.logger.Level.FINER);}

}
