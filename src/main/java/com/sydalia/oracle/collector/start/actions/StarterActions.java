/*
 * Base for the start actions: the constructor reads the host name and Oracle SID from gb and
 * derives a log folder and log file name from them. Subclasses must implement create; update
 * returns -1 unless overridden.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.queries.QueryManager;

import java.io.File;

/**
 * Over all actions class. Defined all common resources and configuration.
 * 
 * 
 */
public abstract class StarterActions
{

    protected String folderName;

    protected String logFileName;

    protected String hostName;

    protected String oracleSid;

    protected GlobalVariables gb;

    protected StarterActions(GlobalVariables gb)
    {
        hostName = gb.get("pss-local-host-name");
        oracleSid = gb.get("oracle-sid");
        // Gives a relative path such as logs/oracle/<host>/<sid>/CollectorStart, built with the
        // platform's path separator.
        folderName = "logs" + File.separator + "oracle" + File.separator + hostName + File.separator
                + oracleSid + File.separator + "CollectorStart";
        // Named after the concrete subclass, not this class.
        logFileName = this.getClass().getSimpleName();
        this.gb = gb;
    }

    public abstract int create(QueryManager queryManager) throws Exception;

    public int update(QueryManager queryManager) throws Exception
    {
        return -1;
    }

    public String getHostName()
    {
        return hostName;
    }

    public String getOracleSid()
    {
        return oracleSid;
    }

}
