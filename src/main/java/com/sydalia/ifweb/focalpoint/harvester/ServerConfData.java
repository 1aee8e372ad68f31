/*
 * Holds the settings for one harvest type, read from one "agents" sub-section. The constants name
 * the configuration keys read by HarvesterServersProducer.init, and toString uses them again as
 * labels.
 */
package com.sydalia.ifweb.focalpoint.harvester;

import com.sydalia.api.sharedutil.utilities.Logger;

/**
 * server's conf data
 * 
 */
class ServerConfData{
    
    static final String SOURCE_PATH = "source-path";
    static final String DEST_PATH = "destination-path";
    static final String DATA_EXT = "data-ext";
    static final String SIG_EXT = "sig-ext";
    static final String MAX_FILES = "max-files";
    
    String sourcePath;
    String destPath;
    String dataExt;
    String sigExt;
    int maxFiles;
    
    /**
     * Stores the values as given, with no checks, so a missing key leaves its field as whatever
     * Conf returned.
     */
    public ServerConfData(String sourcePath, String destPath, String dataExt, String sigExt, int maxFiles)
    {
        this.sourcePath = sourcePath;
        this.destPath = destPath;
        this.dataExt = dataExt;
        this.sigExt = sigExt;
        this.maxFiles = maxFiles;
        
        // Logs the full settings at FINE through toString as each entry is built.
        Logger.trace(Logger.FINE, this);
    }
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer("Harvester server data: \n");
        sb.append(SOURCE_PATH + ": " + sourcePath + " \n");
        sb.append(DEST_PATH + ": " + destPath + " \n");
        sb.append(DATA_EXT + ": " + dataExt + " \n");
        sb.append(SIG_EXT + ": " + sigExt + " \n");
        sb.append(MAX_FILES + ": " + maxFiles + " \n");
        
        return sb.toString();
    }
    
}
