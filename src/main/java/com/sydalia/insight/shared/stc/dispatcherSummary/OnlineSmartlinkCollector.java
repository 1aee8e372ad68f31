/*
 * Turns serialized web activity records for one time slice into activity records for the base
 * collector, and can also write each raw record as a comma-separated line to a companion ".dsa"
 * file. finish(byte[], ...) starts the slice, splits the byte array into length-prefixed records,
 * hands each to addRecord and then calls the no-argument finish(). addRecord strips sequence ids
 * from colors, turns absolute times into offsets within the slice, picks a grouping rule from the
 * lists set by setGroupingRules, and passes the result to addActivity. Thresholds and weights are
 * static, shared by all instances, and refreshed from the registry through Updater.
 */
package com.sydalia.insight.shared.stc.dispatcherSummary;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.shared.stc.AbstractSmartlinkCollector;
import com.sydalia.insight.shared.stc.CollectorUtils;
import com.sydalia.insight.shared.stc.GroupingCalculator;
import com.sydalia.insight.shared.stc.GroupingRule;
import com.sydalia.insight.shared.stc.SmartLinkTopNNormalizationInterface;
import com.sydalia.insight.shared.stc.SmartlinkCollectors;
import com.sydalia.insight.shared.stc.SmartlinkLoggerInterface;
import com.sydalia.insight.shared.stc.SmartlinkSummaryWebRecord;
import com.sydalia.insight.shared.stc.StcNormalizationManager;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class OnlineSmartlinkCollector extends BaseAbstractSmartlinkCollector {

    /**
     * Defaults used until the registry supplies a value; because these are static, a registry
     * change affects every instance at once, and the Updater thread may change them every 15
     * minutes.
     */
    static int topN = 100;
    static int executionsVsAvgTimeWeight = 2;
    static int slaWeight = 2;
    static boolean enableWebRehash = true;

    private static SmartlinkLoggerInterface logger = SmartlinkCollectors.getLogger();

    /**
     * Holds -1 until setGroupingRules runs, after which it holds the GroupingCalculator page,
     * title or none code; the two rule lists start empty and are filled by the same method.
     */
    private int wcGroupingType;
    private List wcRules;
    private List wsRules;

    /**
     * Registers one registry entry per tunable static and then reads them all once, so the
     * defaults above are replaced when the class loads; an entry missing from the registry leaves
     * its default in place.
     */
    static
    {
        // read from registry
        RegistryValue v = new RegistryValue()
        {
            public String getName()
            {
                return "web-topn-threshold";
            }

            public void setValue(String aValue)
            {
                topN = Integer.parseInt(aValue);
            }
        };
        Updater.add(v);

        v = new RegistryValue()
        {
            public String getName()
            {
                return "web-top-titles-threshold";
            }

            public void setValue(String aValue)
            {
                topTitles = Integer.parseInt(aValue);
            }
        };
        Updater.add(v);

        v = new RegistryValue()
        {
            public String getName()
            {
                return "web-top-pp-threshold";
            }

            public void setValue(String aValue)
            {
                topPostParameters = Integer.parseInt(aValue);
            }
        };
        Updater.add(v);

        v = new RegistryValue()
        {
            public String getName()
            {
                return "web-top-bpul-threshold";
            }

            public void setValue(String aValue)
            {
                topIdentifiers = Integer.parseInt(aValue);
            }
        };
        Updater.add(v);

        v = new RegistryValue()
        {
            public String getName()
            {
                return "web-topm-threshold";
            }

            public void setValue(String aValue)
            {
                topM = Integer.parseInt(aValue);
            }
        };
        Updater.add(v);

        v = new RegistryValue()
        {
            public String getName()
            {
                return "executions-vs-time-for-topn-grade";
            }

            public void setValue(String aValue)
            {
                executionsVsAvgTimeWeight = Integer.parseInt(aValue);
            }
        };
        Updater.add(v);

        v = new RegistryValue()
        {
            public String getName()
            {
                return "sla-weight-for-topn-grade";
            }

            public void setValue(String aValue)
            {
                slaWeight = Integer.parseInt(aValue);
            }
        };
        Updater.add(v);

        v = new RegistryValue()
        {
            public String getName()
            {
                return "sts-enable-web-rehash";
            }

            public void setValue(String aValue)
            {
                // Only a case-insensitive "true" turns rehashing on; null or any other text, such
                // as "yes" or "1", turns it off.
                enableWebRehash = (aValue != null && aValue.equalsIgnoreCase("true"));
            }
        };
        Updater.add(v);

        // Reads the registry now instead of waiting for the Updater thread's first 15-minute
        // cycle.
        Updater.update();
    }

    public OnlineSmartlinkCollector(String aTechnology, String anInstanceId,
            String aPath, SmartlinkLoggerInterface aLogger)
            throws PssInternalException {
        // The instance id arrives as text and must be a decimal integer, or Integer.parseInt
        // throws NumberFormatException before the base class is set up.
        super(aTechnology, Integer.parseInt(anInstanceId), aPath, aLogger);
        
        SmartLinkTopNNormalizationInterface normalization = new StcNormalizationManager(aLogger);
        setNormalizationInterface(normalization);

        this.wcGroupingType = -1;
        this.wcRules = new ArrayList();
        this.wsRules = new ArrayList();
    }

    public void initSlice(long aTimeslice, int aCss) {
        long start = System.currentTimeMillis();
        logger.logFiner("STARTING initSlice [timeslice = " + aTimeslice + "]");

        super.initSlice(aTimeslice, aCss);
        
        String fn = getFilename();
        // The companion file's name is the data file name with its last three characters replaced,
        // e.g. "slice.stc" becomes "slice.dsa"; a name shorter than three characters makes
        // substring throw.
        fn = fn.substring(0, fn.length() - 3) + "dsa";
        initDsaFile(fn);

        long elapsed = System.currentTimeMillis() - start;
        logger.logFiner("FINISHED initSlice [timeslice = " + aTimeslice + ", elapsed time = " + (elapsed / 1000F) + " seconds]");
    }

    
    public boolean finish(byte[] aDataArray, String aJrVersion, String aTechnology, int anInstanceId, long aTimeslice, int aCss)
    {
        long start = System.currentTimeMillis();
        logger.logFine("STARTING reading data [instance=" + anInstanceId + ", timeslice=" + aTimeslice + "]");

        // The slice value is divided by 1000 before the slice is started, e.g. 90000 becomes 90,
        // while the log lines and toSTCString still get the undivided value.
        long timeslice = aTimeslice / 1000;
            
        initSlice(aTechnology, anInstanceId, timeslice, aCss);

        setJrVersion(aJrVersion);    
            
        try
        {
            byte [] array = aDataArray;
            byte [] intarray = new byte [4];
            
            int count = 0;
            
            // Each record is a four-byte length followed by that many bytes of a serialized
            // SmartlinkSummaryWebRecord, e.g. a length of 120 advances count by 4 and then by 120.
            // A length that runs past the end of the array makes arraycopy throw, which ends
            // parsing at that record.
            while (count < array.length)
            {
                System.arraycopy(array, count, intarray, 0, 4);            
                count += 4;
                
                // get the size of the incoming record
                int size = E2EUtils.byteArrayToInt(intarray);
            
                byte[] chunk = new byte[size];
                System.arraycopy(array, count, chunk, 0, size);
                count += size;
                
                // A chunk holding any other type fails this cast with ClassCastException, which
                // also ends parsing.
                SmartlinkSummaryWebRecord rec = (SmartlinkSummaryWebRecord)E2EUtils.byteArrayToObject(chunk);                
                logger.logFiner("Adding record to SMT obj. " + rec.toSTCString(aTimeslice));
                addRecord(rec); 
            }
        }
        catch (Exception e)
        {
            // Logs the whole raw array decoded as text; whatever the failure, the remaining
            // records are not read, records already added stay, and finish() below still runs.
            logger.logSevere("3010540", "Error occurred while parsing detailed data", new String[] {new String(aDataArray)}, e);
        }
        
        long elapsed = System.currentTimeMillis() - start;
        logger.logFine("FINISHED reading data [instance=" + anInstanceId + ", timeslice=" + aTimeslice + ", elapsed time=" + (elapsed / 1000F) + " seconds]");

        // The slice result comes from the no-argument finish(), after all parsed records have been
        // added.
        return finish();
    }

    /**
     * Converts one record into a WebActivityRecord and adds it to the slice; a record whose
     * current color yields no sequence id is logged and dropped before anything is added.
     */
    public void addRecord(SmartlinkSummaryWebRecord aRecord) throws PssInternalException
    {
        String incomingColor = aRecord.getIncomingColoring();    
        String currentColor   = aRecord.getCurrentActivityAddition();

        // Root status is judged from the incoming color before any sequence is removed from it.
        boolean isRoot = CollectorUtils.isRoot(incomingColor);
        
        String seq = CollectorUtils.getSequenceFromColor(currentColor);            
        if (seq == null || seq.equals(""))
        {
            logger.logSevere("6552007", "Record with no sequence id will be deleted", new String[] {incomingColor + currentColor, aRecord.getUrlText()});
            return;
        }
    
        // remove sequence if needed
        if (!isRoot) incomingColor = CollectorUtils.removeSequenceFromColor(incomingColor);
        // A root's incoming color keeps its sequence while a non-root's loses it; the current
        // color always loses its sequence, which was already saved in seq for addSequence.
        currentColor = CollectorUtils.removeSequenceFromColor(currentColor);
    
        boolean calculateDurationBySmt = aRecord.shouldCalculateDurationBySMT();
        boolean isActive               = aRecord.isActive(); 
        
        AbstractSmartlinkCollector.WebActivityRecord act = new AbstractSmartlinkCollector.WebActivityRecord(incomingColor, currentColor, executionsVsAvgTimeWeight, slaWeight, calculateDurationBySmt);
        String tech = aRecord.getStcType();
        act.setTechnology(tech);
        
        String url = aRecord.getUrlText();
        act.setUrlText(url);
        
        act.setActive(isActive);
        act.setEnvironmentId(aRecord.getEnvironmentId());
    
        String newColor = null;
        String newUrl = null;
    
        // With rehashing on, a new color is kept when a new URL is present, or when its root hash
        // matches the current color's; if either hash comes back null the new color is also kept.
        // With rehashing off both new values stay null.
        if (enableWebRehash)
        {
            newColor = aRecord.getNewCurrentColor();
            if (!E2EUtils.isStrEmptyOrNull(newColor))
            {
                newColor = CollectorUtils.removeSequenceFromColor(newColor);
            }
    
            newUrl = aRecord.getNewUrlText();
            
            // no new url - drop the new color if its hash differs from the current one
            if (E2EUtils.isStrEmptyOrNull(newUrl) && !E2EUtils.isStrEmptyOrNull(newColor))
            {
                String newHash = CollectorUtils.getHashFromWCRootColor(newColor);
                String currHash = CollectorUtils.getHashFromWCRootColor(currentColor);
    
                if (newHash != null && currHash != null)
                {
                    if (!newHash.equals(currHash))
                    {
                        newColor = null;
                    }
                }
            }
        }
        
        act.setNewCurrentColor(newColor);
        act.setNewUrlText(newUrl);
            
        // Times become offsets from the slice start. With ts 1000, start 1010 and end 1025, start
        // is 10, end 25 and duration 15; an active record ends at getCss() instead, so with a css
        // of 60 its duration is 50. Negative spans are clamped to 0.
        long ts = getTimeslice();
        double start  = aRecord.getStartTimeSec() - ts;
        double origStart = aRecord.getOrigStartTimeSec() - ts;
        double end    = isActive ? getCss() : aRecord.getEndTimeSec() - ts;
        float  duration = (float)Math.max(end - start, 0.0);
            
        boolean isWS = tech.equals("WS");
        
        // Network time counts only when the technology is "WS"; web-client records get 0.
        float networketime = isWS ? (float)aRecord.getNetworkPeriodSec() : 0f;
        int   isError      = aRecord.isError() ? 1 : 0;
        int   isNR         = aRecord.isNRActivity() ? 1 : 0;            
        int   isCached     = aRecord.isCached()  ? 1 : 0;
        int   stcSla       = aRecord.getStcSla();
        long  contentlen   = (long)aRecord.getBytesTotal();
        
        // Longest and shortest durations both measure from the original start rather than the
        // start, so a record with origStart 5 and end 25 reports 20 for each even when its
        // duration is 15.
        float maxDuration    = (float)Math.max(end - origStart, 0.0);
        float shortDuration  = (float)Math.max(end - origStart, 0.0);
        float firstByteTime  = (float)aRecord.getFirstBytePeriodSec();
        float renderingTime  = (float)aRecord.getRenderingPeriodSec();
    
        // When the collector is to work out the duration, the record's SLA value is replaced by 3
        // and its timing details are zeroed; duration, network time and content length are still
        // used.
        if (calculateDurationBySmt)
        {
            stcSla = 3;
            maxDuration = 0.0f;
            shortDuration = 0.0f;
            firstByteTime = 0.0f;
            renderingTime = 0.0f;
        }
        
        act.addSequence(seq, duration, networketime, isError, isNR, isCached, stcSla, contentlen);
        act.addExecutions(1);
        act.setLongestDuration(maxDuration);
        act.setShortestDuration(shortDuration);
        act.addFirstByteTime(firstByteTime);
        // An active record has not finished rendering, so its rendering time is added as 0.
        act.addRenderingTime(isActive ? 0 : renderingTime);
        
        if (aRecord.isAbandoned())
            act.addAbandonedExecutions(1);
    
        act.setIsAjax(aRecord.isAjax());
        
        String title = aRecord.getTitle();
        act.setPageTitle(title);
        
        int fileType = aRecord.getFileTypeId();        
        act.setContentTypeId(fileType);
        
        String fileTypeText = aRecord.getFileType();
        act.setContentTypeText(fileTypeText);
        
        String pUserId = aRecord.getAppUserName();
        act.setUserIdentifierText(pUserId);
        
        long locationId = aRecord.getLocationId();
        // A location id of 0 is stored as an empty string instead of being encoded.
        act.setLocationIdentifierBase64((locationId == 0) ? "" : CollectorUtils.convertToBase64(locationId));
        
        String locationText = aRecord.getLocationText();
        act.setLocationIdentifierText(locationText);
        
        String browserId = aRecord.getUserAgent();
        act.setBrowserTypeIdentifierText(browserId);
        
        String platformId = aRecord.getUserPlatform();
        act.setPlatformIdentifierText(platformId);
        
        String methodId = aRecord.getHttpMethod();
        act.setMethodTypeIdentifierText(methodId);

        // set grouping
        String urlHash = Long.toString(act.getURLHash());
        String titleHash = Long.toString(act.getTitleHash());

        // Non-root activities always get NOT_AVAILABLE. A root "WS" activity is matched against
        // the URL rules, or gets NOT_AVAILABLE when there are none. A root web-client activity
        // gets NOT_AVAILABLE under the none type; under page grouping it is matched by URL and URL
        // hash, and under any other type by page title and title hash.
        boolean isPageGrouping = wcGroupingType == GroupingCalculator.GROUPING_TYPE_PAGE.intValue();
        
        // grouping rules apply to root activities only
        GroupingRule groupingRule = (isRoot) ? (isWS ? ((wsRules.isEmpty()) ? GroupingRule.NOT_AVAILABLE
                : GroupingCalculator.getGroupingRule(GroupingCalculator.GROUPING_TYPE_URL.intValue(), url,
                        urlHash, wsRules)) : (wcGroupingType == GroupingCalculator.GROUPING_TYPE_NONE.intValue() ? GroupingRule.NOT_AVAILABLE
                        : GroupingCalculator.getGroupingRule(wcGroupingType, (isPageGrouping ? url : title),
                                (isPageGrouping ? urlHash : titleHash), wcRules))) : GroupingRule.NOT_AVAILABLE;
                                
        act.setGroupingRule(groupingRule);

        this.addActivity(act, isActive, start, end, seq);
        
        // The raw record goes to the DSA file only when writing is switched on and a channel is
        // open.
        if (writeDsaFlag && channel != null)
        {
            // write record to the DSA file
            addToDsa(aRecord);
        }

    }

    /**
     * The same threshold applies to every instance; the instance id is not used.
     */
    protected int getTopN(int anInstanceId)
    {
        return topN;
    }    
    

    /**
     * Writes one comma-separated line of 30 raw record fields, each followed by a comma, so the
     * line ends with ",\n". Start and end are offsets from the slice start, colors are the
     * received values with sequences still present, and the column order is fixed, with platform
     * before user agent. A write failure is logged as a warning and only the file line is lost;
     * the activity was already added.
     */
    private void addToDsa(SmartlinkSummaryWebRecord aRecord)
    {
        StringBuffer b = new StringBuffer();
        
        b.append(CollectorUtils.toString(aRecord.getOrigStartTimeSec() - getTimeslice())).append(',');
        b.append(CollectorUtils.toString(aRecord.getEndTimeSec() - getTimeslice())).append(',');
        
        b.append(aRecord.getStcType()).append(',');
        b.append(aRecord.getIncomingColoring()).append(',');
        b.append(aRecord.getCurrentActivityAddition()).append(',');
        b.append(aRecord.getEnvironmentId()).append(',');
        b.append(aRecord.isActive()).append(',');
        b.append(aRecord.isError()).append(',');
        b.append(aRecord.isNRActivity()).append(',');
        b.append(aRecord.isCached()).append(',');
        b.append(aRecord.isAbandoned()).append(',');
        b.append(aRecord.isAjax()).append(',');
        b.append(aRecord.getStcSla()).append(',');
        b.append(aRecord.getNetworkPeriodSec()).append(',');
        b.append(aRecord.getBytesTotal()).append(',');
        b.append(aRecord.getFirstBytePeriodSec()).append(',');
        b.append(aRecord.getRenderingPeriodSec()).append(',');
        b.append(aRecord.getUrlText()).append(',');
        b.append(aRecord.getTitle()).append(',');
        b.append(aRecord.getFileTypeId()).append(',');
        b.append(aRecord.getFileType()).append(',');
        b.append(aRecord.getAppUserName()).append(',');
        b.append(aRecord.getLocationId()).append(',');
        b.append(aRecord.getLocationText()).append(',');
        b.append(aRecord.getUserPlatform()).append(',');
        b.append(aRecord.getUserAgent()).append(',');
        b.append(aRecord.getHttpMethod()).append(',');
        b.append(aRecord.getNewCurrentColor()).append(',');
        b.append(aRecord.getNewUrlText()).append(',');
        b.append(aRecord.shouldCalculateDurationBySMT()).append(',');
        
        b.append('\n');
        
        try 
        {
            // getBytes() encodes with the platform default charset.
            CollectorUtils.writeInChunks(b.toString().getBytes(), channel, buffer, buffer.capacity());
        }
        catch (IOException e) 
        {
            logger.logWarning("3010547", "Couldn't write to DSA file", new String [] {dsa.getName()}, e);
        }
    }

    /**
     * Saves the caches kept by the static GroupingCalculator; this collector's own state is left
     * as it is.
     */
    public void stop()
    {
        GroupingCalculator.persistCaches();
    }
    
    /**
     * Replaces both rule lists. URL rules go to web-service grouping. Page rules take precedence
     * over title rules, with a warning when both arrive; with neither, web-client grouping is set
     * to none. Map values must be Collections, and each rule type that arrives has its
     * GroupingCalculator cache cleared.
     */
    public void setGroupingRules(Map aRulesMap)
    {
        wsRules.clear();
        wcRules.clear();
        
        if (aRulesMap.containsKey(GroupingCalculator.GROUPING_TYPE_URL))
        {
            wsRules.addAll((Collection)aRulesMap.get(GroupingCalculator.GROUPING_TYPE_URL));
            GroupingCalculator.clearCache(GroupingCalculator.GROUPING_TYPE_URL);
        }
        
        if (aRulesMap.containsKey(GroupingCalculator.GROUPING_TYPE_PAGE))
        {
            // The Integer constant is unboxed into the int field, matching the intValue
            // comparisons in addRecord.
            wcGroupingType = GroupingCalculator.GROUPING_TYPE_PAGE;
            wcRules.addAll((Collection)aRulesMap.get(GroupingCalculator.GROUPING_TYPE_PAGE));
            GroupingCalculator.clearCache(GroupingCalculator.GROUPING_TYPE_PAGE);
                    
            if (aRulesMap.containsKey(GroupingCalculator.GROUPING_TYPE_TITLE))
            {
                logger.logWarning("6552003", "Instance received both WC grouping types: Titles and Pages. The Titles grouping type will be ignored!", new String[] {Integer.toString(getInstanceId())});
            }
        }
        else if (aRulesMap.containsKey(GroupingCalculator.GROUPING_TYPE_TITLE))
        {
            wcGroupingType = GroupingCalculator.GROUPING_TYPE_TITLE;
            wcRules.addAll((Collection)aRulesMap.get(GroupingCalculator.GROUPING_TYPE_TITLE));
            GroupingCalculator.clearCache(GroupingCalculator.GROUPING_TYPE_TITLE);
        }
        else
        {
            wcGroupingType = GroupingCalculator.GROUPING_TYPE_NONE;
        }
    }

}
