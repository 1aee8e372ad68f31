/*
 * Holds one dotnet agent's harvesting settings: source and destination paths, data and signature
 * file extensions, and a maximum file count. HarvesterServersProducer.init builds one per agent
 * section by reading the key constants below, and getDotnetCollectors copies the fields into a
 * ServerProperties for each server older than 9.5.0. The fields are package-private and set only
 * by the constructors, and each constructor traces the new object through toString.
 */
package com.sydalia.tpm.harvester;

import com.sydalia.api.sharedutil.utilities.Logger;

class ServerConfData {
    /**
     * Keys looked up inside each agent's sub-configuration, also used as labels in toString.
     */
    static final String SOURCE_PATH="source-path";
    static final String DEST_PATH="destination-path";
    static final String DATA_EXT="data-ext";
    static final String SIG_EXT="sig-ext";
    static final String MAX_FILES="max-files";
    String sourcePath;
    String destPath;
    String dataExt;
    String sigExt;
    int maxFiles;
    String confName;


    public ServerConfData(String sourcePath, String destPath, String dataExt, String sigExt, int maxFiles ) {
        this.sourcePath=sourcePath;
        this.destPath=destPath;
        this.dataExt=dataExt;
        this.sigExt=sigExt;
        this.maxFiles=maxFiles;
        Logger.trace(Logger.FINE, this);
    }

    /**
     * The constructor init calls; confName is stored but left out of toString.
     */
    public ServerConfData( String confName, String sourcePath, String destPath, String dataExt, String sigExt, int maxFiles ) {
        this.confName=confName;
        this.sourcePath=sourcePath;
        this.destPath=destPath;
        this.dataExt=dataExt;
        this.sigExt=sigExt;
        this.maxFiles=maxFiles;
        Logger.trace(Logger.FINE, this);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Harvester server data: \n");
        sb.append(ServerConfData.SOURCE_PATH + ": " + sourcePath + " \n");
        sb.append(ServerConfData.DEST_PATH + ": " + destPath + " \n");
        sb.append(ServerConfData.DATA_EXT + ": " + dataExt + " \n");
        sb.append(ServerConfData.SIG_EXT + ": " + sigExt + " \n");
        sb.append(ServerConfData.MAX_FILES + ": " + maxFiles + " \n");
        return sb.toString();
    }

}
