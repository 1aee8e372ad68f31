/*
 * Builds the product's loggers from global parameters read once, when the class first loads. Five
 * fixed loggers are created at that point, each paired with a flag recording whether FINE was
 * enabled at that moment. Loggers tied to a server and sid are created lazily by synchronized
 * getters. Each getter caches its logger in a per-category Hashtable, so repeated calls with the
 * same arguments return the same Logger. Static fields initialize in textual order, so the
 * parameter fields above the loggers are set before any logger uses them.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.Hashtable;

/**
 * FpLoggers holds all loggers needed in FP
 * 
 */
public class FpLoggers {
   private static final String productCode = GlobalParamsMgr.getParams().getParam("product");

   private static final String technology = GlobalParamsMgr.getParams().getParam("technology");

   /**
    * Logger group prefix. For example, a product-logger-group of "x" gives "com.sydalia.x", and
    * the pw load loggers then use "com.sydalia.x.pwLoad".
    */
   private static final String fpLogGroup = "com.sydalia."
         + GlobalParamsMgr.getParams().getParam("product-logger-group");

   /**
    * Main logger for the FP product.
    */
   public static final Logger mainLogger = LogService.loadLoggerUniqueComponent(
         fpLogGroup, productCode, "FP", technology);

   /**
    * Evaluated only once at class load, so a later change to the logger level does not update this
    * flag; the same holds for the other Fine flags.
    */
   public static final boolean mainLogFine = mainLogger.isLoggerLevelEnabled(Level.FINE);

   /**
    * GUI logger
    */
   public static final Logger guiLogger = LogService.loadLoggerUniqueComponent(fpLogGroup
         + ".gui", productCode, "FP", technology);

   public static final boolean guiLogFine = guiLogger.isLoggerLevelEnabled(Level.FINE);

   /**
    * Symm load logger.
    */
   public static final Logger symmLoadLogger = LogService.loadLoggerUniqueComponent(
         fpLogGroup + ".symm", productCode, "FP", technology);

   public static final boolean symmLoadLogFine = symmLoadLogger.isLoggerLevelEnabled(Level.FINE);
   
   /**
    * Unlike the other loggers, this one uses a fixed group name and the product code "storage"
    * rather than the configured group and product.
    */
   public static final Logger storageHarvesterLogger = LogService.loadLoggerUniqueComponent(
           "com.sydalia.db.storage.harvester", "storage", "FP", technology);

   public static final boolean storageHarvesterLogFine = storageHarvesterLogger.isLoggerLevelEnabled(Level.FINE);

   public static final Logger hdsLogger = LogService.loadLoggerUniqueComponent(
		   fpLogGroup + ".hds", productCode, "FP", technology);

   public static final boolean hdsLogFine = hdsLogger.isLoggerLevelEnabled(Level.FINE);

   /**
    * Cache of pw load loggers keyed "server_sid". It is only read and written inside the
    * synchronized getter; the other category tables below work the same way.
    */
   private static final  Hashtable<String, Logger> pwloadLoggers = new Hashtable<String, Logger>();

   private static final  Hashtable<String, Logger> alertsLoggers = new Hashtable<String, Logger>();

   private static final Hashtable<String, Logger> insightOaLoggers = new Hashtable<String, Logger>();
   
   private static final Hashtable<String, Logger> tunerLoggers = new Hashtable<String, Logger>();
   
   private static final Hashtable<String, Logger> miscLoggers = new Hashtable<String, Logger>();

   private static final Hashtable<String, Logger> batchLoggers = new Hashtable<String, Logger>();
   
   /**
    * This constant specifies the message ID which represents unexpected exception messages.
    */
   public static final String UNEXPECTED_EXC_MSG = "5000953";

   /**
    * Get a server and sid specific pw load logger
    * @param server - server name
    * @param sid - sid
    * @return the pw load logger for the given server and sid
    */
   public static synchronized Logger getPwLoadLogger(String server, String sid) {
	  // Because the method is static synchronized, this check and the later put run atomically
	  // under the class lock, so concurrent callers with the same server and sid get one shared
	  // logger. A null argument is concatenated as "null", so (null, "a") uses the key "null_a".
	  if(pwloadLoggers.containsKey(server + "_" + sid))
		  return  pwloadLoggers.get(server + "_" + sid);

      // The logger's group is the category suffix appended to fpLogGroup. The server and sid are
      // passed through to LogService, so each pair gets its own logger.
      Logger pwLoadLogger	= LogService.loadLogger( fpLogGroup + ".pwLoad", server, productCode, "FP", sid, technology, true);
      pwloadLoggers.put(server + "_" + sid, pwLoadLogger);
	  return pwLoadLogger;
   }

   /**
    * Alerts loader logger
    * @return The alerts loader logger
    */
   public static synchronized Logger getAlertsLogger(String server, String sid) {
	  if(alertsLoggers.containsKey(server + "_" + sid))
		  return alertsLoggers.get(server + "_" + sid);

      Logger alertsLogger = LogService.loadLogger(fpLogGroup + ".alerts", server, productCode, "FP", sid, technology, true);
      alertsLoggers.put(server + "_" + sid, alertsLogger);
	  return alertsLogger;
   }

   /**
    * Insight Advisor logger
    * @return The Insight Advisor logger
    */
   public static synchronized Logger getInsightOaLogger(String server, String sid) {
	  if(insightOaLoggers.containsKey(server + "_" + sid))
		  return insightOaLoggers.get(server + "_" + sid);

      Logger insightOaLogger = LogService.loadLogger(fpLogGroup + ".insight.oa", server, productCode, "FP", sid, technology, true);
      insightOaLoggers.put(server + "_" + sid, insightOaLogger);
	  return insightOaLogger;
   }
   
   /**
    * Tuner logger
    * @return The Tuner logger
    */
   public static synchronized Logger getTunerLogger(String server, String sid) {
	  if(tunerLoggers.containsKey(server + "_" + sid))
		  return tunerLoggers.get(server + "_" + sid);

      Logger tunerLogger = LogService.loadLogger(fpLogGroup + ".tuner", server, productCode, "FP", sid, technology, true);
      tunerLoggers.put(server + "_" + sid, tunerLogger);
	  return tunerLogger;
   }   

	/**
	 * The batch name is used twice: it forms the logger group "fpLogGroup.batchName" and it is the
	 * third part of the cache key. For example, ("s1", "db", "nightly") is cached under
	 * "s1_db_nightly".
	 */
	public static synchronized Logger getBatchLogger(String server, String sid, String batchName) {
		if (batchLoggers.containsKey(server + "_" + sid + "_" + batchName)) {
			return batchLoggers.get(server + "_" + sid + "_" + batchName);
		}
		Logger batchLogger = LogService.loadLogger(fpLogGroup + "." + batchName, server, productCode,
				"FP", sid, technology, true);
		batchLoggers.put(server + "_" + sid + "_" + batchName, batchLogger);
		return batchLogger;
	}

	/**
     * return a Logger to the misc logs folder
     * @param server - server name
     * @param sid - sid
     * @return The specific misc logger
     */
    public static synchronized Logger getMiscLogger(String server, String sid) {
	  // The misc cache follows the same check-then-create pattern as the other getters, under the
	  // same class-wide lock, so calls to any of these getters never run concurrently.
	  if(miscLoggers.containsKey(server + "_" + sid))
		  return miscLoggers.get(server + "_" + sid);

      Logger miscLogger = LogService.loadLogger(fpLogGroup + ".misc", server, productCode, "FP", sid, technology, true);
      miscLoggers.put(server + "_" + sid, miscLogger);
	  return miscLogger;
   }
}
