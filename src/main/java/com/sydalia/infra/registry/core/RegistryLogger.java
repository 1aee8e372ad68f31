package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Singleton accessor for Logger
 * 
 */
public class RegistryLogger
{
    static String LOGGER_NAME="com.sydalia.registry";
    
    private static Logger logger=null;
    
    //returns  a singleton instance of the RegistryLogger
    public static Logger getLogger()
    {
        // Created on the first call and reused afterwards, so all registry classes share one
        // logger named LOGGER_NAME.
        if (logger==null){
            logger=LogService.loadLogger(LOGGER_NAME, null,"IN","FP",null,null,false,null);
        }
        return logger;
    }
}
