/*
 * Holds one harvester data-directory entry read from an "agents" sub-configuration.
 * HarvesterServersProducer copies each entry into one ServerProperties per collector server it
 * finds.
 */
package com.sydalia.tpm.expert.dotnet.focalpoint.harvester;

import com.sydalia.api.sharedutil.utilities.Logger;

/**
 * Holds a single data source path harvester data
 */
class ServerConfData {
    //conf tags
    final static String SOURCE_PATH = "source-path";
    final static String DEST_PATH = "destination-path";
    final static String DATA_EXT = "data-ext";
    final static String SIG_EXT = "sig-ext";
    /**
     * Read with getLong and narrowed to int in HarvesterServersProducer.init, so a value outside
     * int range wraps around.
     */
    final static String MAX_FILES = "max-files";
    //conf values
    String confName;
    /**
     * Package-private fields, read directly by HarvesterServersProducer without getters.
     */
    String sourcePath;
    String destPath;
    String dataExt;
    String sigExt;
    int maxFiles;

    /**
     * Server data holding constructor
     */
    public ServerConfData(String confName, String sourcePath, String destPath, String dataExt, String sigExt,
        int maxFiles) {
        this.confName = confName;
        this.sourcePath = sourcePath;
        this.destPath = destPath;
        this.dataExt = dataExt;
        this.sigExt = sigExt;
        this.maxFiles = maxFiles;

        // Logs the full toString dump at FINE level on every construction, once per configured
        // agent entry.
        Logger.trace(Logger.FINE, this);
    }

    /**
     * String representation
     */
    public String toString() {
        // Writes one "key: value" line per field; a null field prints as "null" through string
        // concatenation.
        StringBuffer sb = new StringBuffer("Harvester server data: \n");
        sb.append("name: " + confName + " \n");
        sb.append("source-path: " + sourcePath + " \n");
        sb.append("destination-path: " + destPath + " \n");
        sb.append("data-ext: " + dataExt + " \n");
        sb.append("sig-ext: " + sigExt + " \n");
        sb.append("max-files: " + maxFiles + " \n");

        return sb.toString();
    }
}
