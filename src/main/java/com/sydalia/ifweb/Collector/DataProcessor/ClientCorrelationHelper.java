/*
 * Holds page (client) records waiting to be correlated with server records that share their UUID.
 * When a server record matches, the page's start time and text time may be adjusted, and POST
 * parameters may be copied onto it. Records are aged out by start processing time. Records with a
 * usable UUID live in both a UUID map and a time-sorted list, and the rest sit in a separate list.
 * Callers add records, call matchRecord for each server record, and periodically call
 * removeOldRecords, which hands back the aged records. init reloads the transient settings and
 * logger, which Java serialization does not restore.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.CollectorRecords.ClientCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.ComparatorByStartProcessingTime;
import com.sydalia.ifweb.Collector.CollectorRecords.ServerCollectorRecord;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.URLParts;
import com.sydalia.ifweb.Shared.SortedList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ClientCorrelationHelper implements Serializable {
    
    private static final long serialVersionUID = -8095036207209249606L;

    /**
     * Records with a usable UUID, ordered by the comparator. removeOldRecords stops at the first
     * record newer than its cutoff, so it relies on this order being ascending start processing
     * time.
     */
    private SortedList<ClientCollectorRecord> sortedList;

    /**
     * Same records keyed by UUID. A later record with the same UUID replaces the earlier one here,
     * but the earlier one stays in sortedList until it ages out.
     */
    private HashMap<String, ClientCollectorRecord> hashByUUID;

    private ComparatorByStartProcessingTime<ClientCollectorRecord> comparatorByStartProcessingTime;

    /**
     * Records whose UUID is null, empty or "0". They can never be matched and are all returned by
     * the next removeOldRecords regardless of age.
     */
    private ArrayList<ClientCollectorRecord> recordsWithNullUUIDList;
    
    transient long agingPeriod;
    
    transient long maxTextPeriod;
    
    /**
     * Cumulative counters reported only by getContent.
     */
    transient long nullUUIDRecordsCount;
    
    transient long adjustedClientRecordsByServerTimeCount;
    
    transient boolean isPeopleSoft850;
    
    transient AppLogger logger;
    
    public ClientCorrelationHelper(WebInstanceInfo instanceInfo, AppLogger logger) {
        this.comparatorByStartProcessingTime = new ComparatorByStartProcessingTime<ClientCollectorRecord>();
        this.hashByUUID = new HashMap<String, ClientCollectorRecord>();
        this.sortedList = new SortedList<ClientCollectorRecord>(comparatorByStartProcessingTime);
        this.recordsWithNullUUIDList = new ArrayList<ClientCollectorRecord>();
        this.nullUUIDRecordsCount = 0;
        this.adjustedClientRecordsByServerTimeCount = 0;
        
        init(instanceInfo,logger);
    }
    
    /**
     * Reads the aging and text-period limits from the instance registry, falling back to the
     * Constants defaults. It is also the hook for restoring transient state after deserialization.
     */
    public void init(WebInstanceInfo instanceInfo, AppLogger logger) {
        this.logger = logger;
        
        this.agingPeriod = instanceInfo.getRegistry().getNumber("web-collector\\processing\\client-side\\aging-period", 
                Constants.DEFAULT_CLIENT_REC_AGING_PERIOD);
        this.maxTextPeriod = instanceInfo.getRegistry().getNumber("web-collector\\processing\\client-side\\max-text-period", 
                Constants.DEFAULT_MAX_TEXT_PERIOD);

        if (instanceInfo.getAppType().equals(WebInstanceInfo.ApplicationType.PeopleSoft) &&
                instanceInfo.getAppVersion().equals("8.5x")) {
            this.isPeopleSoft850 = true;
        } else {
            this.isPeopleSoft850 = false;
        }

    }
    
     /**
     * Adds client records to the collection.
     * Active records are skipped.
     * @param list - Records to add
     * @return number of past records (that already existed with the same UUID - two records sharing same UUID is a warning)
     */

   public int addRecords(List<ClientCollectorRecord> list) {
        // Counts how many added records displaced an earlier record with the same UUID.
        int oldRecords = 0;
        for(Iterator <ClientCollectorRecord> iter = list.iterator(); iter.hasNext();) {
            ClientCollectorRecord rec = iter.next();
            
            // Active records are not stored at all, so they can never be matched by matchRecord.
            if (rec.isActive()) {
                continue;
            }
            // mark the record as not yet matched
            rec.setCsCorrelationState(Constants.RecordCorrelationState.ACTIVATED_NOT_MATCHED);
            ClientCollectorRecord oldRec = addRecord(rec);

            if (null != oldRec) {
                oldRecords++;
                continue;
            }
        }

        return oldRecords;
    }
    
   /** 
    * Add record to queue.
    * @param clientRec
    * @return the record previously held with the same UUID, or null
    */
    public ClientCollectorRecord addRecord(ClientCollectorRecord clientRec) {
        ClientCollectorRecord sameUUIDRec = null;
        String UUID = clientRec.getUUID();
        // "0" is treated like a missing UUID, so such records never enter the map and cannot be
        // matched.
        if(UUID == null || UUID.length() == 0 || UUID.equals("0")){
            recordsWithNullUUIDList.add(clientRec);
            this.nullUUIDRecordsCount++;
        }else{
            // HashMap.put returns the displaced record, which the caller counts as a duplicate.
            sameUUIDRec = hashByUUID.put(UUID, clientRec);
            sortedList.add(clientRec);
        }
        return sameUUIDRec;
    }

    /**
     * Example: client start 1000, text 1000 (text period 0), server start 900. The condition
     * holds, so the adjusted counter is incremented, the start becomes 900 and the first byte
     * count is set to 1.0. Example: client start 1200, text 1500, server 1100. The start becomes
     * 1100 because the page started after the server request.
     */
    private void fixPageStartTimeIfNeeded(ClientCollectorRecord clientRec, ServerCollectorRecord serverRec) {
        // use the server start time as page start time when the page has no text period
        // or starts after the server record
        
        long clientStartTime = clientRec.getStartTime();
        long clientTextTime = clientRec.getTextTime();
        long serverStartTime = serverRec.getStartTime();
        long textPeriod = clientTextTime - clientStartTime;
        if ((0 == textPeriod || clientStartTime > serverStartTime) && serverStartTime < clientTextTime) {
            if (0 == textPeriod) {
                this.adjustedClientRecordsByServerTimeCount++;
            }
            if ((clientTextTime - serverStartTime) > 0) {
                
                if (logger.isDebugLevelFinest()) {
                    logger.finest("adjusting page '" + clientRec.getUrlParts() + "' start time from '" + clientStartTime +
                                "' to '" + serverStartTime + "' FB becomes '" + (clientTextTime - serverStartTime) + "' " +
                                "(taken from URL '" + serverRec.getUrlParts() + "')");
                }
                clientRec.setStartTime(serverStartTime);
                clientRec.setHasFirstByteCount(1.0);
            }
        }
        // Uses the text period computed from the original start time. When it exceeds the limit,
        // text time is collapsed onto the (possibly adjusted) start time.
        if (textPeriod > maxTextPeriod) {
            if (logger.isDebugLevelFine()) {
                logger.fine("Text period '" + textPeriod + "' is too long (max = '" + this.maxTextPeriod + "'");
            }
            clientRec.setTextTime(clientRec.getStartTime());
        }
        
    }

    private void copyPostParamsIfNeeded(ClientCollectorRecord clientRec, ServerCollectorRecord serverRec) {
        // matchRecord calls this before setting the MATCHED state, so only the first matching
        // server record can supply parameters.
        if (Constants.RecordCorrelationState.ACTIVATED_MATCHED == clientRec.getCsCorrelationState()) {
            // clientRec already has a matching server record; keep the params of the first one
            return;
        }
        if (!"post".equalsIgnoreCase(serverRec.getHttpMethod())) {
            return;
        }
        
        if (serverRec.getUrlParts() == null || clientRec.getUrlParts() == null) {
            return;
        }
        URLParts.URLParams serverParams = serverRec.getUrlParts().getParameterPart();
        // A parameter part whose string form is null is treated as having no POST parameters to
        // copy.
        if (serverParams.toString() == null) {
            return;
        }
        if (logger.isDebugLevelFinest()) {
            logger.finest("setting page params to server post params '" + serverParams + "'");
        }
        // The server's delimiter splitter is copied along with the parameters so the page record
        // parses them the same way.
        clientRec.getUrlParts().setParameterPart(serverParams);
        clientRec.getUrlParts().setDelimiterSplitter(serverRec.getUrlParts().getDelimiterSplitter());
    }
    
    /**
     * match server record with client record. If match found, then
     * the client record is set on the server record and both are marked as matched
     * @param serverRec
     * @return returns true if match was found.
     */
    public boolean matchRecord(ServerCollectorRecord serverRec) {
    	// A server record with a null UUID finds nothing, because addRecord never stores null
    	// keys.
    	ClientCollectorRecord clientRec = hashByUUID.get(serverRec.getUUID());
    	if(clientRec == null){
            serverRec.setCsCorrelationState(Constants.RecordCorrelationState.ACTIVATED_NOT_MATCHED);
    		return false;
    	}
    	else{
            // The client record stays in the map, so several server records with the same UUID can
            // each match it and each may shift its start time.
            serverRec.setClientRecord(clientRec);
            
            fixPageStartTimeIfNeeded(clientRec, serverRec);
            
            copyPostParamsIfNeeded(clientRec, serverRec);
            
    		serverRec.setCsCorrelationState(Constants.RecordCorrelationState.ACTIVATED_MATCHED);
            clientRec.setCsCorrelationState(Constants.RecordCorrelationState.ACTIVATED_MATCHED);
    		return true;
    	}
    }

    /**
     * Removes all records without UUID, and all records whose start processing time
     * is not after {now - agingPeriod}.<br>
     * This function is used to clean the UUID hash table.
     * @param now - current time in ms 
     * @return list ClientCollectorRecords of aged records 
     */
    public List<ClientCollectorRecord> removeOldRecords(long now) {
        // Example: now 100000 and aging period 30000 give a cutoff of 70000. Records whose start
        // processing time is 70000 or less are removed, and the loop stops at the first later one.
        long maxTimeToKeep = now - agingPeriod;
        ArrayList<ClientCollectorRecord> list = null;
        if(recordsWithNullUUIDList.size() != 0){
            // The whole null-UUID list is handed over and replaced with a fresh list rather than
            // filtered by age.
            list = recordsWithNullUUIDList;
            recordsWithNullUUIDList = new ArrayList<ClientCollectorRecord>();
        }
        if (sortedList.size() == 0) {
            // Returns null when no null-UUID records were pending and the sorted list is empty, so
            // callers must handle a null result.
            return list;
        }
        if (list == null) {
            list = new ArrayList<ClientCollectorRecord>();
        }
        for(Iterator<ClientCollectorRecord> iter = sortedList.iterator(); iter.hasNext();) {
            ClientCollectorRecord rec = iter.next();
            if (rec.getStartProcessingTime() > maxTimeToKeep) {
                break;
            }
            list.add(rec);
            iter.remove();
            // Removes the map entry by UUID. If a newer record with this UUID replaced this one in
            // the map, that newer entry is removed here too.
            hashByUUID.remove(rec.getUUID());
        }
        return list;
    }

    
    /** 
     * @return total records count 
     */
    public int getTotalRecordsCount() {
        // Counts every record still held, including earlier same-UUID records that are no longer
        // reachable through the map.
        return sortedList.size() + recordsWithNullUUIDList.size();
    }
    
    public boolean isEmpty() {
        return sortedList.isEmpty() && recordsWithNullUUIDList.isEmpty();
    }

    /**
     * @return string that describes class content for logging
     */
    public String getContent () {
        ClientCollectorRecord rec;
        Iterator<ClientCollectorRecord> recIter;
        
        int total = getTotalRecordsCount();
        StringBuilder sbl = new StringBuilder();
        
        sbl.append("Client correlation helper holds "+total+" page records" + E2EConstants.NEW_LINE_STR);
        sbl.append("Records with no UUID so far: " + this.nullUUIDRecordsCount + E2EConstants.NEW_LINE_STR);
        sbl.append("Page records adjusted with server time: " + this.adjustedClientRecordsByServerTimeCount + 
                E2EConstants.NEW_LINE_STR);
        
        // The first and last entries of the sorted list give the oldest and newest start
        // processing times.
        if (sortedList.size() != 0) {
            rec = sortedList.get(0);
            ClientCollectorRecord lastRec = sortedList.get(sortedList.size() - 1);
            String sFirstRecordTime = E2EUtils.getFormattedDateTime(rec.getStartProcessingTime());
            String sLastRecordTime = E2EUtils.getFormattedDateTime(lastRec.getStartProcessingTime());
            sbl.append("Records time range: " + sFirstRecordTime + " - " + sLastRecordTime +  E2EConstants.NEW_LINE_STR);
            
            sbl.append("Client Records List: " + E2EConstants.NEW_LINE_STR);
            recIter = sortedList.iterator();
            sbl.append("Printing: StartProcessingTime, startTime, UUID, URL..." + E2EConstants.NEW_LINE_STR);
            while (recIter.hasNext()) {
                rec = recIter.next();
                sbl.append("Page: ");
                sbl.append(rec.getStartProcessingTime()+ " (" + E2EUtils.getFormattedDateTime(rec.getStartProcessingTime()) + ") ");
                sbl.append(rec.getStartTime() + " (" + E2EUtils.getFormattedDateTime(rec.getStartTime()) + ") ");
                sbl.append(rec.getUUID() + " ");                
                sbl.append(rec.getUrlParts().toString() + " ");
                sbl.append(E2EConstants.NEW_LINE_STR);
            }
        }
              
        return sbl.toString();
    }

    public long getAgingPeriod() {
        return agingPeriod;
    }
}
