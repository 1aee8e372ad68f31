/*
 * Holds what belongs to one transaction: at most one client record, a list of server records that
 * are still active, and the status and timing of the transaction's main component. Active server
 * records come in through addActiveServerRecord, and completed ones go through
 * getMatchingActiveServerRecord. That method records the main component's cached, redirect and
 * error flags and its times, then removes the matching active wrapper. The HTTP method is taken
 * from the first active main component and copied to the client record's URL parts, whichever of
 * the two arrives first. Time fields use -1 to mean "not set".
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.CollectorRecords.ClientCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.ServerCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.StsServerCollectorRecordWrapper;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.URLParts;

import java.util.ArrayList;
import java.util.Iterator;

public class TransactionContainer {
    

    /**
     * Used only in the toString output.
     */
    private String uuid;


    /**
     * This is the end time of the last matched server record in this container, or -1 if none.
     */
    private long lastServerEndTime;
    /**
     * This is the start time of the first client record set in this container, or -1 if none.
     */
    private long firstClientStartTime;
    /**
     * This is the client end time, or -1 if not set.
     */
    private long clientEndTime;
    /**
     * This stores the client record in this container, if available.
     */
    private ClientCollectorRecord clientRecord;

    /**
     * These flags are set only from the first completed main component in
     * getMatchingActiveServerRecord and are never cleared.
     */
    private boolean isCachedTransaction;
    private boolean isRedirectTransaction;
    private boolean isErrorTransaction;
    /**
     * Taken from the first active main component; stays null until one arrives.
     */
    private String httpMethod;
    private String userDefinedTransactionName;

    /**
     * One-shot guards: once a main component of each kind is found, later records are no longer
     * tested.
     */
    private boolean bFoundCompletedMainComponent = false;
    private boolean bFoundActiveMainComponent = false;
    /**
     * Both stay -1 until a completed main component is matched.
     */
    private long mainComponentServerTime;
    private long mainComponentEndTime;
    /**
     * Active server records waiting for their completed counterpart, in arrival order.
     */
    ArrayList<StsServerCollectorRecordWrapper> activeServerRecordsList;

    AppLogger logger;
    // URL parts of the main component, kept for POST transactions
    private URLParts serverURLParts;
    
    public TransactionContainer(String uuid, AppLogger logger) {
        this.lastServerEndTime = -1;
        this.firstClientStartTime = -1;

        this.clientEndTime = -1;

        this.isCachedTransaction = false;
        this.isRedirectTransaction = false;
        
        this.activeServerRecordsList = new ArrayList<StsServerCollectorRecordWrapper>();
        this.mainComponentServerTime = -1;
        this.mainComponentEndTime = -1;

        this.logger = logger;
        this.isErrorTransaction = false;
        this.uuid = uuid;
    }
    
    /**
     * Replaces any current client record but keeps the first start time: records starting at 1000
     * and then 1500 leave firstClientStartTime at 1000.
     */
    public void setClientRecord(ClientCollectorRecord activeClientRecord) 
    {
        // It sets the earliest client timestamp. Once set, it is not changed.
        if( this.firstClientStartTime == -1 )
        {
            this.firstClientStartTime = activeClientRecord.getStartTime();
        }
        this.clientRecord = activeClientRecord;
        // Pass the known HTTP method on to the client URL parts.
        clientRecord.getUrlParts().setHttpMethod(this.httpMethod);
    }
    
    public ClientCollectorRecord getClientRecord()
    {
        return this.clientRecord;
    }
    
    public void removeClientRecord()
    {
        this.clientRecord = null;
    }
    
    /**
     * Unlike removeClientRecord, this also clears the first start time, so the next
     * setClientRecord records a new one.
     */
    public void resetClientRecord()
    {
        this.removeClientRecord();
        this.firstClientStartTime = -1;
    }
    
    public boolean hasClientRecord() 
    {
        return this.clientRecord != null;
    }
    
    /**
     * 
     * @return the first client start time, or -1 if it was not set.
     */
    public long getFirstClientStartTime() 
    {
        return firstClientStartTime;
    }

    
    public long getLastServerEndTime()
    {
        return lastServerEndTime;
    }
    

    /**
     * Package-private setter that bypasses the update made in getMatchingActiveServerRecord.
     */
    void setLastServerEndTime(long time) {
        lastServerEndTime = time;
    }
    
    /**
     * Returns true only for the first main component. Afterwards it returns false without testing,
     * so a second main component is neither reported nor marked.
     */
    private boolean isActiveMainComponent(ServerCollectorRecord rec)
    {
        if( this.bFoundActiveMainComponent ) {
            return false;
        }
        else {
            this.bFoundActiveMainComponent = isMainComponent(rec);
            return this.bFoundActiveMainComponent;
        }
    }
    

    private boolean isCompletedMainComponent(ServerCollectorRecord rec) {
        if( this.bFoundCompletedMainComponent ) {
            return false;
        }
        else {
            this.bFoundCompletedMainComponent = isMainComponent(rec);
            return this.bFoundCompletedMainComponent;
        }
    }

    /**
     * A record is the main component when its incoming coloring URL hash equals its current
     * activity URL hash; a null on either side gives false. When it returns true, the record is
     * also marked with setMainComponent.
     */
    private boolean isMainComponent(ServerCollectorRecord rec){
        String incomingUrlHash = rec.getIncomingColoringUrlHash();
        String currentUrlHash = rec.getCurrentActivityUrlHash();
        if( incomingUrlHash != null && currentUrlHash != null &&
                incomingUrlHash.equals(currentUrlHash)) {

            rec.setMainComponent();
            logger.finest("This is a main component: '" + rec.toShortString() + "'");
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Every wrapper is appended, whether or not it is the main component.
     */
    public void addActiveServerRecord(StsServerCollectorRecordWrapper recWrapper) {
        if( isActiveMainComponent(recWrapper.getServerRecord())) {
            this.httpMethod = recWrapper.getServerRecord().getHttpMethod();
            if( this.clientRecord != null ){
                clientRecord.getUrlParts().setHttpMethod(this.httpMethod);
            }
        }

        this.activeServerRecordsList.add(recWrapper);
    }


    /**
     * This method searches the active server records list of this container and removes
     * the first record that has the same URL text ID.
     *
     * @param rec the server record to be matched
     * @return the removed record wrapper, or null if none was found.
     */
    public StsServerCollectorRecordWrapper removeServerRecord(ServerCollectorRecord rec) {
        // Records are matched by URL text ID alone, and the earliest-added match is removed first:
        // with active IDs 7, 9, 7, a record with ID 7 removes the first 7.
        long key = rec.getUrlTextId();
        Iterator<StsServerCollectorRecordWrapper> itr = activeServerRecordsList.iterator();
        while (itr.hasNext()) {
            StsServerCollectorRecordWrapper recordWrapper = itr.next();
            ServerCollectorRecord record = recordWrapper.getServerRecord();
            if (record.getUrlTextId() == key) {
                itr.remove();
                return recordWrapper;
            }
        }
        return null;
    }

    public boolean hasActiveServerRecord() {
        if( activeServerRecordsList.size() > 0 )
            return true;
        else
            return false;
    }

    public boolean isCachedTransaction() {
        return isCachedTransaction;
    }

    public boolean isRedirectTransaction() {
        return this.isRedirectTransaction;
    }

    public boolean isErrorTransaction() {
        return isErrorTransaction;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getUserDefinedTransactionName() {
        return userDefinedTransactionName;
    }

    public URLParts getServerURLParts() {
        return serverURLParts;
    }

    /**
     * Checks the main component first, then updates the last server end time, and only then
     * removes the matching active record. The URL parts are kept only when the method is POST, and
     * that method comes from the active side, so they are not kept if no active main component was
     * seen.
     */
    public StsServerCollectorRecordWrapper getMatchingActiveServerRecord(ServerCollectorRecord rec ) {
        if( isCompletedMainComponent(rec)) {
            if( rec.isCached()) {
                logger.finest("this is a cahced transaction: '" + rec.toShortString() + "'");
                this.isCachedTransaction = true;
            }
            if( rec.isRedirect()) {
                logger.finest("this is a redirected transaction: '" + rec.toShortString() + "'");
                this.isRedirectTransaction = true;
            }
            if( rec.isError()) {
                logger.finest("this is an error transaction: '" + rec.toShortString() + "'");
                this.isErrorTransaction = true;
            }
            this.mainComponentEndTime = rec.getEndTime();
            this.mainComponentServerTime = rec.getServerPeriod();
            if( "POST".equalsIgnoreCase(this.httpMethod)) {
                this.serverURLParts = rec.getUrlParts();
            }
            this.userDefinedTransactionName = rec.getUserDefinedTransactionName();
        }
        // Set the end time to the end time of this server record.
        lastServerEndTime = rec.getEndTime();
        // If no active record has the same URL text ID, this returns null, but the flags and times
        // above are already updated.
        return removeServerRecord(rec);
    }

    @Override
    public String toString() {
        String result = "StcSmartLinkSTSRecordsContainer: "
                + "UUID=" + uuid + " "
                + E2EUtils.timeStr("last-server-end", lastServerEndTime) + " "
                + " " +  E2EUtils.timeStr("first-cli-start", firstClientStartTime) + " "
                + " " + "client-rec:" + (clientRecord != null?clientRecord.toShortString() : "[no client]") + " "
                + " " + activeServerRecordsList.toString();
        return result;
    }

    public long getMainComponentServerTime() {
        return mainComponentServerTime;
    }

    public long getMainComponentEndTime() {
        return mainComponentEndTime;
    }

    public void setMainComponentEndTime(long mainComponentEndTime) {
        this.mainComponentEndTime = mainComponentEndTime;
    }

    /**
     * Stored only as given here; nothing in this class derives it.
     */
    public void setClientEndTime(long endTime) {
        this.clientEndTime = endTime;
    }

    public long getClientEndTime() {
        return clientEndTime;
    }
}
