/*
 * Builds the list of servers the harvester pulls prepared FP files from, with one entry for each
 * instance that GlobalParamsMgr knows about. For each instance, getServersProperties reads the
 * host, instance and port, asks a PreparedFilesManager for the local data folder, and packs these
 * together with the configured file suffixes into a ServerProperties. The configuration field is
 * read from FpMain's static product folder when the object is created, so FpMain.run must set that
 * folder before constructing this class.
 */
package com.sydalia.db2.fp;

import com.sydalia.db.loader.PreparedFilesManager;
import com.sydalia.db.loader.conf.LoaderConfiguration;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db2.shared.Constants;
import com.sydalia.db2.shared.FpLoggers;
import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.shared.util.harvester.ServersProducerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The class used to provide a util for FP harvesting.<br>
 * The collector chooses which type of FP files to
 * harvest and from which servers by it's contents.
 */

class FpHarvesterUtil implements ServersProducerInterface {

    private static final String fpHarvesterRegistryPath = "/registry/products/indepth-db2/focalpoint/harvester";
    public static final String fpHarvesterMessageCode = "ud-fp-harvester";
    /**
     * Loaded once per instance of this class from FpMain.getProductDir(); if this object were
     * built before FpMain.run assigns the product folder, the empty default would be used.
     */
    private LoaderConfiguration config =
            LoaderConfiguration.getConfiguration(Constants.DB2_PRODUCT_CODE, FpMain.getProductDir());

    public String getHarvesterI3RegistryPath() {
        return fpHarvesterRegistryPath;
    }

    public String getCommMsg() {
        return fpHarvesterMessageCode;
    }

    /**
     * Returns the FP root relative to the I3 root, for example products/db2/fp when the product
     * folder is db2 and the separator is a slash.
     */
    public String getCashingPath() {
        return FpMain.getFpRelativeRootDir();
    }

    /**
     * Returns the list of the <code>ServerProperties</code> consisting of all the values found in
     * all the instances .
     * @return list of  <code>ServerProperties</code>
     */

    public List getServersProperties() {
        ArrayList harvesterList = new ArrayList();
        // If no instances are configured the loop body never runs and an empty list is returned.
        GlobalParams[] allGP = GlobalParamsMgr.getAllInstancesParams();

        for (int i = 0; i < allGP.length; i++) {
            GlobalParams gp = allGP[i];
            String newHost = gp.server();
            String newInstance = gp.instance();
            String serverPort = gp.getParam("server-port");
            // 2000 is passed as the fallback value for the per-instance file limit.
            String maxInstancFilesInDataDir = gp.getParam("max-files-per-instance-fp", "2000");

            FpLoggers.mainLogger.fine(
                "newHost=" + newHost + ", newSid=" + newInstance + ", serverPort=" + serverPort);


            // Used here only to resolve the local data folder for this host and instance.
            PreparedFilesManager fm =
                new PreparedFilesManager(
                    newHost,
                    newInstance,
                    config,
                    FpLoggers.mainLogger);
            // A non-numeric server-port or file-limit value makes Integer.parseInt throw
            // NumberFormatException, which ends the loop and returns no list at all. The remote
            // path is relative, for example products/db2/ORCL/prepare, and substring(1) drops the
            // first character of each suffix, so .dat becomes dat.
            ServerProperties newHarvesterServerProperties =
                new ServerProperties(
                    newHost,
                    Integer.parseInt(serverPort),
                    "products/" + FpMain.getProductDir() + "/" + newInstance + "/prepare",
                    fm.dataFolder().getPath(),
                    config.fileSuffix().substring(1),
                    config.stampSuffix().substring(1),
                    Integer.parseInt(maxInstancFilesInDataDir));

            FpLoggers.mainLogger.fine("Adding ServerProperties object with: host="
                                      +newHost+", port="+serverPort+"products/"+FpMain.getProductDir()+ "/" + newInstance + "/prepare"+","+
                                      fm.dataFolder().getPath()+","+config.fileSuffix().substring(1)+","+
                                      config.stampSuffix().substring(1)+","+maxInstancFilesInDataDir);

            harvesterList.add(newHarvesterServerProperties);

        }

        return harvesterList;
    }

    /**
     * Always false, so this producer never asks the harvester to stop.
     */
    public boolean stopHarvestingFromServers() {
        return false;
    }
}
