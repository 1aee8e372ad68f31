/*
 * Builds one summary per time slice out of activity records that a subclass feeds in through
 * addActivity. The records are grouped per environment into a tree of wrappers: environment, then
 * page by root color URL, then transaction by identifiers, then a leaf holding four record lists.
 * Records that share a sequence and a color depth divide overlapping time among themselves. Each
 * environment is then cut down to a top-N budget through a series of aggregation passes, and if
 * that is not enough, by dropping whole pages. The result goes as rows into SL_SUMMARY_TABLE and,
 * when enabled, into a ".nsa" debug file whose header lists the line ranges of each section. The
 * expected call order per slice is initSlice, then addActivity any number of times, then finish,
 * since initSlice clears all per-slice state.
 */
package com.sydalia.insight.shared.stc;

import com.sydalia.insight.shared.Base64;
import com.sydalia.insight.shared.stc.dispatcherSummary.RegistryValue;
import com.sydalia.insight.shared.stc.dispatcherSummary.Updater;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for technology-specific collectors. A subclass must supply getTopN and may call
 * setJrVersion and setNormalizationInterface before finish. The four interface overloads near the
 * end throw UnsupportedOperationException unless a subclass overrides them.
 */
public abstract class AbstractSmartlinkCollector implements SmartlinkCollector {
    /**
     * Written into the "<Contents: version=...>" tag that opens the header row.
     */
    private static final String VERSION = "9.6.3";
    /**
     * Capacity of the one ByteBuffer that sendData allocates and every writer reuses;
     * writeInChunks gets this capacity, so strings longer than 1024 bytes go out in several
     * writes.
     */
    protected static final int BYTE_BUFFER_SIZE = 1024;
    /**
     * Decides whether a ".nsa" file is written at all; the registry setter for the slice count
     * turns it off when that count is 0 or less.
     */
    private static boolean writeToDebugFile = true;
    /**
     * Multiplied by css to set how many seconds back old files are purged; for example, slice
     * 6000, css 300 and 4 slices remove files whose slice number is 4800 or less.
     */
    private static int numberOfNsaSlicesToKeep = 4;
    /**
     * Threshold for TITLE aggregation: a page qualifies once its complete root records carry more
     * than this many distinct titles.
     */
    protected static int topTitles = 50;
    /**
     * Threshold for POST_PARAMETERS aggregation: a page qualifies once its roots carry more than
     * this many distinct new current colors.
     */
    protected static int topPostParameters = 5;
    /**
     * Shared threshold for the BROWSER, PLATFORM and USER_LOCATION passes, checked against the
     * distinct values counted in each TransactionWrapper.
     */
    protected static int topIdentifiers = 5;
    /**
     * Largest number of complete, and separately active, non-root records a leaf keeps before
     * TopmAggregator folds the rest into one record.
     */
    protected static int topM = 10;
    /**
     * getSequencesText prints "[N/A]" once a record holds this many sequences or more, for records
     * whose root color CollectorUtils.rootIsWc accepts.
     */
    private static int wcSequenceAggregationThreshold = 100;
    /**
     * The same sequence cutoff for every other root; at the default of 5, a record with 4
     * sequences lists them and one with 5 prints "[N/A]".
     */
    private static int nonWcSequenceAggregationThreshold = 5;
    /**
     * DB records whose duration is below this get a fixed shared current color in
     * IdentifiersWrapper, so they merge into a single record; at 0, only negative durations
     * qualify.
     */
    private static float dbExitPointDurationThreshold = 0.0f;
    /**
     * Limit on end minus start for active transactions in addActivity; longer ones are dropped,
     * and it is in the same unit as the times passed in.
     */
    private static double neverEndingThreshold = 3600.0;
    private String technology;
    /**
     * Held in milliseconds, since initSlice multiplies by 1000; getTimeslice and deleteOldFiles
     * divide back to seconds, while the table rows and the normalization manager get the
     * millisecond value.
     */
    private long timeslice;
    /**
     * Used in the file name and as the step, in seconds, between slices when old files are purged.
     */
    private int css;
    private int instanceId;
    /**
     * Set anew in every finish call; when true, records and filtered entries carry their debug
     * text.
     */
    private boolean writeTacDebugText;
    private File path;
    private String fileName;
    /**
     * Static, so each constructor replaces the logger for every collector instance and for the
     * inner record classes that log.
     */
    private static SmartlinkLoggerInterface logger;
    /**
     * Collects every output row for SL_SUMMARY_TABLE through addSmartLinkActivityRecord and sends
     * them together at the end of sendData.
     */
    private StsDataManager stsDataManager;
    /**
     * Optional; stays null unless setNormalizationInterface is called, and when set it receives
     * every written record and a final finish call.
     */
    private SmartLinkTopNNormalizationInterface topnNormalizationManager;
    private String jrVersion;
    /**
     * Maps an Integer environment id to its EnvironmentWrapper; every header and writer loop walks
     * values() in the same order, which keeps the header's line numbers aligned with the written
     * rows.
     */
    private Map activities;
    /**
     * Color strings, plus debug text when enabled, of pages that filterTopnActivities removed;
     * written as one comma-joined row.
     */
    private List filteredRoots;
    /**
     * Filled by topmAggregator with the colors of the nodes it folded away.
     */
    private List filteredNodes;
    /**
     * Instance-bound so that its getFilteredList returns this collector's filteredNodes.
     */
    private Aggregator topmAggregator;
    /**
     * Sequence id mapped to a map from color depth to the list of start and end TimePositions that
     * addActivity recorded; finish reads it to divide overlapping time.
     */
    private Map sequencesTimePositionsByDepthsMap;
    
    static {
        // Each anonymous RegistryValue ties one registry key to one static field; Updater.add
        // registers it and setValue parses the string, so a value that is not a number makes the
        // parse throw NumberFormatException.
        RegistryValue registryValue = new RegistryValue() {
            public String getName() {
                return "non-wc-sequence-aggregation-threshold";
            }

            public void setValue(String aValue) {
                nonWcSequenceAggregationThreshold = Integer.parseInt(aValue);
            }
        };

        Updater.add(registryValue);
        
        registryValue = new RegistryValue() {
            public String getName() {
                return "wc-sequence-aggregation-threshold";
            }

            public void setValue(String aValue) {
                wcSequenceAggregationThreshold = Integer.parseInt(aValue);
            }
        };

        Updater.add(registryValue);
        
        registryValue = new RegistryValue() {
            public String getName() {
                return "db-exit-point-duration-threshold";
            }

            public void setValue(String aValue) {
                dbExitPointDurationThreshold = Float.parseFloat(aValue);
            }
        };
        
        Updater.add(registryValue);
        
        registryValue = new RegistryValue() {
            public String getName() {
                return "sts-prev-file-ts-count-in-collector";
            }

            // A count of 0 or less also sets writeToDebugFile to false, which stops both the
            // ".nsa" file and its purge, while the ".dsa" purge still runs.
            public void setValue(String aValue) {
                numberOfNsaSlicesToKeep = Integer.parseInt(aValue);
                writeToDebugFile = numberOfNsaSlicesToKeep > 0;
            }
        };
        
        Updater.add(registryValue);
        
        registryValue = new RegistryValue() {
            public String getName() {
                return "never-ending-threshold";
            }

            public void setValue(String aValue) {
                // The value has to be a whole number, since it goes through Integer.parseInt
                // before being widened into the double field.
                neverEndingThreshold = Integer.parseInt(aValue);
            }
        };
        
        Updater.add(registryValue);

        // Apply the registry values above. Without this call the hard coded defaults are used.
        Updater.update();
    }
    
    /**
     * Creates the output directory, ignoring the result of mkdirs, registers SL_SUMMARY_TABLE with
     * a single SL_SUMMARY_RECORD column, and sets up empty per-slice containers; initSlice still
     * has to run before any records are added.
     */
    public AbstractSmartlinkCollector(String aTechnology, int anInstanceId, String aPath, SmartlinkLoggerInterface aLogger)
            throws PssInternalException {
        technology = aTechnology;
        instanceId = anInstanceId;
        path = new File(aPath);
        path.mkdirs();
        logger = aLogger;
        stsDataManager = new StsDataManager();
        stsDataManager.addActivityTable("SL_SUMMARY_TABLE", new String[] {"SL_SUMMARY_RECORD"});
        activities = new HashMap();
        filteredRoots = new ArrayList();
        filteredNodes = new ArrayList();
        // Subclasses Aggregator.TopmAggregator inline so the shared top-M logic writes the names
        // of filtered nodes into this instance's list.
        topmAggregator = new Aggregator.TopmAggregator() {
            List getFilteredList() {
                return filteredNodes;
            }
        };
        sequencesTimePositionsByDepthsMap = new HashMap();
    }
    
    /**
     * aTimeslice is in seconds. For example, technology "WW", instance 7, slice 6000 and css 300
     * give "WW_7_6000_300.nsa". Clearing the four containers makes the instance reusable for the
     * next slice; jrVersion and the normalization manager carry over.
     */
    public void initSlice(long aTimeslice, int aCss) {
        timeslice = aTimeslice * 1000;
        css = aCss;
        fileName = technology + "_" + instanceId + "_" + aTimeslice + "_" + css + ".nsa";
        activities.clear();
        filteredRoots.clear();
        filteredNodes.clear();
        sequencesTimePositionsByDepthsMap.clear();
    }
    
    /**
     * Changes technology and instance id before starting the slice; both feed the file name, the
     * deleteOldFiles pattern, and the "WW" check in finish.
     */
    public void initSlice(String aTechnology, int anInstanceId, long aTimeslice, int aCss){
        technology = aTechnology;
        instanceId = anInstanceId;
        initSlice(aTimeslice, aCss);
    }
    
    protected void setJrVersion(String aJrVersion) {
        jrVersion = aJrVersion;
    }
    
    protected String getTechnology() {
    return technology;
  }
  
  protected int getInstanceId() {
    return instanceId;
  }
  
  /**
   * Converts the stored milliseconds back to the seconds that initSlice received.
   */
  protected long getTimeslice() {
    return timeslice / 1000;
  }
  
  protected int getCss() {
    return css;
  }
  
  protected String getFilename() {
    return fileName;
  }

    protected void setNormalizationInterface(SmartLinkTopNNormalizationInterface aSmartLinkTopNNormalizationInterface) {
        topnNormalizationManager = aSmartLinkTopNNormalizationInterface;
    }
    
    /**
     * Returns the stored record, which may be an earlier equal record that this one was merged
     * into, or null when a never-ending active transaction is dropped, so callers must handle
     * null. Records with a sequence also queue start and end positions for the overlap split done
     * in finish.
     */
    protected ActivityRecord addActivity(ActivityRecord anActivityRecord, boolean isActiveTransaction, double transactionStartTime, double transactionEndTime, String sequence)
            throws PssInternalException {
        // Only active transactions are checked; for example, start 100 and end 4000 give 3900,
        // which is over 3600, so the record is dropped. A completed transaction of any length is
        // kept.
        if ((isActiveTransaction) && ((transactionEndTime - transactionStartTime) > neverEndingThreshold)) {
            logger.logWarning("3010458", "Deleting a never-ending transaction with color = '" + anActivityRecord.fullColor + "' and url = '" + anActivityRecord.urlText + "'.",
                    new String[] {anActivityRecord.fullColor, anActivityRecord.urlText});
            logger.logFiner("Deleting a never-ending transaction: " + anActivityRecord);
            return null;
        }

        // ActivityRecord.getEnvironmentId returns -1, so every non-web record shares the wrapper
        // stored under -1.
        Integer env = new Integer(anActivityRecord.getEnvironmentId());        
        Wrapper envWrapper = (Wrapper) activities.get(env);

        if (envWrapper == null) {
            envWrapper = new EnvironmentWrapper();
            activities.put(env, envWrapper);
        }

        // Goes down environment, page, transaction and identifiers wrappers; the leaf merges equal
        // records and returns whichever instance it keeps.
        ActivityRecord retRecord = envWrapper.addActivityRecord(anActivityRecord);
        
        // Without a sequence, no time is shared, so the whole duration counts as updated duration;
        // this overwrites whatever value the stored record had built up.
        if ((sequence == null) || (sequence.equals(""))) {
            retRecord.updatedDuration = retRecord.duration;        
        } else {
            // Clamps an inverted interval to zero length so the end position never sorts ahead of
            // its own start.
            if (transactionEndTime < transactionStartTime) {
                transactionEndTime = transactionStartTime;
            }
            
            // Both positions point to the stored record, so the shares added in finish land on the
            // record that is actually written out.
            TimePosition start = new TimePosition(retRecord, transactionStartTime, true);
            TimePosition end = new TimePosition(retRecord, transactionEndTime, false);
            Map sequenceTimePositionsByDepthMap = (Map)sequencesTimePositionsByDepthsMap.get(sequence);
            
            if (sequenceTimePositionsByDepthMap == null) {
                sequenceTimePositionsByDepthMap = new HashMap();
                sequencesTimePositionsByDepthsMap.put(sequence, sequenceTimePositionsByDepthMap);                
            }
            
            // The split happens per depth, so only records at the same depth of the color tree
            // divide time with each other.
            Integer treeDepth = CollectorUtils.getColorDepth(retRecord.incomingColor);
            List treeDepthTimePositionsList = (List)sequenceTimePositionsByDepthMap.get(treeDepth);
            
            if (treeDepthTimePositionsList == null) {
                treeDepthTimePositionsList = new ArrayList();
                sequenceTimePositionsByDepthMap.put(treeDepth, treeDepthTimePositionsList);
            }
            treeDepthTimePositionsList.add(start);
            treeDepthTimePositionsList.add(end);
        }
        
        return retRecord;
    }
    
  /**
   * Returns false only when sendData fails; filtering errors are logged and the summary still goes
   * out.
   */
  public boolean finish() {
    long startSummaryTime = System.currentTimeMillis();
    logger.logFine("STARTING summary [instance=" + instanceId + ", timeslice = " + getTimeslice() + "]");
        boolean result = true;
        // Runs before any filtering because aggregation merges records together, and the shared
        // durations need to be in place before that.
        calculateUpdatedDurationForSimultaneousActivities();
        writeTacDebugText = CollectorUtils.isTacDebugEnabled(instanceId, technology);
        
        try {
            for (Iterator iterator = activities.values().iterator(); iterator.hasNext();) {
                Wrapper next = (Wrapper) iterator.next();
                filterTopnActivities(next);
                
                // Top-M trimming of non-root nodes applies only to the "WW" technology; top-N
                // filtering applies to every technology.
                if (technology.equals("WW")) {
                    filterTopmActivities(next);
                }
            }
        } catch (PssInternalException e) {
            logger.logWarning("3010537", "Failed to write to NSA debug file", null, e);
        }
        
    try {
      sendData();
    } catch (PssInternalException e) {
      logger.logSevere("3010502", "Couldn't load summarized data", new String[] {Integer.toString(instanceId)},
          e);
      result = false;
    } catch (IOException e) {
      logger.logSevere("3010537", "Failed to write to NSA debug file", new String[] {fileName}, e);
      result = false;        
    }
    
    logger.logFine("FINISHED summary [instance=" + instanceId + ", timeslice = " + getTimeslice() + ", elapsed time = " + ((System.currentTimeMillis() - startSummaryTime)/1000f) + " seconds]");
    return result;
    }
    
    /**
     * Depth-0 records, keyed by color depth, take no share: their updated duration and the
     * matching sequence's updated duration are set equal to the full duration. Only start
     * positions are read, so each occurrence is handled once.
     */
    private void initiateUpdateDurationToDuration(List levelList, String aSequenceId) {
        for (int idx = 0 ; idx < levelList.size() ; idx++) {
            TimePosition currPos = (TimePosition)levelList.get(idx);            
            
            if (currPos.isStartTime) {
                currPos.record.updatedDuration = currPos.record.duration;                
                currPos.record.setUpdatedDurationToDurationForSequenceId(aSequenceId);
            }
        }
    }
    
    /**
     * Sweep over the positions in time order. The time between each pair of neighboring positions
     * is split evenly among the records open at the earlier one. For example, A from 0 to 10 and B
     * from 5 to 15 give A 5, then 2.5 each, then B 5, so each ends with 7.5.
     */
    private void calculateUpdatedDurationPerTreeLevel(List levelList, String sequenceId) {
        // Uses the natural order of TimePosition; the sweep treats neighboring entries as
        // consecutive points in time.
        Collections.sort(levelList);
        
        int numberOfRecords = levelList.size();
        List currentOpenRecordsList = new ArrayList();
        // The list holds at least two entries, because addActivity always adds a start and an end
        // together.
        TimePosition smaller = (TimePosition)levelList.get(0);
        int lastIndex =1;
        
        while (lastIndex < numberOfRecords) {
            TimePosition greater = (TimePosition)levelList.get(lastIndex++);
                        
            if (!smaller.isStartTime) {
                // An end closes one matching open entry, compared by object identity, so a record
                // opened twice stays open until its second end.
                for(int i = 0; i < currentOpenRecordsList.size() ; i++) {
                    ActivityRecord currRecord = (ActivityRecord)currentOpenRecordsList.get(i);
                    
                    if (currRecord == smaller.record) {
                        currentOpenRecordsList.remove(i);
                        break;
                    }
                }
            } else {
                currentOpenRecordsList.add(smaller.record);
            }
            // Gaps in which no record is open are skipped, so idle time is credited to nobody.
            if (currentOpenRecordsList.size() > 0) {
                float sharedDuration = (float)(greater.time - smaller.time) / (float)currentOpenRecordsList.size();
                
                for (int idx = 0 ;  idx < currentOpenRecordsList.size() ; idx++) {
                    ActivityRecord currRecord = (ActivityRecord)currentOpenRecordsList.get(idx);
                    currRecord.addUpdatedDuration(sharedDuration);
                    
                    //
                    //Verify we never get "updatedDuration" that's higher than 'duration'
                    //
                    if (currRecord.updatedDuration > currRecord.duration) {
                        // The 0.0001 tolerance lets float rounding pass quietly; larger excesses
                        // log the record and every position in the level, and the value is kept.
                        if ((currRecord.updatedDuration - currRecord.duration) > 0.0001) {
                            logger.logWarning("3010461", "Record updatedDuration is greater than duration. " + 
                                    "updatedDuration=" + currRecord.updatedDuration + ", " + 
                                    "duration=" + currRecord.duration + ", " + 
                                    "fullColor=" + currRecord.fullColor + ", " +
                                    "Sequences list size= " + currRecord.sequences.size() + " " +
                                    "Sequence id= " + sequenceId + " " + 
                                    "Level list size=" + levelList.size(), 
                                new Object[] {String.valueOf(currRecord.updatedDuration), String.valueOf(currRecord.duration), currRecord.fullColor, String.valueOf(currRecord.sequences.size()), String.valueOf(sequenceId)});
                            for (int i = 0 ; i < levelList.size() ; i++) {
                                TimePosition currTimePos = (TimePosition)levelList.get(i);
                               logger.logWarning("3010462", "Record isStart=" + currTimePos.isStartTime + ", " +
                                       "time=" + currTimePos.time + ", " +                                       
                                       "fullColor=" + currTimePos.record.fullColor, new Object[] {String.valueOf(currTimePos.isStartTime), String.valueOf(currTimePos.time), currTimePos.record.fullColor});                                                                                                     
                            }
                        }
                    }
                    
                    // Also credits the share to this record's Sequence with the same id, so the
                    // per-sequence output agrees with the record total.
                    currRecord.addUpdatedDurationForSequenceId(sequenceId, sharedDuration);
                    
                }
            }
            
            smaller = greater;
        }
    }
    
    /**
     * Walks every sequence and every depth recorded in this slice. Depth 0 keeps its full
     * duration, and deeper levels divide overlapping time, following the rules of the two helpers
     * above.
     */
    private void calculateUpdatedDurationForSimultaneousActivities() {
        Iterator sequenceMapIter = sequencesTimePositionsByDepthsMap.keySet().iterator();
        
        while (sequenceMapIter.hasNext()) {
            String sequenceId = (String)sequenceMapIter.next();
            Map sequenceMap = (Map)sequencesTimePositionsByDepthsMap.get(sequenceId);
            Iterator levelIter = sequenceMap.keySet().iterator();
            
            while (levelIter.hasNext()) {
                Integer level = (Integer)levelIter.next();
                List levelList = (List)sequenceMap.get(level);
                
                if (level.equals(new Integer(0))) {
                    initiateUpdateDurationToDuration(levelList, sequenceId);                    
                } else {
                    calculateUpdatedDurationPerTreeLevel(levelList, sequenceId);
                }
            }
        }
    }        
    
    /**
     * Fills aList with the pages under one environment that hold a root record, and returns how
     * many complete root records they contain, because size() at the leaves counts only complete
     * roots.
     */
    int getPageWrappersWithRoots(Wrapper aWrapper, List aList) {
        int topnSize = 0;
        
        for (Iterator iterator = aWrapper.getChildren().iterator(); iterator.hasNext();) {
            Wrapper next = (Wrapper) iterator.next();
            
            if (next.hasRoot()) {
                aList.add(next);
                topnSize += next.size();
            }
        }

        return topnSize;
    }
    
    
    /**
     * Cuts one environment down to getTopN complete root records. It first runs five aggregation
     * passes in a fixed order over the pages, lowest grade first, and stops as soon as the count
     * fits; if it still does not fit, it drops whole pages. A topN of -1 turns this off.
     */
    private void filterTopnActivities(Wrapper aWrapper) throws PssInternalException {
        int topN = getTopN(instanceId);
        
        if (topN == -1) {
            return;
        }
        
        List pagesWithRoots = new ArrayList();
        int topnSize = getPageWrappersWithRoots(aWrapper, pagesWithRoots);
        
        if (topnSize <= topN) {
            return;
        }
        
        // Sorts ascending by the top-N grade of each page's root record, so the lowest-graded
        // pages are aggregated or dropped first.
        Collections.sort(pagesWithRoots);
        for (Iterator iterator = pagesWithRoots.iterator(); iterator.hasNext();) {
            Wrapper pageWrapper = (Wrapper) iterator.next();
            // aggregate returns how many records were merged away, and 0 for pages below the
            // threshold; for example, 80 records with a budget of 50, minus 20 and then minus 15,
            // stops at 45.
            topnSize -= pageWrapper.aggregate(Aggregator.POST_PARAMETERS_AGGREGATOR);
            
            if (topnSize <= topN) {
                return;
            }
        }
        
        for (Iterator iterator = pagesWithRoots.iterator(); iterator.hasNext();) {
            Wrapper pageWrapper = (Wrapper) iterator.next();
            topnSize -= pageWrapper.aggregate(Aggregator.TITLE_AGGREGATOR);
            
            if (topnSize <= topN) {
                return;
            }
        }
        
        for (Iterator iterator = pagesWithRoots.iterator(); iterator.hasNext();) {
            Wrapper pageWrapper = (Wrapper) iterator.next();
            topnSize -= pageWrapper.aggregate(Aggregator.BROWSER_AGGREGATOR);
            
            if (topnSize <= topN) {
                return;
            }
        }
        
        for (Iterator iterator = pagesWithRoots.iterator(); iterator.hasNext();) {
            Wrapper pageWrapper = (Wrapper) iterator.next();
            topnSize -= pageWrapper.aggregate(Aggregator.PLATFORM_AGGREGATOR);
            
            if (topnSize <= topN) {
                return;
            }
        }
        
        for (Iterator iterator = pagesWithRoots.iterator(); iterator.hasNext();) {
            Wrapper pageWrapper = (Wrapper) iterator.next();
            topnSize -= pageWrapper.aggregate(Aggregator.USER_LOCATION_AGGREGATOR);

            if (topnSize <= topN) {
                return;
            }
        }
        
        // Drops whole pages, lowest grade first, and records each one in filteredRoots. The last
        // page in the order, which has the highest grade, is never dropped, and neither is any
        // page whose root retainInTopn protects, so the count can stay above topN.
        if (topnSize > topN) {
            Collection children = aWrapper.getChildren();
            
            for (Iterator iterator = pagesWithRoots.iterator(); (iterator.hasNext() && (topnSize > topN));) {
                Wrapper pageWrapper = (Wrapper)iterator.next();

                if (iterator.hasNext() && !pageWrapper.retainInTopn()) {
                    topnSize -= pageWrapper.size();
                    // children is the live values view of the environment's TreeMap, so removing
                    // from it takes the page out of the tree; BaseWrapper does not override
                    // equals, so the match is by identity.
                    children.remove(pageWrapper);
                    filteredRoots.add(pageWrapper.getWrapped().fullColor + (writeTacDebugText ? pageWrapper.getWrapped().getDebugText() : ""));
                }
            }
        }
    }
    
    /**
     * Calls aggregate on each page; PageWrapper and TransactionWrapper never match TOP_M, but
     * shouldAggregate recurses and IdentifiersWrapper always matches, so any page with a leaf gets
     * its node lists trimmed.
     */
    private void filterTopmActivities(Wrapper aWrapper) throws PssInternalException {               
        for (Iterator iterator = aWrapper.getChildren().iterator(); iterator.hasNext();) {
            Wrapper pageWrapper = (Wrapper) iterator.next();
            pageWrapper.aggregate(topmAggregator);
        }                
    }
    
  /**
   * Retrieve from the collected data lines that represent URL activity records and add it these data records to the
   * database table configured to hold them.  Also call deleteOldFiles to remove old nsa files
   * that have exceeded their lifespan.
   * 
   * @throws PssInternalException If the data is un-loadable into the database.
   * @throws IOException If the file pertaining to this time-slice has a problem
   */
  private void sendData() throws PssInternalException, IOException {
    logger.logFine("Sending data: " + fileName);
    StringBuffer builder = new StringBuffer();
        builder.append(getNsaHeader());        
    
    stsDataManager.addSmartLinkActivityRecord("SL_SUMMARY_TABLE", instanceId, timeslice, new String[] {builder.toString()}, fileName);
    
        WritableByteChannel channel = null;
        
        try {
            ByteBuffer buffer = null;
            
            // When the debug file is off, channel and buffer stay null, and both writers skip
            // their file writes under the same flag.
            if (writeToDebugFile) {
                File file = new File(path, fileName);
                
        // Deleting and recreating the file means the append-mode stream starts empty, so rerunning
        // a slice never leaves stale content behind.
        if (file.exists()) {
          file.delete();
          logger.logWarning("3010463", "This file already exists: " + fileName + ". We are summarizing an old timeslice.",
              new String[] {fileName});
        }
                
                file.createNewFile();
                channel = new FileOutputStream(file, true).getChannel();
                buffer = ByteBuffer.allocate(BYTE_BUFFER_SIZE);
                CollectorUtils.writeInChunks(builder.toString().getBytes(), channel, buffer, buffer.capacity());
                
                // This newline ends the header line; each section writer then adds a blank line
                // and its name line, which is why getNsaHeader adds 2 for every section.
                buffer.clear();
                buffer.put("\n".getBytes()).flip();
                channel.write(buffer);
            }
            
            // The section order here has to match the order getNsaHeader uses to compute line
            // numbers: complete roots, active roots, filtered roots, filtered nodes, complete
            // nodes, active nodes.
            writeRecords(channel, buffer, "<Complete-roots>", true, false);
            writeRecords(channel, buffer, "<Active-roots>", true, true);
            writeFilteredList(channel, buffer, "<Filtered-roots" + (filteredRoots.size() > 0 ? " - " + filteredRoots.size() : "") + ">", filteredRoots);
            writeFilteredList(channel, buffer, "<Filtered-nodes" + (filteredNodes.size() > 0 ? " - " + filteredNodes.size() : "") + ">", filteredNodes);
            writeRecords(channel, buffer, "<Complete-nodes>", false, false);
            writeRecords(channel, buffer, "<Active-nodes>", false, true);
            
            // All rows collected through addSmartLinkActivityRecord go out in this single call,
            // after the header and all six sections.
            stsDataManager.sendData("SL_SUMMARY_TABLE");
            if (topnNormalizationManager != null) {
                topnNormalizationManager.finish();
            }
            
        } finally {
            // The finally block closes the channel and purges old files even when loading fails.
            if (channel != null) {
                channel.close();
            }
            
            if (writeToDebugFile) {
                // Keeps the current slice and the most recent ones; for example, slice 6000 with
                // css 300 and 4 slices removes ".nsa" files whose slice number is 4800 or less.
                deleteOldFiles(".nsa", timeslice / 1000 - numberOfNsaSlicesToKeep * css);
            }
            
            // ".dsa" files are purged on every run, whether or not the debug file is written.
            deleteOldFiles(".dsa", timeslice / 1000 - numberOfNsaSlicesToKeep * css);
        }
  }
    
  /**
   * Accumulate the header string value of the short summary introductory row of the in-memory NSA file.
   * 
   * @return The short summary header string containing record indexes that are used when inserting these records to
   * the database.
   */
  private String getNsaHeader() {
        // Produces the header row that maps each section to its 1-based line numbers, using the
        // same record lists that writeRecords later writes, so nothing may change the tree between
        // this call and the writers.
        StringBuffer header = new StringBuffer();
        int lineNumber = 4; // Line number in the file
        
        header.append("<Contents: version=").append(VERSION).append(", JR-version=").append(jrVersion == null ? "N/A" : jrVersion).append("> ");
        lineNumber += getRootHeader("complete-roots", header, lineNumber, true, false);
        lineNumber += 2;
    
    header.append(", ");
        lineNumber += getRootHeader("active-roots", header, lineNumber, true, true);
        lineNumber += 2;
    
    header.append(", ");
    header.append("filtered-roots: ");
        
    if (filteredRoots.isEmpty()) {
      header.append("N/A");
    } else {
      header.append(lineNumber);
      lineNumber += 1;
    }
    
    lineNumber += 2;
    header.append(", ");
    header.append("filtered-nodes: ");
    
    if (filteredNodes.isEmpty()) {
      header.append("N/A");
    } else {
      header.append(lineNumber);
      lineNumber += 1;
    }
    
    lineNumber += 2;
    lineNumber += getNodeHeader("complete-nodes", header, lineNumber, false, false);
        lineNumber += 2;
    
        lineNumber += getNodeHeader("active-nodes", header, lineNumber, false, true);
    
        return header.toString();
  }

    private int getRootHeader(String aNodeType, StringBuffer aHeader, int aLineNumber, boolean isRoot, boolean isActive) {
        aHeader.append(aNodeType).append(": ");        
        int originalNumber = aLineNumber;        
        
        for (Iterator iterator = activities.values().iterator(); iterator.hasNext();) {
            Wrapper next = (Wrapper)iterator.next();
            aLineNumber += next.size(isRoot, isActive);
        }
        
        if (aLineNumber == originalNumber) {
            aHeader.append("N/A");
            return 0;
        }
        
        aHeader.append(originalNumber);
        
        if (aLineNumber - originalNumber > 1) {
            aHeader.append("-").append(aLineNumber - 1);
        }
        
        return aLineNumber - originalNumber;
    }

    private int getNodeHeader(String aNodeType, StringBuffer aHeader, int aLineNumber, boolean isRoot, boolean isActive) {
        aHeader.append(", ").append(aNodeType).append(": [");
        int originalNumber = aLineNumber;
        StringBuffer buffer = new StringBuffer();
        int size;
        boolean foundNodes = false;
        
        for (Iterator iterator = activities.values().iterator(); iterator.hasNext();) {
            Wrapper next = (Wrapper)iterator.next();
            size = next.size(isRoot, isActive);
            
            if (size > 0) {
                if (foundNodes) {
                    buffer.append(",");
                }
                                
                boolean newEnv = true;
                buffer.append('*');
                
                for (Iterator pageIterator = next.getChildren().iterator(); pageIterator.hasNext();) {
                    Wrapper page = (Wrapper)pageIterator.next();
                    size = page.size(isRoot, isActive);
                    
                    if (size > 0) {
                        // A comma goes before every page except the first one of each environment,
                        // whose separating comma was already added before its '*'.
                        if (!newEnv && foundNodes) {
                            buffer.append(",");
                        }
                        
                        buffer.append(aLineNumber);
                        aLineNumber += size;
                        foundNodes = true;
                        newEnv = false;
                    }
                }
            }
        }
        
        // When no records are found, the "N/A" is placed inside the brackets, giving "[N/A]".
        if (aLineNumber == originalNumber) {
            aHeader.append("N/A");
        } else {
            aHeader.append(buffer);
        }
        
        aHeader.append("]");        
        return aLineNumber - originalNumber;
    }

    /**
     * Writes one section: a blank row, the section name, then each record's toString. Every row
     * goes to the table, the records also go to the normalization manager, and when enabled the
     * same text goes to the debug file.
     */
    private void writeRecords(WritableByteChannel aChannel, ByteBuffer aBuffer, String aName, boolean isRoot, boolean isActive)
            throws PssInternalException, IOException {
        logger.logFiner("AbstractSmartlinkCollector.writeRecords: Writing to " + fileName + ", " + aName);
        stsDataManager.addSmartLinkActivityRecord("SL_SUMMARY_TABLE", instanceId, timeslice, new String[] {""}, fileName);
        stsDataManager.addSmartLinkActivityRecord("SL_SUMMARY_TABLE", instanceId, timeslice, new String[] {aName}, fileName);
        byte[] newLine = "\n".getBytes();
        
        if (writeToDebugFile) {
            aBuffer.clear();
            aBuffer.put(newLine).put(aName.getBytes()).put(newLine).flip();
            aChannel.write(aBuffer);
        }
        
        for (Iterator wrapperIterator = activities.values().iterator(); wrapperIterator.hasNext();) {
            Wrapper next = (Wrapper)wrapperIterator.next();
            // Above the leaf level, getRecords builds a new combined list, so this sort reorders
            // only the output and not the stored lists.
            List records = next.getRecords(isRoot, isActive);
            Collections.sort(records, CollectorUtils.ACTIVITY_RECORD_COMPARATOR);
            
            for (Iterator recordIterator = records.iterator(); recordIterator.hasNext();) {
                ActivityRecord record = (ActivityRecord)recordIterator.next();
                stsDataManager.addSmartLinkActivityRecord("SL_SUMMARY_TABLE", instanceId, timeslice, new String[] {record.toString()}, fileName);
                
                if (topnNormalizationManager != null) {
                    topnNormalizationManager.addRecord(record, timeslice);
                }
                if (writeToDebugFile) {                    
                    CollectorUtils.writeInChunks(record.toString().getBytes(), aChannel, aBuffer, aBuffer.capacity());
                    aBuffer.clear();
                    aBuffer.put(newLine).flip();
                    aChannel.write(aBuffer);
                }
            }        
        }
    }
    
    /**
     * Writes a filtered section whose name includes the count, such as "<Filtered-roots - 3>".
     * Non-empty lists become one sorted, comma-joined row, and empty lists add only the blank and
     * name rows, which matches the header's "N/A".
     */
    private void writeFilteredList(WritableByteChannel aChannel, ByteBuffer aBuffer, String aName, List aFilteredList)
            throws PssInternalException, IOException {
        logger.logFine("AbstractSmartlinkCollector.writeFilteredList: Writing to " + fileName + ", " + aName);
        stsDataManager.addSmartLinkActivityRecord("SL_SUMMARY_TABLE", instanceId, timeslice, new String[] {""}, fileName);
        stsDataManager.addSmartLinkActivityRecord("SL_SUMMARY_TABLE", instanceId, timeslice, new String[] {aName}, fileName);
        byte[] newLine = "\n".getBytes();
        
        if (writeToDebugFile) {
            aBuffer.clear();
            aBuffer.put(newLine).put(aName.getBytes()).put(newLine).flip();
            aChannel.write(aBuffer);
        }
        
    if (!aFilteredList.isEmpty()) {
      // Sorts the stored list in place, as strings.
      Collections.sort(aFilteredList);
      StringBuffer buffer = new StringBuffer();
      
      for (Iterator iterator = aFilteredList.iterator(); iterator.hasNext();) {
          buffer.append(iterator.next());

          if (iterator.hasNext()) {
              buffer.append(",");
          }
      }
      
      String list = buffer.toString();          
      stsDataManager.addSmartLinkActivityRecord("SL_SUMMARY_TABLE", instanceId, timeslice, new String[] {list}, fileName);
            
      if (writeToDebugFile) {
        CollectorUtils.writeInChunks(list.getBytes(), aChannel, aBuffer, aBuffer.capacity());
        aBuffer.clear();
        aBuffer.put(newLine).flip();
        aChannel.write(aBuffer);
      }
        }
    }
    
    /**
   * @param anExtension File extension of files to be deleted.
   * @param aTimesliceToDelete Timeslice number associated with file names that should be deleted.
   */
    private void deleteOldFiles(String anExtension, long aTimesliceToDelete) {
    // Matches names that begin with two capital letters, this instance id, a 10-digit slice
    // number, and a css of "30" or "300"; for example, "WW_7_1000000000_300.nsa" is removed for
    // any cutoff of 1000000000 or more.
    final Pattern pattern =
      Pattern.compile(
          "([A-Z]{2})_(" + instanceId + ")_(\\d{10})_(3[0]{1,2})" + ".*" + anExtension);
    
        File[] filesToDelete = path.listFiles(new FilenameFilter() {
      public boolean accept(File aDir, String aName) {
                Matcher matcher = pattern.matcher(aName);
      
                // lookingAt anchors the match at the start of the name; group 3 is the slice
                // number that is compared against the cutoff.
                return matcher.lookingAt() && (Long.parseLong(matcher.group(3)) <= aTimesliceToDelete);
      }
        });
        for (int i = 0; i < filesToDelete.length; i++) {
            filesToDelete[i].delete();
        }
  }
    
    /**
     * These interface methods do not apply to this record-by-record collector; a subclass that
     * needs them has to override them.
     */
    public boolean finish(String aPath, String aFileName) {
        throw new UnsupportedOperationException("This method is not supported.");
    }
 
    public boolean finish(byte[] aDataArray, String aJrVersion, String aTechnology, int anInstanceId, long aTimeslice, int aCss) throws IOException {
        throw new UnsupportedOperationException("This method is not supported.");
    }
 
    public void addRecord(SmartlinkSummaryWebRecord aRecord) throws PssInternalException {
        throw new UnsupportedOperationException("This method is not supported.");
    }
    
    public String[] addRecord(String line, String[] lastColorsArray, String fileName) throws PssInternalException {
        throw new UnsupportedOperationException("This method is not supported.");
    }
  
    /**
     * Returns the complete-root budget for each environment; -1 turns top-N filtering off.
     */
    protected abstract int getTopN(int anInstanceId);

    /**
     * One summarized row identified by fullColor. It holds the execution count, longest and
     * shortest durations, and a list of sequences whose durations add up to duration, sumOfSquares
     * and updatedDuration. As an inner class, it reads the collector's debug flag, logger and
     * thresholds.
     */
    public class ActivityRecord implements Comparable, SmartlinkStsTopNRecord {        
        private boolean isRoot;
        private boolean isActive;
        /**
         * Stays false for good once any sequence with an empty id has been added, which forces
         * "[N/A]" in the output.
         */
        private boolean hasSequenceTexts = true;
        float duration;
        float longestDuration;
        /**
         * Starts at Float.MAX_VALUE so the first setShortestDuration call always lowers it.
         */
        float shortestDuration;
        int executions;
        /**
         * Sum of each added sequence duration squared; sequences of 2 and 3 give a duration of 5
         * and a sumOfSquares of 13.
         */
        float sumOfSquares;
        /**
         * The record's share of time after overlaps are divided; see addActivity and the sweep in
         * finish.
         */
        float updatedDuration;
        String technology;
        String incomingColor;
        String currentColor;
        /**
         * Concatenation of the incoming and current colors; equals, hashCode and compareTo use
         * only this field.
         */
        String fullColor;
        long urlHash;
        long multiplePageTitleHash;
        /**
         * Unique by sequence id and parent color, and kept unique through addSequence.
         */
        private List sequences;
        String urlText;
        String multiplePageTitleText;
        String debugDelimiter;
        /**
         * Passed to the filtering grade as the weight of executions against average time.
         */
        protected int executionsVsAvgTimeWeight;

        /**
         * isRoot is taken from the incoming color once here; later setColors calls do not
         * recompute it.
         */
        public ActivityRecord(String anIncomingColor, String aCurrentColor, int anExecutionsVsAvgTimeWeight) {
            isRoot = CollectorUtils.isRoot(anIncomingColor);
            setColors(anIncomingColor, aCurrentColor);
            sequences = new ArrayList();
            debugDelimiter = "#~#";
            executionsVsAvgTimeWeight = anExecutionsVsAvgTimeWeight;
            shortestDuration = Float.MAX_VALUE;
        }

        /**
         * merge copies the extremes, the execution count and the sequences, and the sequences
         * rebuild duration, sumOfSquares and updatedDuration. technology is assigned before
         * setUrlText because the URL hash includes it.
         */
        public ActivityRecord createCopy() {
            ActivityRecord newRecord = new ActivityRecord(incomingColor, currentColor, executionsVsAvgTimeWeight);
            newRecord.merge(this);
            newRecord.technology = technology;
            newRecord.setUrlText(urlText);
            return newRecord;
        }

        public boolean isRoot() {
            return isRoot;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean active) {
            isActive = active;
        }

        /**
         * Only addSequence calls this, so duration and sumOfSquares grow only through sequences.
         */
        private void addDuration(float aDuration) {
            duration += aDuration;
            sumOfSquares += aDuration * aDuration;            
        }

        private void addUpdatedDuration(float anUpdatedDuration) {
            updatedDuration += anUpdatedDuration;            
        }
        
        public void setLongestDuration(float aLongestDuration) {
            if (aLongestDuration > longestDuration) {
                longestDuration = aLongestDuration;
            }
        }
        
        public void setShortestDuration(float aShortestDuration) {
            if (aShortestDuration < shortestDuration) {
                shortestDuration = aShortestDuration;
            }
        }
        
        public void addExecutions(int aNumberOfExecutions) {
            executions += aNumberOfExecutions;
        }

        /**
         * Base records have no SLA data, so they pass -1 for both SLA counts and an SLA weight of
         * 0.
         */
        public double getTopnGrade() {
            return SmartlinkStsFilteringUtil.calcFilteringGrade(executions, duration, -1.0, -1.0, executionsVsAvgTimeWeight, 0);
        }
        
        /**
         * Base records never protect themselves from top-N or top-M removal.
         */
        protected boolean retainInTopn() {
            return false;
        }
        
        public void setTechnology(String aTechnology) {
            technology = aTechnology;
        }
        
        /**
         * Changing the colors changes fullColor, and with it equality; the aggregators use this to
         * make records collide so they merge.
         */
        protected void setColors(String anIncomingColor, String aCurrentColor) {           
            incomingColor = anIncomingColor;
            currentColor = aCurrentColor;
            fullColor = anIncomingColor + aCurrentColor;
        }
        
        /**
         * @return newCurrentColor, set by web activity records only
         */
        public String getNewCurrentColor() {
            return null;
        }
        
        /**
         * The base versions of these setters do nothing, and only WebActivityRecord stores the
         * values, so aggregators calling them leave other record types unchanged.
         */
        public void setNewCurrentColor(String aNewCurrentColor) {
        }
        
        public void setPageTitle(String aPageTitleText) {
        }
        
        public void setLocationIdentifierBase64(String aLocationIdentifier) {            
        }
        
        public void setLocationIdentifierText(String aLocationIdentifierText) {
        }
        
        public void setBrowserTypeIdentifierText(String aBrowserTypeIdentifier) {            
        }
        
        public void setPlatformIdentifierText(String aPlatformIdentifier) {            
        }
        
        public void setUserIdentifierText(String aUserIdentifierText) {
        }

        public void setUrlHash(long aUrlHash) {
            urlHash = aUrlHash;
        }
        
        /**
         * The new Sequence starts at one execution, with longest and shortest both equal to
         * aDuration.
         */
        public void addSequence(String aSequenceHash, float aDuration) {
            Sequence sequence = new Sequence(fullColor, aSequenceHash, aDuration);
            addSequence(sequence);
        }
        
        /**
         * A sequence equal by id and parent color is merged into the existing one; either way its
         * duration and updated duration are added to the record. For example, adding "a" with 2,
         * twice, leaves one sequence with 4 and 2 executions, and a record duration of 4.
         */
        protected void addSequence(Sequence aSequence) {
            hasSequenceTexts &= !aSequence.sequence.equals("");
            
      if (sequences.contains(aSequence)) {
                int index = sequences.indexOf(aSequence);
                Sequence sequence = (Sequence) sequences.get(index);
                sequence.merge(aSequence);
      } else {
                sequences.add(aSequence);
      }
            
            //Duration up
            addDuration(aSequence.seqDuration);
            
            //updatedDuration up
            addUpdatedDuration(aSequence.seqUpdatedDuration);
        }
        
        /**
         * Merges into a fresh, empty Sequence so the other record's object is never shared; the
         * copy keeps the other record's parent color.
         */
        protected void mergeSequence(Sequence aSequence) {
      Sequence newSequence = new Sequence();
      newSequence.merge(aSequence);
            addSequence(newSequence);
        }
        
        /**
         * Credits only the first sequence whose id matches.
         */
        protected void addUpdatedDurationForSequenceId(String aSequenceId, float udpatedDuration) {
            for (int idx = 0 ; idx < sequences.size() ; idx++) {
                Sequence currentSeq = (Sequence)sequences.get(idx);
                
                if (currentSeq.sequence.equals(aSequenceId)) {                    
                    currentSeq.addUpdatedDuration(udpatedDuration);
                    break;
                }
            }
        }
        
        protected void setUpdatedDurationToDurationForSequenceId(String aSequenceId) {
            for (int idx = 0 ; idx < sequences.size() ; idx++) {
                Sequence currentSeq = (Sequence)sequences.get(idx);
                
                if (currentSeq.sequence.equals(aSequenceId)) {
                    currentSeq.setUpdatedDurationToDuration();
                    break;
                }
            }
        }
        
        /**
         * Recomputes urlHash from technology plus URL, so technology must be set first; it also
         * builds the "Multiple title for ..." text and hash that TITLE aggregation later uses as a
         * page title.
         */
        public void setUrlText(String aUrlText) {
            urlText = aUrlText;
            urlHash = CollectorUtils.hash(technology + aUrlText);
            multiplePageTitleText = "Multiple title for " + urlText;
            multiplePageTitleHash = CollectorUtils.hash(multiplePageTitleText);
        }
        
        /**
         * Combines execution counts and extremes and re-adds every sequence; colors, URL and
         * technology stay as they were on this record.
         */
        protected void merge(ActivityRecord anActivityRecord) {
            setLongestDuration(anActivityRecord.longestDuration);
            setShortestDuration(anActivityRecord.shortestDuration);
            addExecutions(anActivityRecord.executions);
            
            for (Iterator iterator = anActivityRecord.sequences.iterator(); iterator.hasNext();) {
                Sequence otherSequence = (Sequence)iterator.next();
                mergeSequence(otherSequence);
            }
        }
        
        /**
         * The output row is the data fields, a comma, the sequence list, and the debug text when
         * writeDebug allows.
         */
        public String toString() {
            StringBuffer builder = new StringBuffer();
            builder.append(getDataText()).append(",").append(getSequencesText());

            if (writeDebug()) {
                builder.append(getDebugText());
            }
            
            return builder.toString();
        }
        
        protected String getDataText() {
            StringBuffer builder = new StringBuffer();
            builder.append(technology).append(',');
            builder.append(incomingColor).append(',');
            builder.append(currentColor).append(',');
            
            // -1 in urlHash is written as "N/A" instead of being Base64-encoded.
            if (urlHash == -1L) {
                builder.append("N/A").append(',');
            } else {
                builder.append(CollectorUtils.convertToBase64(urlHash)).append(',');                
            }
            
            builder.append(CollectorUtils.toString(duration)).append(',');
            builder.append(executions).append(',');
            builder.append(CollectorUtils.toString(longestDuration)).append(',');
            builder.append(CollectorUtils.toString(shortestDuration)).append(',');
            builder.append(CollectorUtils.toString(sumOfSquares)).append(',');
            builder.append(CollectorUtils.toString(updatedDuration));
            return builder.toString();
        }

        /**
         * Prints "[N/A]" for an empty sequence id, an empty list, or a list at or above the
         * threshold. Roots list only ids, as in "[a,b]"; other records list every sequence's full
         * fields in parentheses. The sort reorders the stored list by id.
         */
        private String getSequencesText() {
            if (!hasSequenceTexts || sequences.isEmpty() || sequences.size() >= (CollectorUtils.rootIsWc(fullColor) ? wcSequenceAggregationThreshold : nonWcSequenceAggregationThreshold)) {
                return "[N/A]";
            }

      boolean useSequenceDuration = !isRoot; 
            Collections.sort(sequences);
            StringBuffer builder = new StringBuffer();
            builder.append('[');
            
            for (Iterator iterator = sequences.iterator(); iterator.hasNext();) {
                Sequence sequence = (Sequence)iterator.next();
                
                if (useSequenceDuration) {
                    builder.append('(').append(sequence).append(')');
                } else {
                    builder.append(sequence.getSequence());
                }
                
                if (iterator.hasNext()) {
                    builder.append(',');
                }
            }
            
            builder.append(']');
            return builder.toString();
        }

        protected String getDebugText() {
            StringBuffer builder = new StringBuffer();
            builder.append(debugDelimiter).append("url: ").append(urlText);
            return builder.toString();
        }
        
        /**
         * Reads the collector's flag from the last finish call.
         */
        protected boolean writeDebug() {
            return writeTacDebugText;
        }
        
        /**
         * Two records with the same colors count as the same, which is what leaf lists and
         * aggregators rely on when they call contains and indexOf to merge.
         */
        public boolean equals(Object o) {                        
            if (this == o) {
                return true;
            } else if (!(o instanceof ActivityRecord)) {
                return false;
            }

            ActivityRecord that = (ActivityRecord) o;
            return fullColor != null ? fullColor.equals(that.fullColor) : that.fullColor == null;
        }
        
        public int hashCode() {
            return (fullColor != null ? fullColor.hashCode() : 0);
        }
        
        /**
         * The data is ordered by fullColor
         * @param o the activity record to compare
         * @return the string comparison
         */
        public int compareTo(Object o) {
            return fullColor.compareTo(((ActivityRecord) o).fullColor);
        }
        
        /**
         * @return technology
         */
        public String getRecordType() {
            return technology;
        }
        
        /**
         * @return urlText
         */
        public String getUrlText() {
            return urlText;
        }
        
        /**
         * @return urlHash
         */
        public long getURLHash() {
            return urlHash;
        }
        
        /**
         * @return colorHash
         */
        public long getColorHash() {
            // Decodes the root color URL part of fullColor; if its format is bad, it logs a severe
            // message and returns 0.
            try {
                return Base64.decodeLong(CollectorUtils.extractRootColorUrl(fullColor));
            } catch (PssInternalException e) {
                logger.logSevere("3010544", "Color has bad format", new String[] { fullColor }, e);
            }
            return 0;
        }
        
        /**
         * @return appUserHash
         */
        public long getAppUserHash() {
            return -1L;
        }
        
        /**
         * @return appUserText
         */
        public String getAppUserText() {
            return null;
        }
        
        /**
         * @return locationIdentifierText
         */
        public String getLocationIdentifierText() {
            return null;
        }

        /**
         * @return titleHash
         */
        public long getTitleHash() {
            return -1L;
        }

        /**
         * @return titleText
         */
        public String getTitleText() {
            return null;
        }

        /**
         * @return whether the record has real complete executions
         */
        public boolean hasRealCompleteExecutions() {
            return false;
        }
        
        /**
         * @return multipleTitleHash
         */
        public long getMultipleTitleHash() {
            return multiplePageTitleHash;
        }

        /**
         * @return multipleTitleText
         */
        public String getMultipleTitleText() {
            return multiplePageTitleText;
        }

        /**
         * @return browserHash
         */
        public long getBrowserHash() {
            return -1L;
        }
    
        /**
         * @return browserText
         */
        public String getBrowserText() {
            return null;
        }
    
        /**
         * @return platformHash
         */
        public long getPlatformHash() {
            return -1L;
        }
    
        /**
         * @return platformText
         */
        public String getPlatformText() {
            return null;
        }

        /**
         * @return newUrlText
         */
        public String getNewUrlText() {
            return null;
        }
        
        /**
         * @return newUrlHash
         */
        public Long getNewURLHash() {
            return null;            
        }

        public int getEnvironmentId() {
            return -1;
        }
        
        /**
         * Per-sequence statistics. Equality is by sequence id and parent color, and ordering is by
         * id alone.
         */
        protected class Sequence implements Comparable {        
            String parentFullColor;
            String sequence;
            float seqDuration;
            float seqUpdatedDuration;
            float seqLongestDuration;
            float seqShortestDuration;
            long seqExecutions;

            /**
             * Used only as an empty target for merge; its id and parent color stay null until
             * merge copies them in.
             */
            private Sequence() {
                seqShortestDuration = Float.MAX_VALUE;
            }
            
            private void init(String aParentFullColor, String aSequence, float aDuration) {
                parentFullColor = aParentFullColor;
                sequence = aSequence;
                seqDuration = aDuration;
                seqLongestDuration = aDuration;
                seqShortestDuration = aDuration;
                seqExecutions = 1;
            }
            
            public Sequence(String aParentFullColor, String aSequence, float aDuration) {
                init(aParentFullColor, aSequence, aDuration);
            }

            /**
             * Also sets the updated duration, which the three-argument form leaves at 0.
             */
            public Sequence(String aParentFullColor, String aSequence, float aDuration, float aSeqDuration) {
                init(aParentFullColor, aSequence, aDuration);
                seqUpdatedDuration = aSeqDuration;
            }
            
            /**
             * Built through the four-argument constructor, so the copy has 1 execution and its
             * longest and shortest are both seqDuration.
             */
            public Sequence createCopy() {
                return new Sequence(parentFullColor, sequence, seqDuration, seqUpdatedDuration);
            }
            
            public String getSequence() {
                return sequence;
            }
            
            /**
             * Takes the other sequence's id and parent color, adds up the totals, and keeps the
             * extremes; longest 3 and shortest 1 merged with 5 and 2 give 5 and 1.
             */
            protected void merge(Sequence aSequence) {                
                parentFullColor = aSequence.parentFullColor;
                sequence = aSequence.sequence;
                seqDuration += aSequence.seqDuration;
                seqUpdatedDuration += aSequence.seqUpdatedDuration;
                seqExecutions += aSequence.seqExecutions;
                seqLongestDuration = Math.max(seqLongestDuration, aSequence.seqLongestDuration);
                seqShortestDuration = Math.min(seqShortestDuration, aSequence.seqShortestDuration);
            }

            public long getExecutions() {
                return seqExecutions;
            }
            
            public float getUpdatedDuration() {
                return seqUpdatedDuration;
            }
            
            //
            // We can have a few calls (at different stages) to add updated duration to a specifc sequence.
            // We only need to compare sequenceId by design when calling addUpdateDuration to a ActivityRecord.
            //
            public void addUpdatedDuration(float anUpdatedDuration) {                
                seqUpdatedDuration += anUpdatedDuration;
            }
              
            public void setUpdatedDurationToDuration() {
                seqUpdatedDuration = seqDuration;
            }
            
            public float getSeqLongestDuration() {
                return seqLongestDuration;
            }
            
            public void setSeqLongestDuration(float seqLongestDuration) {
                this.seqLongestDuration = seqLongestDuration;
            }
            
            public float getSeqShortestDuration() {
                return seqShortestDuration;
            }
            
            public void setSeqShortestDuration(float seqShortestDuration) {
                this.seqShortestDuration = seqShortestDuration;
            }
            
            public boolean equals(Object o) {
                if (!(o instanceof Sequence)) {
                    return false;
                }

                Sequence that = ((Sequence) o);
                return this.sequence.equals(that.sequence) && this.parentFullColor.equals(that.parentFullColor);
            }

            public int hashCode() {
                return this.sequence.hashCode() + this.parentFullColor.hashCode();
            }

            /**
             * Field order: id, duration, updated duration, executions, longest, shortest.
             */
            public String toString() {
                return sequence + "," + CollectorUtils.toString(seqDuration) + "," + CollectorUtils.toString(seqUpdatedDuration) + "," 
                                + CollectorUtils.toString(seqExecutions) + "," + CollectorUtils.toString(seqLongestDuration) + "," + CollectorUtils.toString(seqShortestDuration);
            }
            
            /**
             * Anything that is not a Sequence compares as equal.
             */
            public int compareTo(Object o) {                
                if (!(o instanceof Sequence)) {
                    return 0;
                }

                return this.sequence.compareTo(((Sequence) o).sequence);
            }
        }
    }
    
    /**
     * Activity Record for invoked activities such as Database Exit Points
     *
     */
    public class InvokedActivityRecord extends ActivityRecord {

        public InvokedActivityRecord(String anIncomingColor, String aCurrentColor, int anExecutionsVsAvgTimeWeight) {
            super(anIncomingColor, aCurrentColor, anExecutionsVsAvgTimeWeight);
        }
        
        /**
         * The data line is prefixed by an '@'
         */
        protected String getDataText() {
          // Starts with '@' and has no URL-hash column, unlike the base layout.
          StringBuffer builder = new StringBuffer();
          builder.append('@').append(technology).append(',');
            builder.append(incomingColor).append(',');
          builder.append(currentColor);
            
            // Records of technologies other than DB get two fixed '^'-separated values added to
            // the current color field; DB records keep the bare color.
            if (!technology.equals("DB")) {
                builder.append('^').append("1234567890A");
                builder.append('^').append(999);
            }
            
          builder.append(',');
          builder.append(CollectorUtils.toString(duration)).append(',');
          builder.append(executions).append(',');
          builder.append(CollectorUtils.toString(longestDuration)).append(',');
          builder.append(CollectorUtils.toString(shortestDuration)).append(',');
          builder.append(CollectorUtils.toString(sumOfSquares)).append(',');
          builder.append(CollectorUtils.toString(updatedDuration));
          return builder.toString();
        }
    }
    
    /**
     * Activity Record for web activities. Writes the Web specific fields in the data line and the web
     * sequences in the sequence string. Overrides necessary methods such as merge and returns Web specific fields.
     *
     */
    public class WebActivityRecord extends ActivityRecord {
        /**
         * Number of SLA buckets; every SLA index passed to addSequence must be between 0 and 3.
         */
        private final int SLAS = 4;
        /**
         * True for a non-root whose incoming color contains its current color; such records, like
         * records with web errors, are protected from top-N and top-M removal.
         */
        private boolean isMainComponent;
        private int environmentId;
        private float firstByteTime;
        private float renderingTime;
        private float networkTime;
        private int webErrors;
        private int notRespondingExecutions;
        private int abandonedExecutions;
        private int cachedExecutions;
        /**
         * Execution counts per SLA bucket; the first two feed the top-N grade.
         */
        private int[] sla;
        private long pageSize;
        private boolean isAjax;
        private long pageTitleHash;
        private String pageTitleText;
        private int contentTypeId;
        private String contentTypeText; 
        private long userIdentifierHash;
        private String locationIdentifierBase64;
        private long browserTypeIdentifierHash;
        private long platformIdentifierHash;
        private GroupingRule groupingRule;
        private String userIdentifierText;
        private String locationIdentifierText;
        private String browserTypeIdentifierText;
        private String platformIdentifierText;
        private String methodTypeIdentifierText;
        private String newCurrentColor;      
        private String newRootUrlText;
        protected int slaWeight;
        
        private boolean shouldCalculateDurationBySMT;
        
        public WebActivityRecord(String anIncomingColor, String aCurrentColor, int anExecutionsVsAvgTimeWeight, int anSlaWeight, boolean aShouldCalculateDurationBySMT) {
            super(anIncomingColor, aCurrentColor, anExecutionsVsAvgTimeWeight);            
            sla = new int[SLAS];
            
            // Roots are never main components.
            if (!isRoot()) {
                isMainComponent = anIncomingColor.indexOf(aCurrentColor) > -1;
            }
            
            slaWeight = anSlaWeight;
            shouldCalculateDurationBySMT = aShouldCalculateDurationBySMT;
            
        }

        /**
         * Copies the identifying fields first, with technology before setUrlText, and then merges
         * last, so the counters and sequences are added once onto the zeroed copy.
         */
        public ActivityRecord createCopy() {
            WebActivityRecord newRecord = new WebActivityRecord(incomingColor, currentColor, executionsVsAvgTimeWeight, slaWeight, shouldCalculateDurationBySMT);
            newRecord.isMainComponent = isMainComponent;
            newRecord.technology = technology;
            newRecord.environmentId = environmentId;
            newRecord.setUrlText(urlText);
            newRecord.pageTitleHash = pageTitleHash;
            newRecord.multiplePageTitleHash = multiplePageTitleHash;
            newRecord.pageTitleText = pageTitleText;
            newRecord.setContentTypeText(contentTypeText);
            newRecord.setUserIdentifierText(userIdentifierText);
            newRecord.locationIdentifierBase64 = locationIdentifierBase64;
            newRecord.setBrowserTypeIdentifierText(browserTypeIdentifierText);
            newRecord.setPlatformIdentifierText(platformIdentifierText);
            newRecord.setMethodTypeIdentifierText(methodTypeIdentifierText);
            newRecord.locationIdentifierText = locationIdentifierText;
            newRecord.groupingRule = groupingRule;
            newRecord.newCurrentColor = newCurrentColor;
            newRecord.newRootUrlText = newRootUrlText;
            newRecord.shouldCalculateDurationBySMT = shouldCalculateDurationBySMT;
            newRecord.merge(this);
            return newRecord;
        }
        
        /**
         * The WebSequence constructor also adds its network time, errors, not-responding, cached,
         * page size and SLA bucket to this record's totals; for example, slaIndex 2 raises sla[2]
         * by 1.
         */
        public void addSequence(String aSequenceHash, float aDuration, float aNetworkTime, int aNumberOfWebErrors, int aNumberOfNRExecutions, int aNumberOfCachedExecutions, int anSlaIndex, long aPageSize) {
            WebSequence sequence = new WebSequence(fullColor, aSequenceHash, aDuration, aNetworkTime, aNumberOfWebErrors, aNumberOfNRExecutions, aNumberOfCachedExecutions, anSlaIndex, aPageSize);
            addSequence(sequence);
        }

        /**
         * The private WebSequence constructor does not touch the record totals, so merging
         * sequences here does not count them twice; merge adds the totals itself.
         */
        protected void mergeSequence(Sequence aSequence) {
            WebSequence newSequence = new WebSequence();
            newSequence.merge((WebSequence) aSequence);
            addSequence(newSequence);
        }
        
        public int getEnvironmentId() {
            return environmentId;
        }
        
        public void setEnvironmentId(int anEnvironmentId) {
            environmentId = anEnvironmentId;
        }
        
        public void addFirstByteTime(float aFirstByteTime) {
            firstByteTime += aFirstByteTime;
        }
        
        public void addRenderingTime(float aRenderingTime) {
            renderingTime += aRenderingTime;
        }

        public void addAbandonedExecutions(int aNumberOfAbandonedExecutions) {
            abandonedExecutions += aNumberOfAbandonedExecutions;
        }
        
        /**
         * The grade includes the counts of the first two SLA buckets, weighted by slaWeight.
         */
        public double getTopnGrade() {
            return SmartlinkStsFilteringUtil.calcFilteringGrade(executions, duration, sla[0], sla[1], executionsVsAvgTimeWeight, slaWeight);
        }
                
    protected boolean retainInTopn() {
      return isMainComponent || webErrors > 0;
    }
        
        public void setIsAjax(boolean aFlag) {
            isAjax = aFlag;
        }
        
        /**
         * After TITLE aggregation the text is "Multiple title for <url>", so the title hash
         * matches multiplePageTitleHash.
         */
        public void setPageTitle(String aPageTitleText) {
            pageTitleText = aPageTitleText;
            pageTitleHash = CollectorUtils.hash(aPageTitleText);
        }
        
        public void setContentTypeId(int aContentTypeId) {
            contentTypeId = aContentTypeId;
        }
        
        public void setContentTypeText(String aContentType) {
            contentTypeText = aContentType;
        }
        
        public void setLocationIdentifierBase64(String aLocationIdentifier) {
            locationIdentifierBase64 = aLocationIdentifier;
        }
        
        /**
         * A null text gives hash 0, which getDataText writes as an empty field.
         */
        public void setBrowserTypeIdentifierText(String aBrowserTypeIdentifier) {
            browserTypeIdentifierText = aBrowserTypeIdentifier;
            browserTypeIdentifierHash = aBrowserTypeIdentifier == null ? 0L : CollectorUtils.hash(browserTypeIdentifierText);
        }

        public void setPlatformIdentifierText(String aPlatformIdentifier) {
            platformIdentifierText = aPlatformIdentifier;
            platformIdentifierHash = aPlatformIdentifier == null ? 0L : CollectorUtils.hash(platformIdentifierText);
        }

        public void setMethodTypeIdentifierText(String aMethodTypeIdentifier) {
            methodTypeIdentifierText = aMethodTypeIdentifier;
        }
        
        public void setUserIdentifierText(String aUserIdentifierText) {
            userIdentifierText = aUserIdentifierText;
            userIdentifierHash = CollectorUtils.hash(aUserIdentifierText);
        }

        public String getLocationIdentifierText() {
            return locationIdentifierText;
        }
        
        public void setLocationIdentifierText(String aLocationIdentifierText) {
            locationIdentifierText = aLocationIdentifierText;
        }

        public void setGroupingRule(GroupingRule aGroupingRule) {
            groupingRule = aGroupingRule;
        }

        public String getNewCurrentColor() {
            return newCurrentColor;
        }
        
        public void setNewCurrentColor(String aNewCurrentColor) {
            newCurrentColor = aNewCurrentColor;      
        }
              
        public void setNewUrlText(String aNewRootUrlText) {
           newRootUrlText = aNewRootUrlText;
        }
        
        public String getNewUrlText() {
            return newRootUrlText;
        }
        
        /**
         * Returns null when there is no new current color; otherwise it extracts the hash part of
         * that color and converts it to a long.
         */
        public Long getNewURLHash() {            
            if ((newCurrentColor != null) && (newCurrentColor.length() > 0)) {
                String newBase64HV = CollectorUtils.getHashFromWCRootColor(newCurrentColor);
                return new Long(CollectorUtils.convertToLong(newBase64HV));                         
            } 
                      
            return null;
        }
        
        /**
         * The base merge handles sequences and extremes; this adds the web counters and SLA
         * buckets, and shouldCalculateDurationBySMT takes the value of the last record merged in.
         */
        protected void merge(ActivityRecord anActivityRecord) {
            super.merge(anActivityRecord);
            WebActivityRecord webActivityRecord = (WebActivityRecord) anActivityRecord;
            addFirstByteTime(webActivityRecord.firstByteTime);
            addRenderingTime(webActivityRecord.renderingTime);
            networkTime += webActivityRecord.networkTime;
            webErrors += webActivityRecord.webErrors;
            notRespondingExecutions += webActivityRecord.notRespondingExecutions;
            addAbandonedExecutions(webActivityRecord.abandonedExecutions);
      cachedExecutions += webActivityRecord.cachedExecutions;
      pageSize += webActivityRecord.pageSize;
      sla[0] += webActivityRecord.sla[0];
      sla[1] += webActivityRecord.sla[1];
      sla[2] += webActivityRecord.sla[2];
      sla[3] += webActivityRecord.sla[3];
      shouldCalculateDurationBySMT = webActivityRecord.shouldCalculateDurationBySMT;
        }
        
        /**
         * Web fields follow the base fields. isAjax is written only for WC and contentTypeId only
         * for WS, with "N/A" otherwise. The identifier block is pipe-delimited, so with only a
         * location set it reads "N/A,||LOC|||,". groupingRule must be set before a record is
         * written.
         */
        protected String getDataText() {
            StringBuffer builder = new StringBuffer();
            builder.append(super.getDataText()).append(',');
            builder.append(environmentId).append(',');
            builder.append(CollectorUtils.toString(firstByteTime)).append(',');
            builder.append(CollectorUtils.toString(renderingTime)).append(',');
            builder.append(CollectorUtils.toString(networkTime)).append(',');
            builder.append(webErrors).append(',');
            builder.append(notRespondingExecutions).append(',');
            builder.append(abandonedExecutions).append(',');
            builder.append(cachedExecutions).append(',');
      builder.append(sla[0]).append('^');
      builder.append(sla[1]).append('^');
      builder.append(sla[2]).append('^');
      builder.append(sla[3]).append(',');      
            builder.append(pageSize).append(',');            
            (technology.equals("WC") ? builder.append(isAjax) : builder.append("N/A")).append(',');
            builder.append(CollectorUtils.convertToBase64(pageTitleHash)).append(',');
            builder.append(CollectorUtils.convertToBase64(multiplePageTitleHash)).append(',');
            (technology.equals("WS") ? builder.append(contentTypeId) : builder.append("N/A")).append(',');
            
            builder.append(methodTypeIdentifierText == null ? "N/A" : methodTypeIdentifierText).append(',').append('|');
            builder.append(userIdentifierHash == 0L ? "" : CollectorUtils.convertToBase64(userIdentifierHash)).append('|');
            builder.append(locationIdentifierBase64).append('|');
            builder.append(platformIdentifierHash == 0L ? "" : CollectorUtils.convertToBase64(platformIdentifierHash)).append('|');
            builder.append(browserTypeIdentifierHash == 0L ? "" : CollectorUtils.convertToBase64(browserTypeIdentifierHash)).append('|').append(',');            
            builder.append('{').append(groupingRule.getStringValue()).append("},");            
            builder.append(newCurrentColor == null || newCurrentColor.equals("") ? "N/A" : newCurrentColor).append(',');            
            builder.append(shouldCalculateDurationBySMT);
            return builder.toString();
        }

        protected String getDebugText() {
            StringBuffer builder = new StringBuffer();
            builder.append(super.getDebugText());
            builder.append(debugDelimiter).append("title: ").append(pageTitleText);
            builder.append(debugDelimiter).append("method: ").append(methodTypeIdentifierText);
            builder.append(debugDelimiter).append("user: ").append(userIdentifierText);
            builder.append(debugDelimiter).append("location: ").append(locationIdentifierText);
            builder.append(debugDelimiter).append("platform: ").append(platformIdentifierText);
            builder.append(debugDelimiter).append("browser: ").append(browserTypeIdentifierText);
            builder.append(debugDelimiter).append("content-type: ").append(contentTypeText);
            builder.append(debugDelimiter).append("new-current-color: ").append(newCurrentColor == null || newCurrentColor.equals("") ? "N/A" : newCurrentColor);
            builder.append(debugDelimiter).append("new-url-text: ").append(newRootUrlText == null ? "N/A" : newRootUrlText);
            return builder.toString();
        }
        
        /**
         * Records with not-responding executions carry their debug text even when debug output is
         * off.
         */
        protected boolean writeDebug() {
            return writeTacDebugText || notRespondingExecutions > 0;
        }
        
        public long getAppUserHash() {
            return userIdentifierHash;
        }

        public String getAppUserText() {
            return userIdentifierText;
        }
        
        public long getTitleHash() {
            return pageTitleHash;
        }
        
        public String getTitleText() {
            return pageTitleText;
        }

        public long getBrowserHash() {
            return browserTypeIdentifierHash;
        }

        public String getBrowserText() {
            return browserTypeIdentifierText;
        }

        public long getPlatformHash() {
            return platformIdentifierHash;
        }

        public String getPlatformText() {
            return platformIdentifierText;
        }
        
        /**
         * On top of fullColor, records stay separate when their title, browser hash, platform hash
         * or new current color differ; the user hash is not compared.
         */
        public boolean equals(Object o) {                        
            if (this == o) {
                return true;
            } else if (!(o instanceof WebActivityRecord) || !super.equals(o)) {
                return false;
            }

            WebActivityRecord r = (WebActivityRecord) o;
            return pageTitleHash == r.pageTitleHash &&
                browserTypeIdentifierHash == r.browserTypeIdentifierHash &&
                platformIdentifierHash == r.platformIdentifierHash &&
                (newCurrentColor == null ? r.newCurrentColor == null : newCurrentColor.equals(r.newCurrentColor));
        }        
        
        public int hashCode() {
            int result = super.hashCode();
            // Folds each long into 32 bits as (high ^ low) and combines with 31, consistent with
            // the fields compared in equals.
            result = 31 * result + (int)(pageTitleHash ^ (pageTitleHash >>> 32));
            result = 31 * result + (int)(browserTypeIdentifierHash ^ (browserTypeIdentifierHash >>> 32));
            result = 31 * result + (int)(platformIdentifierHash ^ (platformIdentifierHash >>> 32));
            result = 31 * result + (newCurrentColor == null ? 0 : newCurrentColor.hashCode());
            return result;
        }
        
        /**
         * Web sequence that carries its own network, error, cache, SLA and page size counts.
         */
        protected class WebSequence extends Sequence {
            private float seqNetworkTime;
            private int seqWebErrors;
            private int seqNotRespondingExecutions;
            private int seqCachedExecutions;
            private int[] seqSla;
            private long seqPageSize;

            /**
             * Leaves every counter at 0 and the outer record untouched; used as the target for
             * merges and copies.
             */
            private WebSequence() {
                seqSla = new int[SLAS];
            }
            
            public WebSequence(String aParentFullColor, String aSequence, float aDuration, float aNetworkTime, int aNumberOfWebErrors, int aNumberOfNRExecutions, int aNumberOfCachedExecutions, int anSlaIndex, long aPageSize) {
                super(aParentFullColor, aSequence, aDuration);
                seqSla = new int[SLAS];
                seqNetworkTime = aNetworkTime;
                seqWebErrors = aNumberOfWebErrors;
                seqNotRespondingExecutions = aNumberOfNRExecutions;
                seqCachedExecutions = aNumberOfCachedExecutions;
                seqPageSize = aPageSize;
                networkTime += aNetworkTime;
                webErrors += aNumberOfWebErrors;
                notRespondingExecutions += aNumberOfNRExecutions;
                cachedExecutions += aNumberOfCachedExecutions; 
                pageSize += aPageSize;
                // Each new sequence counts one execution in its SLA bucket, both on itself and on
                // the enclosing record.
                seqSla[anSlaIndex]++;
                sla[anSlaIndex]++;
            }
            
            /**
             * Copies every field, including executions and extremes, and copies the SLA array so
             * the two sequences do not share it.
             */
            public Sequence createCopy() {
                WebSequence result = new WebSequence();
                result.parentFullColor = parentFullColor;
                result.sequence = sequence;
                result.seqDuration = seqDuration;
                result.seqUpdatedDuration = seqUpdatedDuration;
                result.seqLongestDuration = seqLongestDuration;
                result.seqShortestDuration = seqShortestDuration;
                result.seqNetworkTime = seqNetworkTime;
                result.seqWebErrors = seqWebErrors;
                result.seqNotRespondingExecutions = seqNotRespondingExecutions;
                result.seqCachedExecutions = seqCachedExecutions;
                result.seqSla = new int[SLAS];
                result.seqExecutions = seqExecutions;
                for (int i = 0; i < seqSla.length; i++) {
                    result.seqSla[i] = seqSla[i];
                }
                result.seqPageSize = seqPageSize;
                return result;
            }

            protected void merge(Sequence aSequence) {
                super.merge(aSequence);
                WebSequence webSequence = (WebSequence)aSequence;
                seqNetworkTime += webSequence.seqNetworkTime;
                seqWebErrors += webSequence.seqWebErrors;
                seqNotRespondingExecutions += webSequence.seqNotRespondingExecutions; 
                seqCachedExecutions += webSequence.seqCachedExecutions;
                seqPageSize += webSequence.seqPageSize;
                seqSla[0] += webSequence.seqSla[0];
                seqSla[1] += webSequence.seqSla[1];
                seqSla[2] += webSequence.seqSla[2];
                seqSla[3] += webSequence.seqSla[3];
            }
            
            /**
             * Adds the web counts after the base fields, with the four SLA buckets joined by '^'.
             */
            public String toString() {                
                StringBuffer builder = new StringBuffer();
                builder.append(super.toString()).append(',');
                builder.append(CollectorUtils.toString(seqNetworkTime)).append(',');
                builder.append(seqWebErrors).append(',');
                builder.append(seqNotRespondingExecutions).append(',');
                builder.append(seqCachedExecutions).append(',');
                builder.append(seqSla[0]).append('^');
                builder.append(seqSla[1]).append('^');
                builder.append(seqSla[2]).append('^');
                builder.append(seqSla[3]).append(',');
                builder.append(seqPageSize);
                
                return builder.toString();
            }
        }
    }
    
    /**
     * A node in the per-environment record tree. IS_ROOT and IS_ACTIVE let calls read as flags:
     * getRecords(IS_ROOT, !IS_ACTIVE) means complete roots.
     */
    private interface Wrapper {
        static final boolean IS_ROOT = true;
        static final boolean IS_ACTIVE = true;
        
        ActivityRecord addActivityRecord(ActivityRecord anActivityRecord) throws PssInternalException;

        List getRecords(boolean isRoot, boolean isActive);

        Collection getChildren();

        int size(boolean isRoot, boolean isActive);
        
        int size();
        
        boolean hasRoot();

        int aggregate(Aggregator anAggregator) throws PssInternalException;
        
        ActivityRecord getWrapped();
        
        boolean retainInTopn();
        
        void addRecordCounters(ActivityRecord anActivityRecord);
        
        void removeRecordCounters(ActivityRecord anActivityRecord);
    }
    
    /**
     * Shared tree logic. wrapped accumulates copies of the root records that pass through this
     * node, and childWrappers is a TreeMap, so children are visited in key order everywhere.
     */
    private abstract class BaseWrapper implements Wrapper, Comparable {
        ActivityRecord wrapped;
        BaseWrapper parent;
        Map childWrappers = new TreeMap();

        /**
         * Merges root records into wrapped, copying the first one so the caller's record is never
         * aliased. It then routes every record to a child, created lazily with a parent link,
         * under the subclass's key, and the leaf decides what is returned.
         */
        public ActivityRecord addActivityRecord(ActivityRecord anActivityRecord) throws PssInternalException {
            if (anActivityRecord.isRoot()) {
                if (wrapped == null) {
                    wrapped = anActivityRecord.createCopy();
                } else {
                    wrapped.merge(anActivityRecord);
                }
            }

            String key = getChildKey(anActivityRecord);
            BaseWrapper childWrapper = (BaseWrapper)childWrappers.get(key);
            
            if (childWrapper == null) {
                childWrapper = createChildWrapper();
                childWrapper.parent = this;
                childWrappers.put(key, childWrapper);
            }

            return childWrapper.addActivityRecord(anActivityRecord);
        }
        
        /**
         * Returns a new combined list in child-key order; only the leaf returns its stored list.
         */
        public List getRecords(boolean isRoot, boolean isActive) {            
            List result = new ArrayList();
            for (Iterator iterator = childWrappers.values().iterator(); iterator.hasNext();) {
                Wrapper next = (Wrapper)iterator.next();
                List records = next.getRecords(isRoot, isActive);

                if (records != null) {
                    result.addAll(records);
                }
            }

            return result;
        }
        
        public Collection getChildren() {
            return childWrappers.values();
        }
        
        public ActivityRecord getWrapped() {
            return wrapped;
        }
        
        /**
         * A page is protected only when it has a root and that root's record asks to be kept.
         */
        public boolean retainInTopn() {
            return hasRoot() && wrapped.retainInTopn();
        }
        
        public int size(boolean isRoot, boolean isActive) {
            int result = 0;

            for (Iterator iterator = childWrappers.values().iterator(); iterator.hasNext();) {
                Wrapper next = (Wrapper)iterator.next();
                result += next.size(isRoot, isActive);
            }

            return result;
        }

        /**
         * Counts only complete root records, which is the quantity the top-N budget measures.
         */
        public int size() {
            int result = 0;

            for (Iterator iterator = childWrappers.values().iterator(); iterator.hasNext();) {
                Wrapper next = (Wrapper) iterator.next();
                result += next.size();
            }
            
            return result;
        }
        
        public boolean hasRoot() {
            return wrapped != null;
        }
        
        /**
         * Depth-first: true if this node or any node below it meets the type's threshold.
         */
        boolean shouldAggregate(int aType, int aThreshold) {
            if (checkAggregationType(aType, aThreshold)) {
                return true;
            }
            for (Iterator iterator = childWrappers.values().iterator(); iterator.hasNext();) {
                BaseWrapper child = (BaseWrapper)iterator.next();
                if (child.shouldAggregate(aType, aThreshold)) {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * Skips a subtree with 0 merged when nothing in it qualifies.
         */
        public int aggregate(Aggregator anAggregator) throws PssInternalException {
            if (!shouldAggregate(anAggregator.getType(), anAggregator.getThreshold())) {
                return 0;
            }
            return doAggregate(anAggregator);
        }
        
        /**
         * Applies the aggregator to this node's wrapped record once and recurses into each child.
         * A child whose key changes because its wrapped record was rewritten is taken out and
         * re-inserted under the new key. Colliding children are merged, and the number of records
         * merged away is returned.
         */
        int doAggregate(Aggregator anAggregator) throws PssInternalException {            
            int result = 0;
            boolean wrapperChanged = false;
            Map changedChildren = new HashMap();
            
            for (Iterator iterator = childWrappers.values().iterator(); iterator.hasNext();) {
                BaseWrapper oldChild = (BaseWrapper)iterator.next();                
                // The key is taken before recursion so a change made by the aggregator can be
                // detected afterwards.
                String oldKey = oldChild.wrapped == null ? null : getChildKey(oldChild.wrapped);
                
                if (!wrapperChanged && wrapped != null) {
                    anAggregator.changeRecord(wrapped);
                    wrapperChanged = true;
                }
                
                result += oldChild.doAggregate(anAggregator);
                String childKey = oldChild.wrapped == null ? null : getChildKey(oldChild.wrapped);
                if (childKey == null && oldKey != null || childKey != null && !childKey.equals(oldKey)) {                    
                    // The values iterator of the TreeMap supports remove, which takes the child
                    // out while the loop is running.
                    iterator.remove();
                    BaseWrapper newChild = (BaseWrapper)changedChildren.get(childKey);
                    if (newChild == null) {
                        changedChildren.put(childKey, oldChild);
                    }
                    else {
                        result += newChild.merge(oldChild);
                    }
                }
            }
            
            // Re-inserts the re-keyed children; a child that lands on an untouched sibling's key
            // is merged into it.
            for (Iterator iterator = changedChildren.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry)iterator.next();
                BaseWrapper existing = (BaseWrapper)childWrappers.get(entry.getKey());
                if (existing == null) {
                    childWrappers.put(entry.getKey(), entry.getValue());
                } else {
                    result += existing.merge((BaseWrapper)entry.getValue());
                }
            }
            return result;
        }
        
        abstract String getChildKey(ActivityRecord anActivityRecord) throws PssInternalException;

        abstract BaseWrapper createChildWrapper();
        
        /**
         * Merges the other wrapper's children into matching children of this one, creating them as
         * needed. Inside the same loop, it folds the other wrapper's wrapped record into this
         * one's, adopting it outright when this one has none.
         */
        int merge(BaseWrapper aWrapper) throws PssInternalException {
            int result = 0;
            for (Iterator iterator = aWrapper.childWrappers.values().iterator(); iterator.hasNext();) {
                BaseWrapper otherChild = (BaseWrapper)iterator.next();
                String otherChildKey = otherChild.wrapped == null ? null : getChildKey(otherChild.wrapped);
                BaseWrapper child = (BaseWrapper)childWrappers.get(otherChildKey);
                if (child == null) {
                    child = createChildWrapper();
                    child.parent = this;
                    childWrappers.put(otherChildKey, child);
                }
                result += child.merge(otherChild);
                if (wrapped == null) {
                    wrapped = aWrapper.wrapped;
                }
                else {
                    wrapped.merge(aWrapper.wrapped);
                }
            }
            
            return result;
        }

        abstract boolean checkAggregationType(int aType, int aThreshold);

        /**
         * Orders pages by their root's top-N grade, lowest first; this is valid only for wrappers
         * that have a root, which getPageWrappersWithRoots makes sure of.
         */
        public int compareTo(Object o) {
            double grade1 = this.wrapped.getTopnGrade();
            double grade2 = ((BaseWrapper)o).wrapped.getTopnGrade();            
            return grade1 < grade2 ? -1 : grade1 > grade2 ? 1 : 0;
        }
        
        public String toString() {
            return wrapped == null ? "Empty wrapper" : wrapped.toString(); 
        }
    }
    
    /**
     * Top level under each environment id; its children are pages keyed by the root color URL
     * taken from fullColor, and it is never an aggregation target itself.
     */
    private class EnvironmentWrapper extends BaseWrapper {
        String getChildKey(ActivityRecord anActivityRecord) throws PssInternalException {
            return CollectorUtils.extractRootColorUrl(anActivityRecord.fullColor);
        }
        
        BaseWrapper createChildWrapper() {
            return new PageWrapper();
        }

        boolean checkAggregationType(int aType, int aThreshold) {
            return false;
        }
        
        /**
         * Empty because the environment level keeps no distinct-value counts; the leaf's parent
         * walk ends here.
         */
        public void addRecordCounters(ActivityRecord anActivityRecord) {            
        }
        
        public void removeRecordCounters(ActivityRecord anActivityRecord) {            
        }
    }
    
    /**
     * Counts distinct new current colors and titles of the root records below it, which decide
     * whether POST_PARAMETERS or TITLE aggregation applies; for example, 6 distinct values against
     * a threshold of 5 qualify.
     */
    private class PageWrapper extends BaseWrapper {
        private Set postParameters = new HashSet();
        private Set titles = new HashSet();

        boolean checkAggregationType(int aType, int aThreshold) {
            return (aType == Aggregator.POST_PARAMETERS || aType == Aggregator.TITLE) && getNumberOfChildren(aType) > aThreshold;
        }
        
        public void addRecordCounters(ActivityRecord anActivityRecord) {
            postParameters.add(anActivityRecord.getNewCurrentColor());
            titles.add(anActivityRecord.getTitleText());
        }
        
        public void removeRecordCounters(ActivityRecord anActivityRecord) {
            postParameters.remove(anActivityRecord.getNewCurrentColor());
            titles.remove(anActivityRecord.getTitleText());
        }

        /**
         * String concatenation, so a null title or color becomes "null" in the key.
         */
        String getChildKey(ActivityRecord anActivityRecord) {
            return anActivityRecord.getTitleText() + anActivityRecord.getNewCurrentColor();
        }

        BaseWrapper createChildWrapper() {
            return new TransactionWrapper();
        }

        private int getNumberOfChildren(int aType) {
            return aType == Aggregator.POST_PARAMETERS ? postParameters.size() : (aType == Aggregator.TITLE) ? titles.size() : 0;
        }
    }

    /**
     * Counts distinct browsers, platforms, users and locations of the root records below it;
     * children are keyed by those four values joined together.
     */
    private class TransactionWrapper extends BaseWrapper {
        private Set browsers = new HashSet();
        private Set platforms = new HashSet();
        private Set users = new HashSet();
        private Set locations = new HashSet();

        boolean checkAggregationType(int aType, int aThreshold) {
            return (aType == Aggregator.BROWSER || aType ==  Aggregator.PLATFORM ||  aType == Aggregator.USER_LOCATION) && getNumberOfChildren(aType) > aThreshold;
        }
        
        public void addRecordCounters(ActivityRecord anActivityRecord) {
            browsers.add(anActivityRecord.getBrowserText());
            platforms.add(anActivityRecord.getPlatformText());
            users.add(anActivityRecord.getAppUserText());
            locations.add(anActivityRecord.getLocationIdentifierText());
        }
        
        public void removeRecordCounters(ActivityRecord anActivityRecord) {
            browsers.remove(anActivityRecord.getNewCurrentColor());
            platforms.remove(anActivityRecord.getTitleText());
            users.remove(anActivityRecord.getNewCurrentColor());
            locations.remove(anActivityRecord.getTitleText());
        }

        String getChildKey(ActivityRecord anActivityRecord) {
            return anActivityRecord.getBrowserText() + anActivityRecord.getPlatformText() + anActivityRecord.getAppUserText() + anActivityRecord.getLocationIdentifierText();
        }
        
        BaseWrapper createChildWrapper() {
            return new IdentifiersWrapper();
        }
        
        private int getNumberOfChildren(int aType) {            
            // USER_LOCATION uses the larger of the two counts; 3 users and 7 locations against a
            // threshold of 5 qualify.
            return aType == Aggregator.BROWSER ? browsers.size() : (aType == Aggregator.PLATFORM) ? platforms.size() : (aType == Aggregator.USER_LOCATION) ? Math.max(users.size(), locations.size()) : 0;
        }
    }
    
    /**
     * Leaf of the tree. It keeps records in four lists keyed by root and active flags, merges
     * equal records, and accumulates all of them, roots and nodes alike, into wrapped.
     */
    private class IdentifiersWrapper extends BaseWrapper {
        private Map activityRecordLists;

        public IdentifiersWrapper() {
            activityRecordLists = new HashMap();
        }
        
        public ActivityRecord addActivityRecord(ActivityRecord anActivityRecord) {            
            // Short DB records get a fixed shared current color before keying, so they all compare
            // equal and merge into one record.
            if (anActivityRecord.technology.equals("DB") && anActivityRecord.duration < dbExitPointDurationThreshold) {                                
                anActivityRecord.setColors(anActivityRecord.incomingColor, "~////I3OTHER");
            }
            
            String key = getChildKey(anActivityRecord);
            
            if (!activityRecordLists.containsKey(key)) {
                activityRecordLists.put(key, new ArrayList());
            }
            
            List activityRecords = (List)activityRecordLists.get(key);
            ActivityRecord result;

            // An equal record is merged into the stored one, which is returned; otherwise the
            // caller's object itself is stored.
            if (activityRecords.contains(anActivityRecord)) {
                int index = activityRecords.indexOf(anActivityRecord);
                ActivityRecord record = (ActivityRecord)activityRecords.get(index);
                record.merge(anActivityRecord);
                result = record;
            } else {                
                activityRecords.add(anActivityRecord);
                result = anActivityRecord;
            }

            if (wrapped == null) {
                wrapped = anActivityRecord.createCopy();
            } else {
                wrapped.merge(anActivityRecord);
            }

            // Only roots update the distinct-value counts of the ancestors.
            if (anActivityRecord.isRoot()) {
                addRecordCounters(anActivityRecord);
            }

            return result;
        }
        
        /**
         * Returns the live stored list, so callers that sort or replace its contents change what
         * gets written; a missing list gives a fresh empty one.
         */
        public List getRecords(boolean isRoot, boolean isActive) {
            Object result = activityRecordLists.get(getKey(isRoot, isActive)); 
            return result == null ? new ArrayList() : (List)result;
        }
        
        public int size(boolean isRoot, boolean isActive) {            
            List list = (List)activityRecordLists.get(getKey(isRoot, isActive));
            return list == null ? 0 : list.size();
        }

        public int size() {
            int result = 0;
            List list = (List)activityRecordLists.get(getKey(IS_ROOT, !IS_ACTIVE));
            result += list == null ? 0 : list.size();
            return result;
        }
        
        /**
         * Every leaf qualifies for TOP_M, whatever the threshold.
         */
        boolean checkAggregationType(int aType, int aThreshold) {
            return aType == Aggregator.TOP_M;
        }

        /**
         * Rewrites the accumulated record, then hands this leaf to the aggregator, which edits its
         * lists in place.
         */
        public int doAggregate(Aggregator anAggregator) {
            anAggregator.changeRecord(wrapped);
            return anAggregator.aggregate(this);
        }

        /**
         * Re-adds the other leaf's records, all four lists, through addActivityRecord, and returns
         * how many were already present and were merged instead of added.
         */
        int merge(BaseWrapper aWrapper) {
            IdentifiersWrapper recordsWrapper = (IdentifiersWrapper)aWrapper;            
            int result = 0;            
            String key = getKey(IS_ROOT, IS_ACTIVE);
            
            if (recordsWrapper.activityRecordLists.containsKey(key)) {
                result += mergeList((List)recordsWrapper.activityRecordLists.get(key));
            }
            key = getKey(IS_ROOT, !IS_ACTIVE);
            
            if (recordsWrapper.activityRecordLists.containsKey(key)) {
                result += mergeList((List)recordsWrapper.activityRecordLists.get(key));
            }
            
            key = getKey(!IS_ROOT, IS_ACTIVE);
            if (recordsWrapper.activityRecordLists.containsKey(key)) {
                result += mergeList((List)recordsWrapper.activityRecordLists.get(key));
            }
            key = getKey(!IS_ROOT, !IS_ACTIVE);
            
            if (recordsWrapper.activityRecordLists.containsKey(key)) {
                result += mergeList((List)recordsWrapper.activityRecordLists.get(key));
            }
            return result;
        }

        private boolean containsRecord(ActivityRecord anActivityRecord) {
            String key = getChildKey(anActivityRecord);          
            
            if (!activityRecordLists.containsKey(key)) {
                return false;
      } 

            List activityRecords = (List)activityRecordLists.get(key);
            return activityRecords.contains(anActivityRecord);
        }
        
    /**
     * The count is taken before adding, since after addActivityRecord the record is always
     * present.
     */
    private int mergeList(List aListOfRecords) {            
      int result = 0;  
      
            for (Iterator iterator = aListOfRecords.iterator(); iterator.hasNext();) {
                ActivityRecord record = (ActivityRecord)iterator.next();
                
                if (containsRecord(record)) {
                    result++;
                }                
                
                addActivityRecord(record);
      }
            
      return result;
    }
        
        String getChildKey(ActivityRecord anActivityRecord) {
            return getKey(anActivityRecord.isRoot(), anActivityRecord.isActive());
        }
        
        /**
         * For example, a complete root gives "truefalse" and an active node gives "falsetrue".
         */
        private String getKey(boolean isRoot, boolean isActive) {
            return Boolean.toString(isRoot) + Boolean.toString(isActive);
        }

        /**
         * A leaf has no children; doAggregate and merge are overridden here, so this is not
         * reached on those paths.
         */
        BaseWrapper createChildWrapper() {
            return null;
        }

        /**
         * Walks up through transaction, page and environment so each ancestor records the values.
         */
        public void addRecordCounters(ActivityRecord anActivityRecord) {
            for (BaseWrapper w = parent; w != null; w = w.parent) {
                w.addRecordCounters(anActivityRecord);
            }
        }

        public void removeRecordCounters(ActivityRecord anActivityRecord) {
            for (BaseWrapper w = parent; w != null; w = w.parent) {
                w.removeRecordCounters(anActivityRecord);
            }
        }
    }
    
    /**
     * An aggregation strategy. The type and threshold decide which wrappers qualify, changeRecord
     * rewrites a field to a shared "multiple" value so records become equal, and aggregate applies
     * this to a leaf's lists.
     */
    private static abstract class Aggregator {        
        static final int POST_PARAMETERS = 0;
        static final int TITLE = 1;
        static final int BROWSER = 2;
        static final int PLATFORM = 3;
        static final int USER_LOCATION = 4;
        static final int TOP_M = 5;        
        private static final String AGGREGATED_BROWSER_TEXT = "Multiple browsers";
        private static final String AGGREGATED_PLATFORM_TEXT = "Multiple platforms";
        private static final String AGGREGATED_USER_TEXT = "Multiple users";
        private static final String AGGREGATED_LOCATION_TEXT = "Multiple locations";
        
        public abstract int aggregate(Wrapper aWrapper);

        /**
         * Rewrites every record in the list, updating the ancestors' counts around the change,
         * then merges records that have become equal. It replaces the list's contents in place and
         * returns how many were merged away; three roots that differ only by browser become one
         * and return 2.
         */
        int aggregate(Wrapper aWrapper, List aListOfRecords) {
            List newList = new ArrayList();
        
            for (Iterator iterator = aListOfRecords.iterator(); iterator.hasNext();) {
                ActivityRecord next = (ActivityRecord)iterator.next();
                aWrapper.removeRecordCounters(next);
                changeRecord(next);
                aWrapper.addRecordCounters(next);
                
                if (newList.contains(next)) {
                    ActivityRecord record = (ActivityRecord)newList.get(newList.indexOf(next));
                    record.merge(next);
                } else {
                    newList.add(next);
                }
            }
            
            int result = aListOfRecords.size() - newList.size();
            aListOfRecords.clear();
            aListOfRecords.addAll(newList);
            return result;
        }

        abstract void changeRecord(ActivityRecord anActivityRecord);

        abstract int getThreshold();

        abstract int getType();

        /**
         * Clears the new current color on complete roots and complete nodes; only the roots count
         * toward the result, because the top-N budget counts only roots, and active records are
         * left alone.
         */
        static final Aggregator POST_PARAMETERS_AGGREGATOR = new Aggregator() {
            public int aggregate(Wrapper aWrapper) {
                int result = 0;
                List completeRoots = aWrapper.getRecords(Wrapper.IS_ROOT, !Wrapper.IS_ACTIVE);
                
                if (completeRoots != null) {                    
                    result += aggregate(aWrapper, completeRoots);
                    aggregate(aWrapper, aWrapper.getRecords(!Wrapper.IS_ROOT, !Wrapper.IS_ACTIVE));
                }
                
                return result;
            }

            public void changeRecord(ActivityRecord anActivityRecord) {
                anActivityRecord.setNewCurrentColor(null);
            }            

            int getThreshold() {
                return topPostParameters;
            }

            public int getType() {
                return POST_PARAMETERS;
            }
        };
        
        /**
         * Sets each complete root's title to its "Multiple title for <url>" text; nodes and active
         * records keep their titles.
         */
        static final Aggregator TITLE_AGGREGATOR = new Aggregator() {
            public int aggregate(Wrapper aWrapper) {
                int result = 0;
                List completeRoots = aWrapper.getRecords(Wrapper.IS_ROOT, !Wrapper.IS_ACTIVE);
                
                if (completeRoots != null) {
                    result += aggregate(aWrapper, completeRoots);
                }
                
                return result;
            }

            void changeRecord(ActivityRecord anActivityRecord) {
                anActivityRecord.setPageTitle(anActivityRecord.getMultipleTitleText());
            }

            int getThreshold() {
                return topTitles;
            }

            int getType() {
                return TITLE;
            }
        };
        
        /**
         * Changes complete roots and complete nodes; only merged roots count toward the result.
         */
        static final Aggregator BROWSER_AGGREGATOR = new Aggregator() {
            public int aggregate(Wrapper aWrapper) {
                int result = 0;
                List completeRoots = aWrapper.getRecords(Wrapper.IS_ROOT, !Wrapper.IS_ACTIVE);
                
                if (completeRoots != null) {                    
                    result += aggregate(aWrapper, completeRoots);
                    aggregate(aWrapper, aWrapper.getRecords(!Wrapper.IS_ROOT, !Wrapper.IS_ACTIVE));
                }
                
                return result;
            }

            void changeRecord(ActivityRecord anActivityRecord) {                                
                anActivityRecord.setBrowserTypeIdentifierText(AGGREGATED_BROWSER_TEXT);
            }

            int getThreshold() {                
                return topIdentifiers;
            }

            int getType() {
                return BROWSER;
            }
        };
        
        /**
         * Changes only complete roots.
         */
        static final Aggregator PLATFORM_AGGREGATOR = new Aggregator() {
            public int aggregate(Wrapper aWrapper) {
                int result = 0;
                List completeRoots = aWrapper.getRecords(Wrapper.IS_ROOT, !Wrapper.IS_ACTIVE);
                
                if (completeRoots != null) {
                    result += aggregate(aWrapper, completeRoots);
                }

                return result;
            }

            void changeRecord(ActivityRecord anActivityRecord) {
                anActivityRecord.setPlatformIdentifierText(AGGREGATED_PLATFORM_TEXT);
            }

            int getThreshold() {
                return topIdentifiers;
            }

            int getType() {
                return PLATFORM;
            }
        };
        
        /**
         * Changes complete roots and complete nodes; only merged roots count toward the result.
         */
        static final Aggregator USER_LOCATION_AGGREGATOR = new Aggregator() {
            public int aggregate(Wrapper aWrapper) {
        int result = 0;
                List completeRoots = aWrapper.getRecords(Wrapper.IS_ROOT, !Wrapper.IS_ACTIVE);
                
                if (completeRoots != null) {                    
        result += aggregate(aWrapper, completeRoots);              
                    aggregate(aWrapper, aWrapper.getRecords(!Wrapper.IS_ROOT, !Wrapper.IS_ACTIVE));                    
      }    
                
                return result;
      }
            
            // Besides setting fixed user and location values, this strips the identifiers from
            // both colors, which changes fullColor so that records differing only in those
            // identifiers merge.
            public void changeRecord(ActivityRecord anActivityRecord) {
                anActivityRecord.setUserIdentifierText(AGGREGATED_USER_TEXT);      
                anActivityRecord.setLocationIdentifierBase64(CollectorUtils.convertToBase64(AGGREGATED_LOCATION_TEXT));
                anActivityRecord.setLocationIdentifierText(AGGREGATED_LOCATION_TEXT);
                
                anActivityRecord.setColors(CollectorUtils.removeIdentifiersFromColor(anActivityRecord.incomingColor), 
                                           CollectorUtils.removeIdentifiersFromColor(anActivityRecord.currentColor));
    }
            
            int getThreshold() {        
                return topIdentifiers;
            }
            
            public int getType() {
                return USER_LOCATION;
            }            
        };
        
        /**
         * Keeps at most topM non-root records in each of a leaf's complete and active lists,
         * folding the surplus into one "Additional invocation" record. getFilteredList supplies
         * the collector list that receives the names of the removed records.
         */
        static abstract class TopmAggregator extends Aggregator {
            public int aggregate(Wrapper aWrapper) {
                int result = 0;                                                
                List completeNodes = aWrapper.getRecords(!Wrapper.IS_ROOT, !Wrapper.IS_ACTIVE);
                    
                if (completeNodes != null && completeNodes.size() > topM) {
                    result += aggregate(completeNodes);
                }
                                
                List activeNodes = aWrapper.getRecords(!Wrapper.IS_ROOT, Wrapper.IS_ACTIVE);
                    
                if (activeNodes != null && activeNodes.size() > topM) {
                    result += aggregate(activeNodes);
                }
                    
                return result;
            }
            
            /**
             * After sorting, the first size minus topM entries are candidates for removal.
             * Protected ones stay, so the list can remain above topM. For example, 14 nodes with
             * topM 10 and one protected remove 3, add 1 aggregate, and return 2.
             */
            int aggregate(List aListOfRecords) {                
                int result = 0;
                ActivityRecord aggregated = null;
                Collections.sort(aListOfRecords, CollectorUtils.TOPN_GRADE_COMPARATOR);
                List toRemove = new ArrayList(aListOfRecords.subList(0, aListOfRecords.size() - topM));
                List filteredNodes = getFilteredList();
                
                for (Iterator iterator = toRemove.iterator(); iterator.hasNext();) {
                    ActivityRecord next = (ActivityRecord)iterator.next();
                
                    if (!next.retainInTopn()) {
                        aListOfRecords.remove(next);
                        filteredNodes.add(next.fullColor + (next.writeDebug() ? next.getDebugText() : ""));
                        result++;
                                    
                        if (aggregated == null) {
                            aggregated = next.createCopy();
                        } else {
                            aggregated.merge(next);
                        }
                    }
                }
                            
                if (aggregated != null) {
                    // Copies the identifier section of the incoming color, from the first '|'
                    // through the next one, both pipes included, or nothing when there is no '|'.
                    int index = aggregated.incomingColor.indexOf('|');                    
                    String identifiers = index > -1 ? aggregated.incomingColor.substring(index, aggregated.incomingColor.indexOf('|', index + 1) + 1) : "";
                    // Keeps the current color up to and including its first ':', or nothing when
                    // there is none, then adds the Base64 form of the fixed hash that is also
                    // stored as urlHash, then the identifiers.
                    aggregated.currentColor = aggregated.currentColor.substring(0, aggregated.currentColor.indexOf(':') + 1) + CollectorUtils.convertToBase64(1551784457L) + identifiers;
                    aggregated.urlText = "Additional invocation";
                    aggregated.urlHash = 1551784457L;
                    aListOfRecords.add(aggregated);
                    // Subtracts one because the added aggregate record takes one of the removed
                    // records' places.
                    result--;
                }
                    
                return result;
            }
            
            abstract List getFilteredList();
            
            /**
             * Does nothing, because TOP_M works only by trimming lists, not by rewriting fields.
             */
            void changeRecord(ActivityRecord anActivityRecord) {
            }
            
            int getThreshold() {
                return topM;
            }
            
            int getType() {
                return TOP_M;
            }
        }
    }        
}
