package com.sydalia.insight.shared.stc;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.shared.stc.dispatcherSummary.Dispatcher;
import com.sydalia.insight.shared.stc.dispatcherSummary.OfflineSmartlinkCollector;
import com.sydalia.insight.shared.stc.dispatcherSummary.OnlineSmartlinkCollector;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This represents a holding class for several static methods to factorize some of the code
 * related to the collector creation and the groupings.
 **/
public final class SmartlinkCollectors {
   // Private Class Attributes and Constants -----------------------------------------------------

   /** The file prefix for the smartlink grouping backup file name. **/
   private static final String BACKUP_FILE_NAME_PREFIX = "smartlink-grouping-rules-";

   /** The file suffix for the smartlink grouping backup file name. **/
   private static final String BACKUP_FILE_NAME_SUFFIX = ".dat";

   /** Represent the folder containing all the backup files for the smartlink grouping. **/
   private static final String BACKUP_FOLDER = "backup/smartlink-collector";

   /** Represent the path used by the backup files. **/
   private static File webBackupPath;

   /** Represent the logger associated with the collectors. **/
   private static SmartlinkLoggerInterface logger;
   /**
    * NO_SLA is a public code whose meaning is not defined in this class.
    */
   public static final int NO_SLA = 3;
   /**
    * The map key is the instance id and each value is a List of OnlineSmartlinkCollector. The map
    * is an unsynchronized HashMap that is shared through statics.
    */
   private static final Map ONLINE_COLLECTOR_LISTENERS = new HashMap();

   // Constructors -------------------------------------------------------------------------------

   /**
    * This method throws an <code>AssertionError</code> for this class cannot be instantiated. This
    * class provides helper methods only.
    **/
   private SmartlinkCollectors() {
      throw new AssertionError();
   }

   // Public Class Operations and Methods --------------------------------------------------------

   /**
    * Sets the groupings for the online collectors associated with the specified instance to those
    * defined by the specified rules map and dumps them to a backup file.
    *
    * @param anInstanceId  The instance name.
    * @param aRulesMap     The grouping rules.
    *
    * @exception PssInternalException No online collector exists for the specified instance.
    **/
   static void setCollectorGroupingRules(final String anInstanceId, final Map aRulesMap)
      throws PssInternalException {

      // Rules can only be pushed to instances for which newOnlineCollector has already been
      // called.
      if (!ONLINE_COLLECTOR_LISTENERS.containsKey(anInstanceId)) {
         throw new PssInternalException("Can't set grouping to instance that doesn't exist.");
      }

      final Iterator iterator = ((List)ONLINE_COLLECTOR_LISTENERS.get(anInstanceId)).iterator();

      while (iterator.hasNext()) {
         setCollectorGroupingRules(anInstanceId, (OnlineSmartlinkCollector)iterator.next(),
                                   aRulesMap);
      }

      // The backup is written once, after every collector for the instance has been updated.
      writeRulesToFile(anInstanceId, aRulesMap);
   }

   /**
    * Gets the current logger.
    *
    * @return the logger
    **/
   public static SmartlinkLoggerInterface getLogger() {
      return logger;
   }

   // Private Class Operations and Methods -------------------------------------------------------

   /**
    * Sets the groupings for the specified online collector for the specified instance and sets them
    * to the specified rules map.
    *
    * @param anInstanceId                The instance name.
    * @param anOnlineSmartlinkCollector  The online collector whose grouping rules are to be set.
    * @param aRulesMap                   The grouping rules.
    **/
   private static void setCollectorGroupingRules(
      final String anInstanceId,
      final OnlineSmartlinkCollector anOnlineSmartlinkCollector,
      final Map aRulesMap) {

      logger.logConfig("Received new grouping rules for instance " + anInstanceId + ": " +
                       aRulesMap);
      anOnlineSmartlinkCollector.setGroupingRules(aRulesMap);
   }

   /**
    * Writes the specified grouping rules to the backup file of the specified instance.
    *
    * @param anInstanceId  The instance name.
    * @param aRulesMap     The grouping rules.
    **/
   private static void writeRulesToFile(final String anInstanceId, final Map aRulesMap) {

      try {
         final File dataFile =
            new File(webBackupPath, BACKUP_FILE_NAME_PREFIX + anInstanceId + BACKUP_FILE_NAME_SUFFIX);
         // If writeObject throws, close() is skipped and the stream stays open. The IOException is
         // logged and not rethrown.
         final ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dataFile));
         out.writeObject(aRulesMap);
         out.close();
         logger.logConfig("Wrote grouping rules to backup file " + dataFile);
      } catch (final IOException e) {
         logger.logWarning("6552001",
                           "An error occurred while saving grouping rules to the disk",
                           new String [] {anInstanceId}, e);
      }
   }

   // Public Operations and Methods --------------------------------------------------------------

   /**
    * Creates an online collector for the specified technology, instance name and IS path and
    * returns it.  The grouping rules for this instance are requested from the grouping handler;
    * if that fails, they are loaded from the backup file, if one exists.
    *
    * @param aTechnology  The technology.
    * @param anInstanceId The name of the specified instance.
    * @param aPath        The path to the instance.
    * @param aLogger      The logger associated with the collectors.
    *
    * @return The online collector for the specified technology, instance name and path.
    *
    * @exception PssInternalException An exception occurred while creating the collector.
    **/
   public static OnlineSmartlinkCollector newOnlineCollector(final String aTechnology,
                                                             final String anInstanceId,
                                                             final String aPath,
                                                             final SmartlinkLoggerInterface aLogger)
      throws PssInternalException {

      // Only the first caller's logger is kept for the static field. The collector itself still
      // receives aLogger.
      if (logger == null) {
         logger = aLogger;
      }

      logger.logConfig("Creating new online collector [instance=" + anInstanceId + "] (" +
                       aTechnology + ")");

      // The backup folder sits two levels above aPath, so aPath must have at least two parent
      // directories or this throws NullPointerException. Every call overwrites this shared static.
      webBackupPath =
         new File(new File(aPath).getParentFile().getParentFile(), BACKUP_FOLDER);
      webBackupPath.mkdirs();

      GroupingCalculator.setCacheFileLocation(webBackupPath);
      GroupingCalculator.setLogger(aLogger);

      final OnlineSmartlinkCollector onlineCollector =
         new OnlineSmartlinkCollector(aTechnology, anInstanceId, aPath, aLogger);

      // Add an entry to the listener dictionary
      if (!ONLINE_COLLECTOR_LISTENERS.containsKey(anInstanceId)) {
         // A second collector for the same instance is added to the existing list, not put in
         // place of it.
         ONLINE_COLLECTOR_LISTENERS.put(anInstanceId, new ArrayList());
      }

      ((List)ONLINE_COLLECTOR_LISTENERS.get(anInstanceId)).add(onlineCollector);

      try {
         // Send a start instance message to obtain the groupings for the instance
         final Element rootElement = new Element("root");
         rootElement.addContent(
            new Element("free-parameters").addContent(
               new Element("instance-id").addContent(anInstanceId)));
         final Document response = E2EUtils.sendToListenerX("/product_n_code/IS/FP",
                                                            "is-start-ww-instance-groupings",
                                                            new Document(rootElement));

         // Parse the received groupings, if any
         final Map rulesMaps = GroupingMessageReceptor.parseDocument(response);

         // Set the groupings for the newly created online collector
         if (!rulesMaps.isEmpty()) {
            // This returns null if the response holds rules only for other instances. Null is then
            // passed on to the collector and to the backup write.
            final Map rulesMapForInstance = (Map)rulesMaps.get(anInstanceId);
            setCollectorGroupingRules(anInstanceId, onlineCollector, rulesMapForInstance);
            writeRulesToFile(anInstanceId, rulesMapForInstance);
         }

      } catch (final Exception e) {
         // Any failure to fetch rules, including a parse failure, falls back to the last backup
         // file written for this instance.
         logger.logSevere("6552000", "Unable to send a message to the grouping handler ",
                          new String [] {anInstanceId}, e);
         // If an exception occurred when trying to get the rules from the grouping handler...

         // ...read the backup file, if any
         try {
            File dataFile = new File(webBackupPath, BACKUP_FILE_NAME_PREFIX + anInstanceId +
                                                    BACKUP_FILE_NAME_SUFFIX);
            if (dataFile.exists()) {
               // This reads the Map written by writeRulesToFile. GroupingRule values inside it are
               // rebuilt through their serialization proxy.
               final ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile));
               final Map rulesMap = (Map)in.readObject();
               in.close();

               // ...and set the grouping definitions based on the files content
               onlineCollector.setGroupingRules(rulesMap);
               logger.logConfig(
                  "Read grouping rules from backup file " + dataFile + ": " + rulesMap);
            } else {
               logger.logWarning("3010672", "Backup file doesn't exist",
                                 new String [] {dataFile.getAbsolutePath()});
            }
         } catch (final Exception e1) {
            logger.logWarning("6552002",
                              "An error occurred while getting grouping rules from the disk ",
                              new String [] {anInstanceId}, e1);
         }
      }

      // The collector is returned even when no rules could be obtained from either source.
      return onlineCollector;
   }

   /**
    * Creates an offline collector for the specified technology and path and returns it.
    *
    * @param aTechnology The technology.
    * @param aPath       The path to the instance.
    * @param aLogger     The logger associated with the collectors.
    *
    * @return The offline collector for the specified technology and path.
    *
    * @exception PssInternalException An exception occurred while creating the collector.
    **/
   public static OfflineSmartlinkCollector newOfflineCollector(
      final String aTechnology,
      final String aPath,
      final SmartlinkLoggerInterface aLogger) throws PssInternalException {

      if (logger == null) {
         logger = aLogger;
      }

      logger.logConfig("Creating new offline collector [technology=" + aTechnology + "]");

      return new OfflineSmartlinkCollector(aTechnology, aPath, aLogger);
   }

   /**
    * Starts the dispatcher of the specified technology and path.
    *
    * @param aTechnology The technology.
    * @param aPath       The path to the active smartlink dispatcher directory.
    *
    * @exception PssInternalException An exception occurred while starting the dispatcher.
    **/
   public static void startDispatcher(final String aTechnology, final String aPath)
      throws PssInternalException {

      // This replaces whatever logger newOnlineCollector or newOfflineCollector set before.
      logger = CollectorUtils.COLLECTOR_LOGGER;

      logger.logConfig("Starting the dispatcher.");
      Dispatcher.start(aTechnology, aPath);
   }
}
