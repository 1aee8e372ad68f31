/*
 * Starts the DB2 focal point process and keeps its paths in static fields that other classes read
 * through the getters. main sets a JVM property and runs this class as a thread inside a logging
 * thread group. run waits for the I3 FP, loads global parameters, and derives the path fields. It
 * then starts, in this order, the harvester, the scheduler, the query dictionary and the server
 * listeners. If I3 never comes up, the server cannot be created, or the listeners fail, the
 * process exits with -1. Other startup failures are only logged.
 */
package com.sydalia.db2.fp;

import com.sydalia.db.query.FpQueries;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.FpServerStatistics;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.I3ValidityCheck;
import com.sydalia.db.shared.PeriodicStatsWriter;
import com.sydalia.db2.shared.Constants;
import com.sydalia.db2.shared.FpLoggers;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.harvester.Harvester;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.scheduler.SchedulerManager;

/**
 * The main class to activate the FP server. <br>
 * The FP server is the focal point server. It waits for the I3 FP to be up,
 * starts harvesting, the scheduled tasks and the server listeners.
 *
 */
public final class FpMain extends Thread {
    public static final String FP_DATA_DIR = "data";
    public static final String FP_LOG_DIR = "log";

    private static final String pathSep = System.getProperty("file.separator");
    /**
     * Each of these path and host fields stays empty until run assigns it, so getters called
     * before that point return empty strings.
     */
    private static String i3RootDir = "";
    private static String fpRootDir = "";
    private static String productDir = "";
    private static String relativeFpRootDir = "";
    private static String fpHost = "";

    private static void initGlobals() {

    }

    private static void initQueriesMechanism() {
        FPDictionary.getDictionary(productDir, FpLoggers.mainLogger);
        FpQueries.getQueries(productDir, FpLoggers.mainLogger);
    }

    private static void initWhenI3UP() {
        try {
            GlobalParamsMgr.init(
                "products/db2/conf/global_params.xml",
                Constants.DB2_PRODUCT_CODE);

            FpServerStatistics.init(FpLoggers.mainLogger);
            PeriodicStatsWriter.init(FpLoggers.mainLogger);
        } catch (Exception e) {
            FpLoggers.mainLogger.severe("5200963", null, null, e);
        }
    }

    public static String getI3RootDir() {
        return i3RootDir;
    }

    public static String getFpRootDir() {
        return fpRootDir;
    }

    public static String getFpRelativeRootDir() {
        return relativeFpRootDir;
    }

    public static String getProductDir() {
        return productDir;
    }

    public static String getFpHost() {
        return fpHost;
    }

    public static void main(String[] args) {
        // Set before the thread starts, so the property is visible to everything that runs in it.
        System.setProperty("PRECISE_JVM","db2");

        ThreadGroup pssThreadGroup = new LogThreadGroupExtension("db2.focal",
                                                                 Constants.DB2_PRODUCT_CODE,
                                                                 "FP",
                                                                 null, 
                                                                 "UD");
        // The work happens in run on this new thread, inside pssThreadGroup, and main returns
        // straight away.
        new Thread (pssThreadGroup, new FpMain()).start();


    }
    
    public void run(){
        try{
            // A failure here is only printed; startup goes on.
            ProductJavaLog.setOutLogPath("product out log");
        }catch (PssInternalException e1){
            e1.printStackTrace();
        }
        initGlobals();
        try {
            // If the local name cannot be resolved, the fixed text Unavailable is used in the logs
            // instead.
            fpHost = new SiteConfigParms().getLocalName();
        } catch (CommunicationException ce) {
            fpHost = "Unavailable";
        }

        //#product-OR# #installation-FP# version info
        FpLoggers.mainLogger.info("5200940",
                                  null,
                                  new Object[] {fpHost,
                                                "13-05-2015",
                                                "9.6.3",
                                                "builder",
                                                "000651"});

        I3ValidityCheck i3Valid = I3ValidityCheck.getInstance(FpLoggers.mainLogger);
        boolean i3FpIsup = false;

        //try every 2 seconds, no more than 20 times
        int maxI3ValidCounter = 20;

        // Each pass runs a check first and sleeps only after a failed one, so the worst case is 20
        // checks with 2000 ms between them, about 40 seconds. An interrupted sleep is only
        // printed, and the loop moves on to the next attempt.
        for (int i = 0; i < maxI3ValidCounter; i++) {
            i3Valid.runCheck();
            if (i3Valid.getStatus()) {
                i3FpIsup = true;
                break;
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ie) {
                System.out.println("FpMain:run - Interrupted Exception Caught");
            }
        }


        // Reached only when all 20 checks failed.
        if (!i3FpIsup) {
            System.out.println(
                "FpMain:run - ERROR can not run I4O FP - No communication to I3 FP, exiting...");
            FpLoggers.mainLogger.severe("5200962", null, null);
            System.exit(-1);
            return;
        }

        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("I3 FP is up");
        }


        // Must run before GlobalParamsMgr.getParams below. Its own exceptions are only logged, so
        // startup continues even if initialization failed.
        initWhenI3UP();

        GlobalParams fpGP = GlobalParamsMgr.getParams();

        // These assignments must come before FpHarvesterUtil is constructed and before
        // initQueriesMechanism, because both read productDir. For example, i3-root-dir /opt/i3
        // with product-folder db2 gives /opt/i3/products/db2/fp.
        productDir = fpGP.getParam("product-folder");
        i3RootDir = fpGP.getParam("i3-root-dir");
        relativeFpRootDir = "products" + pathSep + productDir + pathSep + "fp";
        fpRootDir = i3RootDir + pathSep + relativeFpRootDir;

        PreciseServer db2FpServer;
        try {
            // The server is created here, but its listeners start only at the end, after
            // harvesting, scheduling and query loading are set up.
            db2FpServer = new PreciseServer(Constants.DB2_PRODUCT_CODE);
        } catch (Exception e) {
            FpLoggers.mainLogger.severe("5200963", null, null, e);
            System.exit(-1);
            return;
        }
        
        FpHarvesterUtil fpHarvesterUtil = new FpHarvesterUtil();
        Harvester harvester = new Harvester(fpHarvesterUtil);
        
        try {
            // A harvest start failure is logged and printed, and the rest of startup still goes
            // ahead.
            harvester.startHarvest();
        } catch (PssInternalException he) {
            FpLoggers.mainLogger.severe("5200953", null, new Object[] {
                                            he.getMessage()
                                        }, he);
            he.printStackTrace(System.out);
        }

        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("Initializing scheduled tasks");
        }

        SchedulerManager.startScheduler(Constants.DB2_PRODUCT_CODE);

        initQueriesMechanism();
        
        try {
            if (FpLoggers.mainLogFine) {
                FpLoggers.mainLogger.fine("Calling PreciseServer.startListeners()");
            }
            // Listeners open last, and the JVM is announced as up only after they have started.
            // Any exception from either step exits the process with -1.
            db2FpServer.startListeners();
            if (FpLoggers.mainLogFine) {
                FpLoggers.mainLogger.fine("After Calling PreciseServer.startListeners()");
            }
            JvmUtil
                .announceJVMUp("Indepth for DB2 Focal Point");
        } catch (Exception e) {
            FpLoggers.mainLogger.severe("5200964", null, null, e);
            System.exit(-1);
            return;
        }
        
    }

} // End FpMain
