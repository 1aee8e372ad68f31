package com.sydalia.insight.dashboard.configuration;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.PrintStream;

/**
 * Request handler for resetting the configuration object in the config util. so the
 * config values will be read from the registry again.
 */
public class ResetHealthConfigRequestHandler implements ServerClassInterface 
{
     
    
    /**
     * Clears only the cached health values; the breakdown configuration stays cached.
     */
    public void serverClassFunction(ServerClassDataInterface aDataObject) throws Exception 
    {
        aDataObject.getXml();

        // reset the health configuration
        ConfigUtils.getInstance().resetDefaultHealthValues();
        
        PrintStream out = new PrintStream(aDataObject.getOutputStream());
            
        // indicate success
        out.println("+PROGRESS");
        out.println("+100 100");
    }
}
