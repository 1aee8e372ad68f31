package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.collector.counters.Counter;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Collector.CollectorRecords.AbstractURLRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.ClientCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.WebVerifierSettings;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.DataPatterns;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.URLParts;
import com.sydalia.ifweb.Shared.ConfigurationManager.sla.SLADefinitions;
import com.sydalia.shared.util.time.I3Time;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for initial processing of URLRecordsList from LBT records
 * @see #processBeforeCorrelation
 *
 */
public abstract class AbstractURLDataProcessor {
    protected SLADefinitions slaDefinitions;
    protected WebInstanceInfo instInfo = null;
    protected WebVerifierSettings verifySettings;
    private Counter failedVerifyCounter;
    String charsetName;
    protected int collectorContext;
    protected AppLogger logger;
    
    public AbstractURLDataProcessor(WebConfigurationManager confManager, WebInstanceInfo instInfo, 
            int collectorContext, AppLogger logger) throws Exception {
        this.logger = logger;
        this.collectorContext = collectorContext;
        init(confManager, instInfo);
    }
    
    protected void init(WebConfigurationManager confManager, WebInstanceInfo instInfo) throws Exception {
        if (failedVerifyCounter == null) {
            this.failedVerifyCounter = new Counter(0, "failedVerifyCounter");
        }
        this.instInfo = instInfo;
        if (verifySettings == null) {
            verifySettings = getVerifierSettings();
        } else {
            verifySettings.init(instInfo);
        }
        charsetName = confManager.getCollectorRegistry().getString("web-collector\\input\\delimited-record\\charset-name", "UTF-8");
    }
    
    protected abstract WebVerifierSettings getVerifierSettings();
    
    protected abstract String getRecTypeStr();
    
    public abstract void processAfterCorrelation(AbstractURLRecord rec);
    
    /**
     * Executes processing pre-correlation. Performs following tasks per each record:<br>
     * <ul>
     * <li> Type specific processing.</li>
     * <li> Time offset adjusting.</li>
     * <li> Filtering of records that fail verification.</li>
     * <li> Adding of a virtual host application ID; records without a mapping are removed.</li>
     * <li> Counting of management, no-UUID, active server and Ajax client records.</li>
     * <li> Unescape URL - blank - %20 to space.</li>
     * <li> Initialize UrlParts with data patterns.</li>
     * <li> Type specific processing after URL parts.</li>
     * </ul> 
     * @param recordList - Records to process
     * @param counters - Counters statistics
     */
    public void processBeforeCorrelation(List<? extends AbstractURLRecord> recordList, 
                                         InstanceDataProcessorCounters counters) throws Exception {
        Iterator<? extends AbstractURLRecord> iter = recordList.iterator();
        
        if (logger.isDebugLevelFinest()) {
            String msg = "AbstractURLDataProcessor-processBeforeCorrelation: i3TimeOffset=" + I3Time.getOffsetMilliseconds();
            logger.finest(msg);
        }
     
        // Each record is visited once; records that fail verification or have no virtual host
        // mapping are removed in place through the iterator, so the caller's list shrinks and must
        // support Iterator.remove.
        while (iter.hasNext()) {
             AbstractURLRecord rec = iter.next();
             // A record from any other instance aborts the whole batch with an exception; records
             // already processed earlier in this call stay modified.
             if (instInfo.getInstanceID() != rec.getInstanceId()) {
                 throw new Exception("all records must come from instance ID " + instInfo.getInstanceID());
             }
             
             // Runs before the time offset and verification, so a subclass can prepare fields that
             // verify() then checks.
             doTypeSpecificProcessing(rec);
             
             // The offset is read again for each record rather than once per batch, so a change to
             // the offset during the loop applies to the remaining records.
             rec.adjustI3Time(I3Time.getOffsetMilliseconds());

             // Rejected records are counted only in failedVerifyCounter and dropped before any of
             // the counters passed in are touched.
             if (!rec.verify(verifySettings, logger)) {
                 failedVerifyCounter.inc();
                 if (logger.isDebugLevelFine()) {
                     logger.fine("verify failed for record: " + rec.toString());
                 }
                 iter.remove();
                 continue;
             }
             
             // A false result means virtual hosts are configured but neither the record's host nor
             // "default" maps to an application; such records are dropped without incrementing any
             // counter.
             if (!addVirtualHostApplicationID(rec)) {
                 if (logger.isDebugLevelFine()) {
                     logger.fine("Discarding the record since Virtual Host is configured for this instance and no mapping found: " + 
                            rec.toString() + "\n virtualHostMapping:" + this.instInfo.getVirtualHostToAppID());
                 }
                 iter.remove();
                 continue;
             }
             
             // Record type 1 is treated as a server record; every other type falls into the client
             // branch.
             if (rec.getRecordType() == Constants.RECORD_TYPE_SERVER) {
                 // this is a server record
                 if (!rec.isActive()) {
                     if (rec.isManagementURL()) {
                         counters.managementServerRecords.inc();
                         // Set the UUID of the management URL to null, 
                         // so it doesn't show up in counters.noUUIDServerRecords.
                         rec.setUUID(null);
                     } else if (!rec.hasUUID()) {
                         counters.noUUIDServerRecords.inc();
                 }
                 } else {
                     // Active server records are counted here whether or not they are management
                     // URLs; the management and no-UUID counters only see inactive records.
                     counters.activeServerRecordsIncludingManagement.inc();
                 }
                } else {
                 // this is a client record.
                 if (rec.isAjax()) {
                     counters.ajaxClientRecords.inc();
                 }
             }
             // unescape blanks and % masks in URL and URL parameters
             rec.unescapeFields(charsetName);
             
                // Runs after unescaping and before the type-specific hook, which depends on the
                // URL parts and data patterns already applied here.
                initRecordURLPartsWithDataPatterns(rec, instInfo);
                doTypeSpecificProcessingAfterURLParts(rec, logger);
         }
    }
    
    // Decide the virtual hosting strategy here in case of multi-application
    // 1) If no virtual host is configured (or no mapping exists) just set applicationID = -1
    // 2) Map the virtual host of the record to an applicationID.
    // 3) Virtual host not mapped: use the default application mapping on the instance
    // 4) If not even a default mapping found, set applicationID = -1 and report that the record should be discarded.
    private boolean addVirtualHostApplicationID(AbstractURLRecord rec) {
        // When virtual hosting is off or there is no mapping table, every record gets application
        // ID -1 and is kept; -1 causes a discard only in the no-default case below.
        if (!this.instInfo.isVirtualHostConfigured()) {
            rec.setApplicationID(-1);               
            return true;
        }
        
        Map<String, Integer> vhost2AppID = this.instInfo.getVirtualHostToAppID();
        if (vhost2AppID == null) {
            rec.setApplicationID(-1);               
            return true;
        }
        
        Integer appID = vhost2AppID.get(rec.getVirtualHost());
        if (appID == null) {
            // The literal key "default" is the fallback mapping for hosts that have no entry of
            // their own.
            appID = vhost2AppID.get("default");
            if (appID == null) {
                rec.setApplicationID(-1);
                return false;
            }
        }
        
        // A mapped value of -1 is stored as-is; nothing here checks it.
        rec.setApplicationID(appID);    //In this step we assume that once application ID is retrieved is not -1
        return true;
    }

    /**
     * Performs initialization of record's URlParts and sets data pattern and URL parts for a given record.
     * @param rec AbstractURLRecord to perform initialization.  
     * @param instInfo WebInstanceInfo represents the instance where the record processed.
     * @throws Exception in case of initialization and processing error 
     */
    public void initRecordURLPartsWithDataPatterns (AbstractURLRecord rec, WebInstanceInfo instInfo) throws Exception {
        URLParts urlParts = null;

        // Server records (type 1) are split either by the collector settings filter or by
        // applySettings; in both cases the HTTP method is copied onto the resulting parts.
        if (rec.getRecordType() == Constants.RECORD_TYPE_SERVER) {
            if (instInfo.isFilterDoCollectorSettings()) {
                urlParts = instInfo.getCollectorSettings().extractURLParts(rec.getRawURLAndParams(), rec.getDomainName(), rec.getProtocol());
            } else {
                // get URL with applied url patterns and filter out parameters - if defined 
                urlParts = instInfo.getCollectorSettings().applySettings(rec.getRawURLAndParams(),rec.getProtocol());
            }

            DataPatterns dataPatterns = instInfo.getDataPatterns();
            // apply data patterns to URL - if exist 
            if (!instInfo.isFilterDoPatterns()) {
                // URL data patterns are skipped when the instance filters patterns, but domain and
                // user-defined transaction patterns below are still applied.
                dataPatterns.applyUrlPatterns(urlParts);
            }

            rec.setDomainName(dataPatterns.applyDomainPatterns(rec.getDomainName()));
            rec.setUserDefinedTransactionName(dataPatterns.applyUserDefinedPatterns(rec.getUserDefinedTransactionName()));
            urlParts.setHttpMethod(rec.getHttpMethod());
        } else {
            // Every non-server record is cast to ClientCollectorRecord; another record type here
            // would throw ClassCastException.
            urlParts = instInfo.getCollectorSettings().applySettings(rec.getRawURLAndParams(),rec.getDomainName());
            ClientCollectorRecord clientRec = (ClientCollectorRecord) rec;

            DataPatterns dataPatterns = instInfo.getDataPatterns();
            // Ajax records whose title is the literal "Ajax-URL" take their title from the
            // pattern-applied URL; other pages use page and title patterns.
            if (clientRec.isAjax() && "Ajax-URL".equals(clientRec.getTitle())) {
                dataPatterns.applyUrlPatterns(urlParts);
                clientRec.setTitle(urlParts.toString());
            } else{
                dataPatterns.applyPagePatterns(urlParts);
                clientRec.setTitle(dataPatterns.applyTitlePatterns(clientRec.getTitle()));
            }
            rec.setDomainName(dataPatterns.applyDomainPatterns(rec.getDomainName()));
            rec.setUserDefinedTransactionName(dataPatterns.applyUserDefinedPatterns(rec.getUserDefinedTransactionName()));
        }
        rec.setUrlParts(urlParts);
    }
    
    /**
     * This function set's the slaID and NRT for a given record. If {@link SLARule} has been already set on record, 
     * then no additional calculations are required. Else we check if a SLA rule has pre-set counters and set them. 
     * If none of this is true, we search for a relevant sla rule.
     * 
     * @param rec - the record to check against SLA parameters
     */
    public void setSLAFields(AbstractURLRecord rec) {
        // A matching rule already on the record takes precedence over SLA counters; only when
        // neither exists is the rule looked up by URL and parameters.
        if (rec.getMatchingSLARule() != null) {
            // Nested SLA detection has been done already using SLARule, 
            // no additional calculation required except for assigning proper slaID.
            setSLAFieldsHelper(rec);

        } else if (rec.isSLACounterSet()) {
            // SLA detection has been done already using counters, 
            // no additional calculation required except for assigning proper slaID.
            rec.setSlaIDFromCounters();

        } else {
            // SLA detection has not yet done -perform this calculation

            // Search for relevant SLARule and set the rule into the record
            rec.setMatchingSLARule(this.slaDefinitions.getSLARule(rec.getURLAndParams()));
            // Requires slaDefinitions to be set; this class never assigns it, so a subclass must
            // do so before calling this.
            setSLAFieldsHelper(rec);
            
        }
    }
    
    /**
     * A helper function used by {@link #setSLAFields(AbstractURLRecord)} - In order to set the SLA ID by
     * {@link SLADefinitions#getSLAIDByRule(SLARule, long)}, and the SLA NRT by 
     * {@link SLADefinitions#getNRTByRule(SLARule, long)}.
     * @param rec - the record to check against SLA parameters
     */
    private void setSLAFieldsHelper(AbstractURLRecord rec) {
        // retrieve SLA id and NRT from SLA definitions
        int slaID = slaDefinitions.getSLAIDByRule(rec.getMatchingSLARule(), rec.getPeriodForSLA());
        rec.setSlaID(slaID);

        // Counters are derived from the SLA ID set just before, so these two calls must stay in
        // this order.
        rec.setSlaCountersFromSlaID();
        // set SLA NRT 
        rec.setNRT(slaDefinitions.getNRTByRule(rec.getMatchingSLARule(), rec.getPeriodForSLA()));          
        
        if (logger.isDebugLevelFinest()) {
            logger.finest("setting SLA for " + rec.toShortString() + Constants.NEW_LINE_STR
                + "time=" + rec.getPeriodForSLA() + " " + rec.getMatchingSLARule().toString() + " "
                + "SLA id=" + slaID + " "
                + "NRT=" + rec.isNRActivity());
        }
    }
    
    /**
     * override this if you need any type specific processing before the record is verified
     * @param rec
     */
    protected void doTypeSpecificProcessing(AbstractURLRecord rec){};
    
    
    
    /**
     * override this if you need any type specific processing after data patterns have been applied
     * @param rec
     */
    protected void doTypeSpecificProcessingAfterURLParts(AbstractURLRecord rec, AppLogger logger){};

    
    public static String getNewTransactionName(String collectedName, String origName, int displayMode, AppLogger logger) {
        // A null or empty collected name leaves the original name unchanged, even if that is null.
        if (collectedName == null || collectedName.length() == 0) {
            return origName;
        }
        
        String result;
        
        if (origName == null || origName.length() == 0) {
            // Without an original name the display mode is forced to 2 (collected name only),
            // which avoids results such as "Checkout - ".
            displayMode = Constants.USER_DEFINED_MODE_OVERRIDE;
        }
        
        if ( displayMode == Constants.USER_DEFINED_MODE_OVERRIDE) {
            result = collectedName;
        } else {
            // Any mode other than 2 joins both names, e.g. "Checkout" and "/cart.jsp" become
            // "Checkout - /cart.jsp".
            result = collectedName + " - " + origName;
        }
        
        if (logger.isDebugLevelFinest()) {
            logger.finest("setting transaction name from '" + origName + "' to '" + result + "'");
        }
        
        return result;
    }
    
     /**
     * Introduces statistics of validation process
     * Uses for logging and testing.
     * @return statistics of records validation process.
     */
    public WebVerifierSettings getVerifySettings() {
        return verifySettings;
    }
    
    
    
    public void dumpStatistics() throws Exception {
        // The file name combines the counters directory, the instance name and the lowercased
        // record type string, e.g. psww_verify_<instance>_server.count when getRecTypeStr()
        // returns "Server".
        String logFileName = Constants.getCountersDir() + "psww_verify_" + 
                 instInfo.getFormattedInstanceName() +  "_" + getRecTypeStr().toLowerCase() + ".count";
        verifySettings.getCounters().dump(logFileName);
    }

    public long getFailedVerifyCounterValue() {
        return failedVerifyCounter.value();
    }
}
