/*
 * Holds one class-wide logger and a stop routine that, as written, only logs an info-level
 * message, logging a warning with the exception if that call throws.
 */
package com.sydalia.sap.FocalPoint;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class StopFocalPoint 
{
	
    public boolean systemExit    = false;
    
    /**
     * Loaded once when the class initializes and shared by every call.
     */
    private static Logger logger = LogService.loadLogger(
    							"com.sydalia.sap.focalpoint", null,
                                "SP", "FP", null,
                                null, false, 
                                "sap.focal");
    static void stopFocalPoint()
    {
        try 
        {
        	logger.log(Level.INFO, "2325542");
        } 
        catch (Exception e) 
        {
            logger.log(Level.WARNING, "Error stopping Indepth/SAP FocalPoint:"+e.getMessage(),e);

        }
    }

    
    
}
