package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.CollectorRecords.NetworkCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.ServerCollectorRecord;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.time.I3Time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * This class handles network records correlation for a given server record. These records will be merged with server
 * records when possible and are matched by the following algorithm:
 *    1. the network start time is rounded down to the configured slice interval. the records are kept inside a map with that time as key.
 *    2. for each server record, build a time key also, and get the records from the map (and from the neighbouring slices when close to the edge).
 *    3. loop on those records and check if client IP is the same and if the difference between the network record and the server record bytes is small enough
 *
 * as long as records aren't merged they are stored inside the class. records that aged or exceed the records amount limit are removed and returned.
 */


public class NetworkCorrelationHelper  implements Serializable{

    /**
     * Only the slice map and the counter survive serialization; everything else is reloaded by
     * init.
     */
    private static final long serialVersionUID = 8390769956864903528L;
    /**
     * Key is the start time rounded down to the slice interval; each list is kept sorted by the
     * record's compareTo.
     */
    protected final Map<Long,ArrayList<NetworkCollectorRecord>> netRecordsBySliceHash = new HashMap<Long, ArrayList<NetworkCollectorRecord>>();

    transient long nSliceIntervalMS;
    transient long nStartTimeCorrDev;
    transient double nByteCountCorrDev; // defined in configuration and read-only, can be transient
    transient double nByteExtraToAdd;
    transient double nByteCountCorrDevRatio; // defined in configuration and read-only, can be transient
    transient long nAgingPeriod; // defined in configuration and read-only, can be transient

    /**
     * Total records over all slice lists, kept by hand so no walk over every list is needed.
     */
    transient int count=0;     // we have more than one collection. therefore, we need to prevent using the size() method.

    private transient NetworkCollectorRecord searchHelperRec = null;  // no need to save this when serialized
    transient AppLogger logger;

    transient long recordsAmountLimit;

    public NetworkCorrelationHelper(WebInstanceInfo instInfo,AppLogger logger) throws Exception{
        this.logger = logger;
        init(instInfo,logger);
    }

     public void init(AbstractInstanceInfo instInfo,AppLogger logger){

         this.logger = logger;
         String regPath = "web-collector\\processing\\network\\";

         // Defaults: 90 s aging, 10 s slices, 150 ms start-time deviation, 150 extra bytes, 300
         // bytes or 5% byte deviation, 1000 records.
         nAgingPeriod = instInfo.getRegistry().getNumber(regPath+"aging-period",Constants.DEFAULT_NETWORK_REC_AGING_PERIOD);
         nSliceIntervalMS = instInfo.getRegistry().getNumber(regPath + "internal-slice-interval", Constants.DEFAULT_NETWORK_INTERNAL_SLICE_INTERVAL);
         nStartTimeCorrDev = instInfo.getRegistry().getNumber(regPath + "correlation-start-time-deviation", Constants.DEFAULT_NETWORK_CORRELATION_START_TIME_DEVIATION);
         nByteExtraToAdd   = instInfo.getRegistry().getNumber(regPath+"correlation-byte-to-add",Constants.DEFAULT_NETWORK_CORRELATION_BYTE_TO_ADD);
         nByteCountCorrDev = instInfo.getRegistry().getNumber(regPath+"correlation-byte-count-deviation",Constants.DEFAULT_NETWORK_CORRELATION_BYTE_COUNT_DEVIATION);
         nByteCountCorrDevRatio = instInfo.getRegistry().getDouble(regPath+"correlation-byte-count-deviation-ratio",0.05);
         searchHelperRec = new NetworkCollectorRecord(0L,"");
         recordsAmountLimit = instInfo.getRegistry().getNumber(regPath+"correlation-records-amount-limit",Constants.DEFAULT_NETWORK_CORRELATION_RECORDS_AMOUNT_LIMIT);
         
         // After deserialization the transient count is 0, so it is rebuilt from the restored
         // lists.
         if (count==0){  // possible when reading from a persist file.
             Iterator<ArrayList<NetworkCollectorRecord>> iter = netRecordsBySliceHash.values().iterator();
             while (iter.hasNext()){
                ArrayList<NetworkCollectorRecord> list = iter.next();
                count += list.size();
             }
         }
     }

    /**
     * add the record to a sorted array list and return the index.
     * current implementation first compares the new at the end of the list. if its not the highest, binary search runs and find its location
     */
    private int addRecordToSortedList(ArrayList<NetworkCollectorRecord> list,NetworkCollectorRecord rec){

        int index=0;

        int size = list.size();
        if (size!=0){ // if there are no records in the list, there's no need to sort.
            if (list.get(size-1).compareTo(rec)<0){
                index = size;
            }
            else{
              index = Collections.binarySearch(list, rec);   // returns positive only when the record is found
              // A miss gives -(insertionPoint)-1; e.g. -4 maps back to index 3.
              if (index<0) index=-index-1;   // get it back to the correct positive index into the array.
            }
        }

        list.add(index,rec);
        return index;
    }

    public void addRecords(List<NetworkCollectorRecord> list){
        Iterator<NetworkCollectorRecord> iter = list.iterator();
        while (iter.hasNext()){
          NetworkCollectorRecord rec = iter.next();
          addRecord(rec);
        }

    }

    /**
     * The start time is shifted before slicing, so the slice key and the server time use the same
     * clock.
     */
    public synchronized void addRecord(NetworkCollectorRecord networkRec){
        // adjust the record's start time according to the current I3Time offset, to keep consistency
        // between the local time of the network records and I3Time
        networkRec.adjustI3Time(I3Time.getOffsetMilliseconds());

        // Rounds down to the slice start; e.g. 23456 with a 10000 interval goes to slice 20000.
        long slice = (networkRec.getStartTime() / nSliceIntervalMS) * nSliceIntervalMS;
        ArrayList<NetworkCollectorRecord> list = netRecordsBySliceHash.get(slice);
        if (list==null){
            list = new ArrayList<NetworkCollectorRecord>();
            netRecordsBySliceHash.put(slice,list);
        }
        addRecordToSortedList(list,networkRec);
        count++;
    }

    /**
     * Looks in the server record's own slice, then the previous or next slice when the allowed
     * deviation crosses the edge; e.g. time 20100 with a 150 deviation also checks slice 10000.
     */
    public synchronized boolean matchRecord(ServerCollectorRecord serverRec){
        long serverTime = serverRec.getStartTime();
        long slice = (serverTime/nSliceIntervalMS)*nSliceIntervalMS;
        int index=-1;
        NetworkCollectorRecord networkRec = null;
        ArrayList<NetworkCollectorRecord> networkReclist;

        // The state is set first, so a record that finds no match still shows that correlation was
        // tried.
        serverRec.setNetworkCorrelationState(Constants.RecordCorrelationState.ACTIVATED_NOT_MATCHED);

        networkReclist = netRecordsBySliceHash.get(slice);
        if (networkReclist!=null && networkReclist.size()!=0)
             index = searchMatchingRecord(networkReclist,serverRec);
        if (index==-1 && serverTime-nStartTimeCorrDev<slice){
            long prevSlice = slice-nSliceIntervalMS;
            networkReclist =  netRecordsBySliceHash.get(prevSlice);
            if (networkReclist!=null && networkReclist.size()!=0)
                 index = searchMatchingRecord(networkReclist,serverRec);
        }
        if (index==-1){
            long nextSlice = slice+nSliceIntervalMS;
            if (serverTime+nStartTimeCorrDev> nextSlice){
                networkReclist = netRecordsBySliceHash.get(nextSlice);
                if (networkReclist!=null && networkReclist.size()!=0)
                    index = searchMatchingRecord(networkReclist,serverRec);
            }
        }
        if (index!=-1){
            networkRec = networkReclist.get(index);
            doMerge(serverRec,networkRec);
            // A matched network record is consumed, so it can merge into one server record at
            // most.
            networkReclist.remove(index);
            count--;
            return true;
        }
        return false;
    }

    private int searchMatchingRecord(ArrayList<NetworkCollectorRecord> list,ServerCollectorRecord serverRec){

        long nServerTime,nMinCompareTime,nMaxCompareTime,nClientIP;
        double fNetworkBytes,fServerBytes;
        NetworkCollectorRecord networkRec;
        int foundIndex=-1;

        nServerTime = serverRec.getStartTime();
        nMinCompareTime = nServerTime-nStartTimeCorrDev;
        nMaxCompareTime = nServerTime+nStartTimeCorrDev;
        nClientIP = serverRec.getClientIP();
        // Server bytes are padded by the configured extra before being compared with network
        // bytes.
        fServerBytes = serverRec.getBytesReceived()+serverRec.getBytesSent()+ nByteExtraToAdd;

        int size = list.size();

        // The helper record is used only as a start-time search key, so the scan starts at the
        // first record not earlier than the window.
        searchHelperRec.setStartTime(nMinCompareTime);  // used compareTo of the record, so client ip/url will not be used here
        int index = Collections.binarySearch(list, searchHelperRec); // doesn't matter that the client ip/url are empty
        if (index<0) index = -index-1;
               
        for (int i=index; i<size; i++){
            networkRec = list.get(i);

            // Records from other clients are skipped before the time check, so the loop only ends
            // early on a same-IP record past the window.
            if (networkRec.getClientIP()!=nClientIP)
                continue;

            if (networkRec.getStartTime()>nMaxCompareTime)
                break;  // exit the loop
            else{
                fNetworkBytes = networkRec.getByteCount();
                if (isByteCountMatch(fServerBytes,fNetworkBytes)){
                    foundIndex=i;
                    break;
                }
            }
        }

        return foundIndex;
    }

    /**
     * Matches if within the absolute deviation or the ratio; e.g. 10000 vs 10400 differ by 400
     * (over 300), and 400/10400 is about 3.8%, which matches at 5%.
     */
    private boolean isByteCountMatch(double serverBytes,double networkBytes){

        double diff = Math.abs(networkBytes-serverBytes);
        if (diff<=nByteCountCorrDev)
            return true;
        else{
            double ratio = diff/Math.max(networkBytes,serverBytes); // make sure denominator is positive
            if (ratio<=nByteCountCorrDevRatio)
                return true;
        }
        return false;           
    }

    private void doMerge(ServerCollectorRecord serverRec,NetworkCollectorRecord networkRec){

        if (logger.isDebugLevelFinest()){
            logger.finest("doMerge: before " + serverRec.getStartTime() + " " + serverRec.getServerPeriod() + " " +
                        serverRec.getNetworkPeriod()+" " + serverRec.getURLAndParams());
        }

        // A network period of 0 leaves the server period unchanged; only the network period and
        // the correlation state are then updated.
        networkRec.calcNetworkPeriod();
        if (networkRec.getNetworkPeriod()!=0){
   
            serverRec.setNetworkPeriod(networkRec.getNetworkPeriod());
    
            long networkResponseStartTime = networkRec.getResponseStartTime();
            long networkResponseSilence = networkRec.getResponseSilencePeriod();
            long networkResponsePeriod = networkRec.getResponsePeriod();
    
            long serverStartTime = serverRec.getStartTime();
            long serverPeriod = serverRec.getServerPeriod();
    
            if (networkResponseStartTime>=serverStartTime) { // probably a Fast Reply code since the server response not sent prior to the reply
                if (logger.isDebugLevelFinest())
                    logger.finest("doMerge: networkResponseStartTime=" + networkResponseStartTime + " networkResponseSilence=" + networkResponseSilence);
                // The network reply began after the server start, so the server period becomes the
                // gap up to the reply plus the silence.
                serverRec.setServerPeriod((networkResponseStartTime-serverStartTime) + networkResponseSilence);
            } else if (serverPeriod>networkResponsePeriod-networkResponseSilence) { // probably a SlowReplyCode since the server response sent prior to the reply
                if (logger.isDebugLevelFinest())
                    logger.finest("doMerge: networkResponsePeriod=" + networkResponsePeriod + " networkResponseSilence=" + networkResponseSilence);
                // The non-silent response time is removed from the server period, floored at 0 so
                // it is never added.
                serverRec.setServerPeriod(serverPeriod-Math.max(networkResponsePeriod-networkResponseSilence,0));
            }
        } else {
            if (logger.isDebugLevelFinest())
                logger.finest("doMerge: network period is 0. keeping server period as is.");
        }

        serverRec.setNetworkCorrelationState(Constants.RecordCorrelationState.ACTIVATED_MATCHED);
        serverRec.setNetworkCorrelatedCount(1);

        if (logger.isDebugLevelFinest())
            logger.finest("doMerge: after "+serverRec.getServerPeriod()+" "+serverRec.getNetworkPeriod());
    }

    /**
     * Returns all removed records so the caller can still release them unmatched.
     */
    public synchronized List<NetworkCollectorRecord> removeOldRecords(long now){

        ArrayList<NetworkCollectorRecord> returnList = new ArrayList<NetworkCollectorRecord>();
        Iterator<Long> iter = netRecordsBySliceHash.keySet().iterator();

        long maxTimeToKeep = now - nAgingPeriod;
        int countBeforeCleanup = count;
        logger.finest("NetworkCorrelationHelper: about to remove aged records according to time slice. current count = "+countBeforeCleanup);
        while (iter.hasNext()){
            long slice = iter.next();
            // A slice is dropped only when its last millisecond is older than now minus the aging
            // period.
            if (slice + nSliceIntervalMS -1 < maxTimeToKeep){
                ArrayList<NetworkCollectorRecord> tempList = netRecordsBySliceHash.get(slice);
                returnList.addAll(tempList);
                iter.remove();
                count -= tempList.size();
            }
         }
        logger.finest("NetworkCorrelationHelper: removed "+(countBeforeCleanup - count)+ " records according to time slice.");

        // not enough to remove records according to the time slice, there might be too many records in the records map.
        // in order to prevent the records map from growing too much, remove slices to bring the overall records amount to an acceptable level.
        if (count>recordsAmountLimit){
            countBeforeCleanup = count;
            logger.finest("NetworkCorrelationHelper: about to remove aged records according to records amount limit. current count = "+countBeforeCleanup);
            Iterator<Map.Entry<Long,ArrayList<NetworkCollectorRecord>>> entriesIter = netRecordsBySliceHash.entrySet().iterator();
            // Entries are dropped whole in HashMap iteration order, not oldest first, until the
            // count is within the limit; it can end below the limit.
            while (entriesIter.hasNext() && count>recordsAmountLimit){
                ArrayList<NetworkCollectorRecord> tempList = entriesIter.next().getValue();
                returnList.addAll(tempList);
                entriesIter.remove();
                count -= tempList.size();
            }
            logger.finest("NetworkCorrelationHelper: removed "+(countBeforeCleanup - count)+ " records according to records amount limit.");
        }

        return returnList;
    }

    /**
     * Not synchronized, so a value read during an update may be stale.
     */
    public int getTotalRecordsCount(){
        return count;
    }

    public boolean isEmpty(){
        return count==0;
    }

    public synchronized String getContent(){

        StringBuilder sbl = new StringBuilder();

        sbl.append("Network correlation helper has " + count + " records"+E2EConstants.NEW_LINE_STR);
        sbl.append("correlation definitions: time-dev=" + nStartTimeCorrDev + " " +
                    "byte-dev=" + nByteCountCorrDev + " " +
                    "byte-dev-ratio=" + nByteCountCorrDevRatio + E2EConstants.NEW_LINE_STR);

        if (count!=0){
            sbl.append(netRecordsBySliceHash.size()+" network slice(s):"+E2EConstants.NEW_LINE_STR);
            // Sorted copy of the keys so the dump lists slices in time order.
            TreeSet<Long> ts = new TreeSet<Long>(netRecordsBySliceHash.keySet());

            Iterator<Long> iter = ts.iterator();
            while (iter.hasNext()){
                long slice = iter.next();
                ArrayList<NetworkCollectorRecord> list = netRecordsBySliceHash.get(slice);
                sbl.append(E2EUtils.getFormattedTime(slice)+": "+E2EConstants.NEW_LINE_STR);
                for (NetworkCollectorRecord rec : list){
                    sbl.append("Network: " + rec.getStartTime() + " ("+ E2EUtils.getFormattedDateTime(rec.getStartTime()) +") " +
                                rec.getByteCount() + " " + IpUtil.convertLongToIP(rec.getClientIP())+" " + E2EConstants.NEW_LINE_STR);
                }
            }
        }
        return sbl.toString();
    }

}
