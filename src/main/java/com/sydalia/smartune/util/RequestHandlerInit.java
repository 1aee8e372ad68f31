/*
 * Sets up the API request handler for the current product: init() points FocalPointConfig at the
 * product's smartune config directory and logs the configured logger filename. It then starts a
 * new instance of this class on its own thread, whose run() calls Logger.init() and logs success
 * or failure. init() and run() catch Exception and log it rather than rethrow it. Every log call
 * goes through SmtLogger's cached main logger for this package name.
 */
package com.sydalia.smartune.util;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;

import java.io.File;

/**
 * A class that perform the online init for the rquest handler
 *
 */
public class RequestHandlerInit  implements Runnable {
    
    /**
     * The logger name
     */
    private static String _logger_name = "com.sydalia.smartune.util";
    
   /**
    * Constructor
     */
    public RequestHandlerInit() {
        SmtLogger.getMainLogger(_logger_name).log(Level.FINE,"-1","creating new RequestHandlerInit instance without parameters.",null);
    }
    
    
    public void init() {
        try {
            String RequestHandlerDir = null;
            // The path is relative to the working directory; e.g. product name abc gives
            // products/abc/smartune with '/' as separator.
            RequestHandlerDir = "products" + File.separator + SmartuneContext.getInstance().getProductName() + File.separator + "smartune"  ;
            SmtLogger.getMainLogger(_logger_name).log(Level.FINE,"-1","Initializing request handler with config directory: %s", new Object[]{RequestHandlerDir});
            // Runs before the getConfig() call below, which reports the logger filename of the
            // configuration loaded here.
            FocalPointConfig.initialize(RequestHandlerDir);
            SmtLogger.getMainLogger(_logger_name).log(Level.FINE,"-1","Request Handler logger filename is: %s. ", new Object[]{FocalPointConfig.getConfig().getLoggerFilename()});
                        
            // Logger.init() runs on a separate thread, so init() returns without waiting for it,
            // and any failure there is logged by run(), not caught here.
            new Thread(new RequestHandlerInit()).start();
            
        } catch (Exception e) {
            // getProductCodeLogFormat() can itself throw SmtException; the inner catch then logs a
            // message code that takes no parameters.
            try {
                SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080084", null, new Object[]{SmartuneContext.getInstance().getProductCodeLogFormat()}, e);
            } catch (SmtException e1) {
                SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080115", null, null, e);
            }
        }
    }
    
    public void run() {
        try {
            SmtLogger.getMainLogger(_logger_name).log(Level.FINER,"-1","Initializing API request handler's logger", null);
            Logger.init();
            SmtLogger.getMainLogger(_logger_name).log(Level.FINE,"-1","API request handler's error handler started successfully", null);
        } catch (Exception ex) {
        	try {
                SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080085", null, new Object[]{SmartuneContext.getInstance().getProductCodeLogFormat()}, ex);
            } catch (SmtException e) {
                SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080115", null, null, e);
            }
        	// Skips the success message below when Logger.init() failed.
        	return;
        }
        
        try {
            SmtLogger.getMainLogger(_logger_name).log(Level.FINE,"5080086", new Object[]{SmartuneContext.getInstance().getProductCodeLogFormat()});
        } catch (SmtException e) {
            SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080115", null, null, e);
        }
    }
}
