/*
 * Buffers network records and other (URL) records, and pairs each URL record with a network record
 * whose start time and byte count fall within configured tolerances. addRecord stamps each
 * record's arrival time and appends it to one of two lists; isReadyForMerge decides when a caller
 * should run merge. merge drops aged records, runs a precise pass and then a looser pass through
 * merge0, and trims any list over the size cap. Matched URL records are enriched by handleMatching
 * and returned together with URL records dropped for age or overflow; dropped network records are
 * discarded. Settings come from init and pass to clones through copyVariables, while only the two
 * lists and lastUpdateTime are serialized and setPersistent rebuilds the lists after readObject0.
 */
package com.sydalia.ifweb.dataloader.network.merginglogic;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.UnsharedObjectsSerializor;
import com.sydalia.api.dataloader.outputmanager.AbstractBranch;
import com.sydalia.api.dataloader.outputmanager.Branch;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.ifweb.dataloader.network.NetworkRecord;
import com.sydalia.ifweb.dataloader.utilities.FreezeLinkedList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class MatcherBranch extends AbstractBranch implements MatcherBranchInterface {

    private static final long serialVersionUID = 1887353006097415468L;

    /**
     * Pending network records; kept as a FreezeLinkedList because merge0 casts its iterator to
     * FreezeLinkedList.ListItr.
     */
    protected List listNetwork;

    /**
     * Pending records of every type other than NetworkRecord, treated as URL records.
     */
    protected List listURL;

    /**
     * Network records moved here by dropDoneNet during a merge; merge appends them back to
     * listNetwork and then clears this list.
     */
    protected transient List listDoneNet;

    /**
     * Holds network records read by readObject0 until setPersistent moves them into a fresh list;
     * it is null at other times.
     */
    protected transient List listNetworkTemp = null;

    protected transient List listURLTemp = null;

    /**
     * Used by sortLists before matching. The time comparators below order the lists for the drop
     * routines, which always remove from the head.
     */
    protected transient Comparator netComparator;

    protected transient Comparator urlComparator;

    protected transient Comparator netTimeComparator;

    protected transient Comparator urlTimeComparator;

    /**
     * Name of the field that addRecord stamps with the arrival time; isAnOldRecord measures a
     * record's age from it.
     */
    protected transient String mergeStartField = null;

    /**
     * Set to 1 on a URL record that was matched and to 0 on one dropped unmatched.
     */
    protected transient String wasMergedField = null;

    protected transient String urlStartTimeField = null;

    protected transient String netStartTimeField = null;

    protected transient String byteCountField = null;

    protected transient String netNetworkPeriodField = null;

    protected transient String urlNetworkPeriodField = null;
    
    protected transient String urlServerPeriodField = null;

    protected transient String netResponseStartTimeField = null;

    protected transient String netResponseSilenceField = null;

    protected transient String netResponsePeriodField = null;

    /**
     * Largest allowed gap between network and URL start times in the precise pass; the rough pass
     * multiplies it by roughTimeDeviation.
     */
    protected transient long allowTimeDeviation;

    /**
     * Largest relative byte difference in the precise pass; the rough pass uses roughByteDeviation
     * in its place rather than scaling this value.
     */
    protected transient float allowByteDeviation;

    protected transient float roughTimeDeviation;

    protected transient float roughByteDeviation;

    /**
     * Caps how many network records merge0 examines for a single URL record.
     */
    protected transient long maxMatchTryPerURL;

    /**
     * Age in milliseconds since arrival past which a record counts as old and is dropped.
     */
    protected transient long waitingPeriodLimit;

    /**
     * isReadyForMerge triggers when both lists hold at least this many records.
     */
    protected transient long enoughSizeToMerge;

    protected transient long forceMergePeriod;

    /**
     * A list larger than this makes the branch ready to merge and is trimmed by checkOverFlow.
     */
    protected transient long maxSizeOfList;

    protected transient long amountToThrow;

    protected transient long amountToThrowPercent;

    protected transient long maxTimeWithNoActivity;

    public MatcherBranch() {
    }

    /**
     * Builds an empty branch that shares its source's settings; the source's records are not
     * copied.
     */
    protected MatcherBranch(MatcherBranch source) {
        copyVariables(source);
        listNetwork = new FreezeLinkedList();
        listURL = new LinkedList();
    }

    /**
     * Copies only settings. Comparator instances are shared by reference, and the lists and
     * lastUpdateTime are left untouched.
     */
    protected void copyVariables(MatcherBranch source) {
        netComparator = source.netComparator;
        urlComparator = source.urlComparator;
        netTimeComparator = source.netTimeComparator;
        urlTimeComparator = source.urlTimeComparator;
        mergeStartField = source.mergeStartField;
        urlStartTimeField = source.urlStartTimeField;
        netStartTimeField = source.netStartTimeField;
        wasMergedField = source.wasMergedField;
        byteCountField = source.byteCountField;
        netNetworkPeriodField = source.netNetworkPeriodField;
        urlNetworkPeriodField = source.urlNetworkPeriodField;
        urlServerPeriodField = source.urlServerPeriodField;
        netResponseStartTimeField = source.netResponseStartTimeField;
        netResponseSilenceField = source.netResponseSilenceField;
        netResponsePeriodField = source.netResponsePeriodField;
        allowTimeDeviation = source.allowTimeDeviation;
        allowByteDeviation = source.allowByteDeviation;
        roughTimeDeviation = source.roughTimeDeviation;
        roughByteDeviation = source.roughByteDeviation;
        maxMatchTryPerURL = source.maxMatchTryPerURL;
        waitingPeriodLimit = source.waitingPeriodLimit;
        enoughSizeToMerge = source.enoughSizeToMerge;
        forceMergePeriod = source.forceMergePeriod;
        maxSizeOfList = source.maxSizeOfList;
        amountToThrow = source.amountToThrow;
        amountToThrowPercent = source.amountToThrowPercent;
        maxTimeWithNoActivity = source.maxTimeWithNoActivity;
    }

    /**
     * Clones carry the settings, so init only has to run on the prototype branch.
     */
    public Branch createNew() {
        return new MatcherBranch(this);
    }

    /**
     * Comparators are instantiated from their own sub-confs, field names come from "fields", and
     * the numeric limits come from "counters". Both lists are then recreated empty.
     */
    public void init(Conf conf) {
        netComparator = (Comparator) InstanceFactory.newInstance(conf
            .getConf("network-list-record-comparator"));
        urlComparator = (Comparator) InstanceFactory.newInstance(conf
            .getConf("url-list-record-comparator"));
        netTimeComparator = (Comparator) InstanceFactory.newInstance(conf
            .getConf("network-list-record-time-comparator"));
        urlTimeComparator = (Comparator) InstanceFactory.newInstance(conf
            .getConf("url-list-record-time-comparator"));
        Conf fieldsConf = conf.getConf("fields");
        mergeStartField = fieldsConf.getString("merge-start-time-field");
        wasMergedField = fieldsConf.getString("url-merge-stamp-field");
        urlStartTimeField = fieldsConf.getString("url-start-time-field");
        netStartTimeField = fieldsConf.getString("net-start-time-field");
        byteCountField = fieldsConf.getString("byte-count-field");
        netNetworkPeriodField = fieldsConf
            .getString("net-network-period-field");
        urlNetworkPeriodField = fieldsConf
            .getString("url-network-period-field");
        urlServerPeriodField = fieldsConf
            .getString("url-server-period-field");
        netResponseStartTimeField = fieldsConf
            .getString("net-response-start-time-field");
        netResponseSilenceField = fieldsConf
            .getString("net-response-silence-period-field");
        netResponsePeriodField = fieldsConf
            .getString("net-response-period-field");
        Conf cConf = conf.getConf("counters");
        allowTimeDeviation = cConf.getLong("start-time-deviation");
        // The configured doubles are narrowed to float.
        allowByteDeviation = (float) cConf.getDouble("byte-size-deviation");
        roughTimeDeviation = (float) cConf
            .getDouble("rough-start-time-deviation");
        roughByteDeviation = (float) cConf
            .getDouble("rough-byte-size-deviation");
        maxMatchTryPerURL = cConf.getLong("max-matches-tries-per-url");
        waitingPeriodLimit = cConf.getLong("max-record-age");
        enoughSizeToMerge = cConf.getLong("enougth-record-amount-to-merge");
        forceMergePeriod = cConf.getLong("force-merging-period");
        maxSizeOfList = cConf.getLong("max-records-in-list-size");
        amountToThrow = cConf.getLong("amount-records-to-throw");
        amountToThrowPercent = cConf.getLong("amount-records-to-throw-percent");
        maxTimeWithNoActivity = cConf.getLong("max-time-with-no-activity");
        // Must be a FreezeLinkedList for the iterator cast in merge0.
        listNetwork = new FreezeLinkedList();
        listURL = new LinkedList();
    }

    /**
     * The output record is ignored.
     */
    public void addRecord(Record inputRec, Record outputRec) {
        addRecord(inputRec);
    }

    public void addRecord(Record record) {
        // Overwrites any earlier stamp, so a record's age counts from its latest add.
        record.setLongValue(mergeStartField, System.currentTimeMillis());
        // A NetworkRecord goes to the network list; every other record type goes to the URL list.
        if (record instanceof NetworkRecord) {
            listNetwork.add(record);
        } else {
            listURL.add(record);
        }
        // merge also resets this value, so idle time is measured from the last add or merge.
        lastUpdateTime = System.currentTimeMillis();
    }

    public int getRecordCount() {
        return listNetwork.size() + listURL.size();
    }

    /**
     * Restores a branch after deserialization: it copies the settings from the persisted branch,
     * then calls setPersistent on each temp record with the matching template record and moves it
     * into a new live list. readObject0 must run first, since the temp lists are dereferenced
     * here.
     */
    public void setPersistent(Object obj) {
        NetPersistentObject spo = (NetPersistentObject) obj;
        MatcherBranch persistentBranch = (MatcherBranch) spo.getBranch();
        copyVariables(persistentBranch);
        listNetwork = new FreezeLinkedList();
        Record currRecord, record = spo.getNetRecord();
        for (Iterator iterator = listNetworkTemp.iterator(); iterator.hasNext();) {
            currRecord = (Record) iterator.next();
            currRecord.setPersistent(record);
            listNetwork.add(currRecord);
        }
        listNetworkTemp = null;
        listURL = new LinkedList();
        record = spo.getURLRecord();
        for (Iterator iterator = listURLTemp.iterator(); iterator.hasNext();) {
            currRecord = (Record) iterator.next();
            currRecord.setPersistent(record);
            listURL.add(currRecord);
        }
        listURLTemp = null;
    }

    public boolean isPersistent() {
        return false;
    }

    /**
     * Returns a new list, with network records first and then URL records; the records themselves
     * are shared, not copied.
     */
    public Collection getAllRecords() {
        ArrayList arrList = new ArrayList();
        arrList.addAll(listNetwork);
        arrList.addAll(listURL);
        return arrList;
    }

    /**
     * Ignores its argument and always clears readyToCommit.
     */
    public void calcCommit(Object obj) {
        readyToCommit = false;
    }

    public void doPrepare() throws TopicException {
    }

    /**
     * The write order (network list, URL list, lastUpdateTime) must match readObject0.
     */
    protected void writeObject0(ObjectOutputStream out) throws IOException {
        UnsharedObjectsSerializor.writeList(listNetwork, out);
        UnsharedObjectsSerializor.writeList(listURL, out);
        out.writeLong(lastUpdateTime);
    }

    /**
     * Reads into the temp lists, not the live ones; setPersistent finishes the restore.
     */
    protected void readObject0(ObjectInputStream in) throws IOException,
        ClassNotFoundException {
        listNetworkTemp = new FreezeLinkedList();
        UnsharedObjectsSerializor.readList(listNetworkTemp, in);
        listURLTemp = new LinkedList();
        UnsharedObjectsSerializor.readList(listURLTemp, in);
        lastUpdateTime = in.readLong();
    }

    /**
     * @see com.sydalia.ifweb.dataloader.network.merginglogic.MatcherBranchInterface#isReadyForMerge(java.lang.Object)
     */
    public boolean isReadyForMerge(Object key) {
        // The key is ignored. An empty branch is never ready. Example: with enoughSizeToMerge 10,
        // 12 URL and 3 network records are not enough on both sides, so the branch is ready only
        // if a list exceeds maxSizeOfList or it has been idle longer than forceMergePeriod.
        int urlSize = listURL.size();
        int netSize = listNetwork.size();
        boolean hasRecords = urlSize + netSize > 0;
        boolean enoughOnBoth = urlSize >= enoughSizeToMerge
            && netSize >= enoughSizeToMerge;
        boolean overMaxSize = urlSize > maxSizeOfList
            || netSize > maxSizeOfList;
        boolean idleTooLong = System.currentTimeMillis() - lastUpdateTime > forceMergePeriod;
        boolean res = hasRecords
            && (enoughOnBoth || overMaxSize || idleTooLong);
        return res;
    }

    /**
     * @see com.sydalia.ifweb.dataloader.network.merginglogic.MatcherBranchInterface#merge()
     */
    public Collection merge() {
        // Order matters. Aged records go first so they are never matched, the precise pass claims
        // network records before the rough pass, and set-aside network records return before the
        // overflow check so they count toward the size cap.
        ArrayList matchedUrlList = new ArrayList(listURL.size());
        listDoneNet = new ArrayList();
        dropOldURLRecords(matchedUrlList);
        dropOldNetRecords();
        preciseMerge(matchedUrlList);
        roughMerge(matchedUrlList);
        listNetwork.addAll(listDoneNet);
        listDoneNet.clear();
        checkOverFlow(matchedUrlList);
        lastUpdateTime = System.currentTimeMillis();
        return matchedUrlList;
    }

    protected void sortLists() {
        Collections.sort(listNetwork, netComparator);
        Collections.sort(listURL, urlComparator);
    }

    protected void dropLocalHostURLRecords(List target) {
        if (listURL.isEmpty())
            return;
        ListIterator listIterator = listURL.listIterator();
        Record currRecord;
        String domainName = null;
        while (listIterator.hasNext()) {
            currRecord = (Record) listIterator.next();
            domainName = currRecord.getStringValue("SCDomainName");
            if (domainName.equalsIgnoreCase("localhost")
                || domainName.equals("127.0.0.1")
                || MergeBranchManager.isUrlToIgnore(currRecord.getStringValue("SCURL"))) {
                listIterator.remove();
                target.add(currRecord);
            }
        }
    }

    /**
     * After sorting with urlTimeComparator, it pops old records from the head and stops at the
     * first record that is not old. Popped records are stamped unmerged and added to target.
     */
    protected void dropOldURLRecords(List target) {
        if (listURL.isEmpty())
            return;
        Collections.sort(listURL, urlTimeComparator);
        Record currRecord = (Record) listURL.get(0);
        while (isAnOldRecord(currRecord)) {
            listURL.remove(0);
            setAsUnmergedURLRecord(currRecord);
            target.add(currRecord);
            if (listURL.isEmpty())
                break;
            currRecord = (Record) listURL.get(0);
        }
    }

    /**
     * Same head-popping as dropOldURLRecords, but the old network records are discarded rather
     * than returned.
     */
    protected void dropOldNetRecords() {
        if (listNetwork.isEmpty())
            return;
        Collections.sort(listNetwork, netTimeComparator);
        Record currRecord = (Record) listNetwork.get(0);
        while (isAnOldRecord(currRecord)) {
            listNetwork.remove(0);
            if (listNetwork.isEmpty())
                break;
            currRecord = (Record) listNetwork.get(0);
        }
    }

    /**
     * Strict comparison. Example: with waitingPeriodLimit 60000, a record stamped at T is old at
     * T+60001 but not at T+60000.
     */
    protected boolean isAnOldRecord(Record record) {
        return System.currentTimeMillis()
            - record.getLongValue(mergeStartField) > waitingPeriodLimit;
    }

    protected void setAsUnmergedURLRecord(Record record) {
        record.setLongValue(wasMergedField, 0L);
    }

    /**
     * Walks the sorted URL list once. The network iterator is never rewound between URL records,
     * so each search resumes where the last one stopped, which is why both lists are sorted first.
     * Unmatched URL records stay in listURL for the next pass or merge.
     */
    protected void merge0(List result, long timeDeviation, float byteDeviation) {
        if (listURL.isEmpty())
            return;
        if (listNetwork.isEmpty()) {
            return;
        }
        sortLists();
        ListIterator urlIterator = listURL.listIterator();
        FreezeLinkedList.ListItr netIterator = (FreezeLinkedList.ListItr) listNetwork
            .listIterator();
        Record recURL = null, recNet = null;
        int netPointer = 0;
        while (urlIterator.hasNext()) {
            // A match on the previous URL record may have removed the last network record.
            if (listNetwork.isEmpty())
                break;
            recURL = (Record) urlIterator.next();
            // Skips network records that start too early for this URL record and leaves the
            // iterator just before the first candidate.
            passDoneNet(recURL, timeDeviation, netIterator);
            netIterator.freezePos();
            int netListSize = listNetwork.size();
            if (netListSize == 0)
                break;
            if (netIterator.hasNext()) {
                boolean match = false;
                netPointer = 0;
                // Stops on a match, at the end of the list, after maxMatchTryPerURL tries, or once
                // the network record just tried starts more than timeDeviation after the URL
                // record.
                do {
                    recNet = (Record) netIterator.next();
                    netPointer++;
                    match = isRecordsMatch(recURL, recNet, timeDeviation,
                        byteDeviation);
                } while (!match && netIterator.hasNext()
                    && netPointer < maxMatchTryPerURL
                    && isStartTimeStillGood(recURL, recNet, timeDeviation));
                if (match) {
                    handleMatching(recNet, recURL);
                    // Removes both partners so neither can be matched again in this pass or the
                    // next.
                    netIterator.remove();
                    urlIterator.remove();
                    result.add(recURL);
                }
            } else {
                // No network record remains past the current position, so the pass ends.
                break;
            }
            netIterator.unFreezePos();
        }
    }

    /**
     * Copies the network period into the URL record, marks it merged, and recomputes the server
     * period. Example: URL start 1000, response start 1300, silence 50 gives 350. Example: an
     * earlier response with period 300 and silence 100 turns a server period of 800 into 600. A
     * server period of 200 or less would stay unchanged.
     */
    protected void handleMatching(Record recNet, Record recURL) {
        recURL.setLongValue(urlNetworkPeriodField, recNet
            .getLongValue(netNetworkPeriodField));
        recURL.setLongValue(wasMergedField, 1L);
        
        long lResponseStartTime = recNet.getLongValue(netResponseStartTimeField);
        long lResponseSilence = recNet.getLongValue(netResponseSilenceField);
        long lResponsePeriod = recNet.getLongValue(netResponsePeriodField);
        long lURLStartTime = recURL.getLongValue(urlStartTimeField);
        long lServerPeriod = recURL.getLongValue(urlServerPeriodField);
        
        if( lResponseStartTime >= lURLStartTime)
        	recURL.setLongValue(urlServerPeriodField, (lResponseStartTime - lURLStartTime) + lResponseSilence);
        else if(lServerPeriod > lResponsePeriod - lResponseSilence)
        	recURL.setLongValue(urlServerPeriodField, lServerPeriod - Math.max(lResponsePeriod - lResponseSilence, 0)); 
        
    }

    /**
     * Precise pass using the base tolerances.
     */
    protected void preciseMerge(List result) {
        merge0(result, allowTimeDeviation, allowByteDeviation);
    }

    /**
     * Time tolerance is scaled and truncated; for example 200 * 2.5 gives 500. The early returns
     * skip the pass once either list has been emptied.
     */
    protected void roughMerge(List result) {
        if (listURL.isEmpty())
            return;
        if (listNetwork.isEmpty())
            return;
        merge0(result, (long) (allowTimeDeviation * roughTimeDeviation),
            roughByteDeviation);
    }

    /**
     * Moves network records from the head into listDoneNet while they start before the URL start
     * minus timeDeviation+1. The hasNext check means the last network record is never moved.
     */
    protected void dropDoneNet(Record urlRecord, long timeDeviation) {
        if (listNetwork.isEmpty())
            return;
        ListIterator netIterator = listNetwork.listIterator();
        Record recNet = (Record) netIterator.next();
        long netStartTime = recNet.getLongValue(netStartTimeField);
        long urlStartTime = urlRecord.getLongValue(urlStartTimeField)
            - (timeDeviation + 1);
        while (netIterator.hasNext() && netStartTime < urlStartTime) {
            listDoneNet.add(recNet);
            netIterator.remove();
            recNet = (Record) netIterator.next();
            netStartTime = recNet.getLongValue(netStartTimeField);
        }
    }

    /**
     * Only advances the iterator and removes nothing. At least one record is read, then previous()
     * steps back so the next call to next() returns the first record that is not too early, or the
     * last record if the list ran out.
     */
    protected void passDoneNet(Record urlRecord, long timeDeviation,
        ListIterator iterator) {
        if (listNetwork.isEmpty() || !iterator.hasNext())
            return;
        Record recNet = (Record) iterator.next();
        long netStartTime = recNet.getLongValue(netStartTimeField);
        long urlStartTime = urlRecord.getLongValue(urlStartTimeField)
            - (timeDeviation + 1);
        while (iterator.hasNext() && netStartTime < urlStartTime) {
            recNet = (Record) iterator.next();
            netStartTime = recNet.getLongValue(netStartTimeField);
        }
        iterator.previous();
    }

    protected boolean isRecordsMatch(Record recURL, Record recNet,
        long timeDeviation, float byteDeviation) {
        boolean res = isStartTimeMatch(recURL, recNet, timeDeviation)
            && isByteSizeMatch(recURL, recNet, byteDeviation);
        return res;
    }

    /**
     * Inclusive bound. Example: with deviation 500, starts of 10000 and 10500 match.
     */
    protected boolean isStartTimeMatch(Record recURL, Record recNet,
        long deviation) {
        long netStartTime = recNet.getLongValue(netStartTimeField);
        long urlStartTime = recURL.getLongValue(urlStartTimeField);
        return Math.abs(netStartTime - urlStartTime) <= deviation;
    }

    /**
     * False once the network record starts more than deviation after the URL record. Example: URL
     * 10000, network 10600, deviation 500 gives 10000 >= 10100, which is false.
     */
    protected boolean isStartTimeStillGood(Record recURL, Record recNet,
        long deviation) {
        long netStartTime = recNet.getLongValue(netStartTimeField);
        long urlStartTime = recURL.getLongValue(urlStartTimeField);
        return urlStartTime >= netStartTime - deviation;
    }

    /**
     * The network byte count is read as a Number and the URL byte count as a double.
     */
    protected boolean isByteSizeMatch(Record recURL, Record recNet,
        float deviation) {
        double netByte = ((Number) recNet.getFieldValue(byteCountField)).doubleValue(),
            urlByte = recURL.getDoubleValue(byteCountField);
        // A gap of up to 300 bytes always matches. This also covers two zero counts, so the
        // division below is not reached with a zero divisor. Example: 10000 and 10800 differ by
        // 800, and 800/10800 ≈ 0.074 matches a deviation of 0.1.
        boolean res = Math.abs(netByte - urlByte) <= 300
            ||
            Math.abs(netByte - urlByte) / Math.max(netByte, urlByte) <= deviation;
        return res;
    }

    /**
     * Each list is trimmed separately; only the dropped URL records reach target.
     */
    protected void checkOverFlow(List target) {
        dropOverflowURLRecords(target);
        dropOverflowNetRecords();
    }

    /**
     * Example: max 1000, size 1200, amountToThrow 100 drops 300 of the oldest records, leaving
     * 900. If that count would exceed the list size, the percentage applies instead: for size 1050
     * at 50%, 525 records are dropped.
     */
    protected void dropOverflowURLRecords(List target) {
        if (listURL.isEmpty())
            return;
        int size = listURL.size();
        if (size > maxSizeOfList) {
            Collections.sort(listURL, urlTimeComparator);
            Record currRecord = (Record) listURL.get(0);
            long currentAmountToThrow = (size - maxSizeOfList) + amountToThrow;
            if (currentAmountToThrow > size)
                currentAmountToThrow = (long) (size * (amountToThrowPercent / 100.0));
            for (int i = 0; i < currentAmountToThrow; i++) {
                listURL.remove(0);
                // Dropped URL records are stamped unmerged and returned like aged ones.
                setAsUnmergedURLRecord(currRecord);
                target.add(currRecord);
                if (listURL.isEmpty())
                    break;
                currRecord = (Record) listURL.get(0);
            }
        }
    }

    /**
     * Uses the same count as dropOverflowURLRecords, but the dropped network records are
     * discarded.
     */
    protected void dropOverflowNetRecords() {
        if (listNetwork.isEmpty())
            return;
        int size = listNetwork.size();
        if (size > maxSizeOfList) {
            Collections.sort(listNetwork, netTimeComparator);
            long currentAmountToThrow = (size - maxSizeOfList) + amountToThrow;
            if (currentAmountToThrow > size)
                currentAmountToThrow = (long) (size * (amountToThrowPercent / 100.0));
            for (int i = 0; i < currentAmountToThrow; i++) {
                listNetwork.remove(0);
            }
        }
    }

    /**
     * @see com.sydalia.ifweb.dataloader.network.merginglogic.MatcherBranchInterface#isTimeToDie()
     */
    public boolean isTimeToDie() {
        // A branch dies only when it is idle past maxTimeWithNoActivity and both lists are empty.
        return System.currentTimeMillis() - lastUpdateTime > maxTimeWithNoActivity
            && listNetwork.isEmpty()
            && listURL.isEmpty();
    }

}
