/*
 * Holds incoming network and URL records in two pending lists and, when merge is called, pairs
 * each URL record with a network record whose start time and byte count lie within configured
 * deviations. Matched URL records get network timing copied into them and are returned, along with
 * URL records dropped for age or overflow. Each merge runs in a fixed order: drop old records, a
 * precise pass, a looser rough pass, then trim oversized lists. Settings come from init and are
 * copied into new branches by copyVariables. The two lists are the only serialized state, and
 * setPersistent rebuilds them after readObject0. Statistics for each merge are gathered in a text
 * buffer and logged once when the merge ends.
 */
package com.sydalia.ifweb.dataloader.network.merginglogic;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.UnsharedObjectsSerializor;
import com.sydalia.api.dataloader.outputmanager.AbstractBranch;
import com.sydalia.api.dataloader.outputmanager.Branch;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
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



public class MatcherBranchDebug extends AbstractBranch implements MatcherBranchInterface {


	private static final long serialVersionUID = 1887353006097415468L;
	/**
	 * Pending network records, always a FreezeLinkedList so merge0 can cast its list iterator to
	 * FreezeLinkedList.ListItr; written by writeObject0 along with listURL.
	 */
	protected List listNetwork;
	protected List listURL;
	/**
	 * Network records set aside by dropDoneNet during a merge; merge creates it fresh and puts its
	 * contents back into listNetwork after both matching passes.
	 */
	protected transient List listDoneNet;

	/**
	 * Lists filled by readObject0 that hold deserialized records until setPersistent moves them
	 * into listNetwork and listURL; null at all other times.
	 */
	protected transient List listNetworkTemp = null;
	protected transient List listURLTemp = null;

	protected transient Comparator netComparator;
	protected transient Comparator urlComparator;
	protected transient Comparator netTimeComparator;
	protected transient Comparator urlTimeComparator;

	protected transient String mergeStartField = null;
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
	 * Largest start-time gap allowed in the precise pass; the rough pass multiplies it by
	 * roughTimeDeviation.
	 */
	protected transient long allowTimeDeviation;
	/**
	 * Byte-count tolerance as a fraction of the larger byte count, compared in isByteSizeMatch.
	 */
	protected transient float allowByteDeviation;

	protected transient float roughTimeDeviation;
	protected transient float roughByteDeviation;

	/**
	 * Upper bound on network records tried per URL record in one pass of merge0.
	 */
	protected transient long maxMatchTryPerURL;
	/**
	 * Age limit, measured from the mergeStartField stamp, beyond which isAnOldRecord drops a
	 * record.
	 */
	protected transient long waitingPeriodLimit;
	protected transient long enoughSizeToMerge;
	protected transient long forceMergePeriod;
	/**
	 * List size above which isReadyForMerge forces a merge and checkOverFlow trims the list.
	 */
	protected transient long maxSizeOfList;
	protected transient long amountToThrow;
	protected transient long amountToThrowPercent;
	protected transient long maxTimeWithNoActivity;
	protected transient boolean extended_debug;

	/**
	 * Statistics text for the merge in progress; created lazily by debug and logged and cleared by
	 * dropDebug.
	 */
	protected transient StringBuffer debug_buffer;
    /**
     * Running totals kept for the life of the branch; copyVariables resets them to zero for a new
     * branch.
     */
    protected transient long debug_url_sum;
    protected transient long debug_net_sum;
    protected transient long debug_url_matched_sum;
    protected transient long debug_total_time;

	public MatcherBranchDebug() {
	}

	/**
	 * Builds a branch that shares the settings of bm but starts with empty lists, so records never
	 * carry over between branches.
	 */
	protected MatcherBranchDebug(MatcherBranchDebug bm) {
		copyVariables(bm);
		listNetwork = new FreezeLinkedList();
		listURL = new LinkedList();
	}

	/**
	 * Copies every setting but neither list, and zeroes the running totals; the comparators are
	 * shared with bm rather than rebuilt.
	 */
	protected void copyVariables(MatcherBranchDebug bm) {
		netComparator = bm.netComparator;
		urlComparator = bm.urlComparator;
		netTimeComparator = bm.netTimeComparator;
		urlTimeComparator = bm.urlTimeComparator;
		mergeStartField = bm.mergeStartField;
		urlStartTimeField = bm.urlStartTimeField;
		netStartTimeField = bm.netStartTimeField;
		wasMergedField = bm.wasMergedField;
		byteCountField = bm.byteCountField;
		netNetworkPeriodField = bm.netNetworkPeriodField;
		urlNetworkPeriodField = bm.urlNetworkPeriodField;
		urlServerPeriodField = bm.urlServerPeriodField;
		netResponseStartTimeField = bm.netResponseStartTimeField;
		netResponseSilenceField = bm.netResponseSilenceField;
		netResponsePeriodField = bm.netResponsePeriodField;
		allowTimeDeviation = bm.allowTimeDeviation;
		allowByteDeviation = bm.allowByteDeviation;
		roughTimeDeviation = bm.roughTimeDeviation;
		roughByteDeviation = bm.roughByteDeviation;
		maxMatchTryPerURL = bm.maxMatchTryPerURL;
		waitingPeriodLimit = bm.waitingPeriodLimit;
		enoughSizeToMerge = bm.enoughSizeToMerge;
		forceMergePeriod = bm.forceMergePeriod;
		maxSizeOfList = bm.maxSizeOfList;
		amountToThrow = bm.amountToThrow;
		amountToThrowPercent = bm.amountToThrowPercent;
		maxTimeWithNoActivity = bm.maxTimeWithNoActivity;
		extended_debug = bm.extended_debug;
		debug_url_sum = 0;
		debug_net_sum = 0;
		debug_url_matched_sum = 0;
        debug_total_time=0;
	}

	/**
	 * Branch factory used by the output manager; it relies on this instance having been configured
	 * by init or setPersistent.
	 */
	public Branch createNew() {
		return new MatcherBranchDebug(this);
	}

	/**
	 * Reads the four comparator classes, the field names and the numeric limits from conf, then
	 * creates empty lists; it must run before addRecord or merge.
	 */
	public void init(Conf conf) {

		netComparator = (Comparator) InstanceFactory.newInstance(conf.getConf("network-list-record-comparator"));
		urlComparator = (Comparator) InstanceFactory.newInstance(conf.getConf("url-list-record-comparator"));
		netTimeComparator = (Comparator) InstanceFactory.newInstance(conf.getConf("network-list-record-time-comparator"));
		urlTimeComparator = (Comparator) InstanceFactory.newInstance(conf.getConf("url-list-record-time-comparator"));

		Conf fieldsConf = conf.getConf("fields");
		mergeStartField = fieldsConf.getString("merge-start-time-field");
		wasMergedField = fieldsConf.getString("url-merge-stamp-field");
		urlStartTimeField = fieldsConf.getString("url-start-time-field");
		netStartTimeField = fieldsConf.getString("net-start-time-field");

		byteCountField = fieldsConf.getString("byte-count-field");

		netNetworkPeriodField = fieldsConf.getString("net-network-period-field");
		urlNetworkPeriodField = fieldsConf.getString("url-network-period-field");
		urlServerPeriodField = fieldsConf.getString("url-server-period-field");
		netResponseStartTimeField = fieldsConf.getString("net-response-start-time-field");
		netResponseSilenceField = fieldsConf.getString("net-response-silence-period-field");
		netResponsePeriodField = fieldsConf.getString("net-response-period-field");
		// The extended-debug flag comes from the "fields" section, not from "counters", and
		// defaults to false.
		extended_debug = fieldsConf.getBoolean("extended-debug", false);

		Conf cConf = conf.getConf("counters");
		allowTimeDeviation = cConf.getLong("start-time-deviation");
		allowByteDeviation = (float) cConf.getDouble("byte-size-deviation");
		roughTimeDeviation = (float) cConf.getDouble("rough-start-time-deviation");
		roughByteDeviation = (float) cConf.getDouble("rough-byte-size-deviation");
		maxMatchTryPerURL = cConf.getLong("max-matches-tries-per-url");
		waitingPeriodLimit = cConf.getLong("max-record-age");
		enoughSizeToMerge = cConf.getLong("enougth-record-amount-to-merge");
		forceMergePeriod = cConf.getLong("force-merging-period");
		maxSizeOfList = cConf.getLong("max-records-in-list-size");
		amountToThrow = cConf.getLong("amount-records-to-throw");
		amountToThrowPercent = cConf.getLong("amount-records-to-throw-percent");
		maxTimeWithNoActivity = cConf.getLong("max-time-with-no-activity");

		listNetwork = new FreezeLinkedList();
		listURL = new LinkedList();

	}

	public void addRecord(Record inputRec, Record outputRec) {
		addRecord(inputRec);
	}

	/**
	 * Stamps the arrival time into mergeStartField, which isAnOldRecord later reads. Records are
	 * sorted into the network list by class and all others go to the URL list. Updating
	 * lastUpdateTime delays both the forced merge and isTimeToDie.
	 */
	public void addRecord(Record record) {
		record.setLongValue(mergeStartField, System.currentTimeMillis());
		if (record instanceof NetworkRecord) {
			listNetwork.add(record);
			debug_net_sum++;
		} else {
			listURL.add(record);
			debug_url_sum++;
		}
		lastUpdateTime = System.currentTimeMillis();
	}

	public int getRecordCount() {
		return listNetwork.size() + listURL.size();
	}

	/**
	 * Needs readObject0 to have run first, because it iterates listNetworkTemp and listURLTemp.
	 * Settings come from the branch held by the persistent object. Each deserialized record is
	 * given the shared net or URL record from spo, is moved into a fresh list, and the temp list
	 * is then released.
	 */
	public void setPersistent(Object obj) {
		NetPersistentObject spo = (NetPersistentObject) obj;
		MatcherBranchDebug persistentBranch = (MatcherBranchDebug) spo.getBranch();
		copyVariables(persistentBranch);
		listNetwork = new FreezeLinkedList();
		Record record = spo.getNetRecord();
		Record currRecord = null;
		Iterator iterator = listNetworkTemp.iterator();
		while (iterator.hasNext()) {
			currRecord = (Record) iterator.next();
			currRecord.setPersistent(record);
			listNetwork.add(currRecord);
		}
		listNetworkTemp = null;
		listURL = new LinkedList();

		record = spo.getURLRecord();
		iterator = listURLTemp.iterator();
		while (iterator.hasNext()) {
			currRecord = (Record) iterator.next();
			currRecord.setPersistent(record);
			listURL.add(currRecord);
		}
		listURLTemp = null;

	}

	public boolean isPersistent() {
		return true;
	}

	public Collection getAllRecords() {
		ArrayList arrList = new ArrayList();
		arrList.addAll(listNetwork);
		arrList.addAll(listURL);
		return arrList;
	}

	/**
	 * Keeps readyToCommit false on every call, whatever obj is.
	 */
	public void calcCommit(Object obj) {
		readyToCommit = false;
	}

	public void doPrepare() throws TopicException {
	}

	/**
	 * Write order is network list, URL list, then lastUpdateTime; readObject0 must read in the
	 * same order.
	 */
	protected void writeObject0(ObjectOutputStream out) throws IOException {
		UnsharedObjectsSerializor.writeList(listNetwork, out);
		UnsharedObjectsSerializor.writeList(listURL, out);
		out.writeLong(lastUpdateTime);
	}

	/**
	 * Only fills the temp lists; the live lists are rebuilt when setPersistent runs afterwards.
	 */
	protected void readObject0(ObjectInputStream in) throws IOException, ClassNotFoundException {
		listNetworkTemp = new FreezeLinkedList();
		UnsharedObjectsSerializor.readList(listNetworkTemp, in);
		listURLTemp = new LinkedList();
		UnsharedObjectsSerializor.readList(listURLTemp, in);
		lastUpdateTime = in.readLong();
	}

	@Override
	public boolean isReadyForMerge(Object key){
		int urlSize=listURL.size();
		int netSize=listNetwork.size();
		boolean b1= (urlSize+netSize >0);
		boolean b2= (urlSize>=enoughSizeToMerge && netSize >=enoughSizeToMerge);
		boolean b3= (urlSize>maxSizeOfList || netSize>maxSizeOfList);
		boolean b4= (System.currentTimeMillis()-lastUpdateTime >forceMergePeriod);
		boolean res =  b1 && (b2 || b3 || b4);
		if (res) {
			StringBuffer msg = new StringBuffer();
			msg.append("Branch is ready to merge (");
			msg.append(key);
			msg.append(")");

			if (extended_debug) {
				if (b2) {
					msg.append(":The two lists are big enough to perform merging");
				} else if (b3) {
					msg.append(":One of the lists is bigger then the maximum allowed size");
				} else if (b4) {
					msg.append(":Enough time passed since last addRecord/merging");
				}
			}
			Logger.trace("web.merge", Logger.FINE, msg.toString());
		}
		return res;
	}

	@Override
	public Collection merge() {
		debug("\r\n---------Merging START---------\r\nMerging process statistics:");
		long debug_time = System.currentTimeMillis();
		int debug_init_url = listURL.size();
		ArrayList matchedUrlList = new ArrayList(listURL.size());
		listDoneNet = new ArrayList();
		debug("URL initial size", listURL);
		debug("Network initial size", listNetwork);
		dropOldURLRecords(matchedUrlList);
		dropOldNetRecords();
		preciseMerge(matchedUrlList);
		roughMerge(matchedUrlList);
		// Network records set aside in listDoneNet return to the pending list so a later merge can
		// still match them.
		listNetwork.addAll(listDoneNet);
		listDoneNet.clear();
		// The size trim runs after matching, so it removes only records that neither pass could
		// pair.
		checkOverFlow(matchedUrlList);
		// Resetting the activity time here restarts the forceMergePeriod and maxTimeWithNoActivity
		// clocks.
		lastUpdateTime = System.currentTimeMillis();

		debug("URL final size", listURL); 
		debug("Network final size", listNetwork); 
		debug("Total URL records removed", matchedUrlList);
		int debug_url_size=matchedUrlList.size();
		double  debug_percentage = debug_url_size*100.0 /debug_init_url;
		long debug_diff = lastUpdateTime-debug_time;
		debug("Precentage of URL records removed=" + debug_percentage + (debug_percentage <10 ? " (Warning)" :"" ));
		debug("* Total procees time (milisec)=" + debug_diff);
		debug("* Avg milisec merging time per initial URL list size=" + (debug_init_url ==0 ? 0.0 : debug_diff*1.0/debug_init_url));
		debug("* Avg milisec merging time per merged URL amount=" + (debug_url_size ==0 ? 0.0 : debug_diff*1.0/debug_url_size));
		debug("*Branch Statistics:");
		debug("Total of URL record handled until now:" + debug_url_sum);
		debug("Total of Net record handled until now:" + debug_net_sum);
		debug("Precentage of URL matched:" + ((debug_url_sum ==0) ? 0.0 : (debug_url_matched_sum*100.0 )/ debug_url_sum));
        debug_total_time+=debug_diff;
        debug("Total time of branch processing until now:" +debug_total_time);
		dropDebug();
		return matchedUrlList;
	}

	/**
	 * Matching in merge0 and passDoneNet depends on the order these comparators give, as both walk
	 * the lists from their heads.
	 */
	protected void sortLists() {
		Collections.sort(listNetwork, netComparator);
		Collections.sort(listURL, urlComparator);
	}

	protected void dropLocalHostURLRecords(List result) {
		if (listURL.isEmpty()) 
			return;
		int debug_counter = 0;
		ListIterator listIterator = listURL.listIterator();
		Record currRecord;
		String domainName = null;
		while (listIterator.hasNext()) {
			currRecord = (Record) listIterator.next();
			domainName = currRecord.getStringValue("SCDomainName");
			if (domainName.equalsIgnoreCase("localhost") 
					|| 	domainName.equals("127.0.0.1")
					||  MergeBranchManager.isUrlToIgnore(currRecord.getStringValue("SCURL")) )  {
				listIterator.remove();
				debug_counter++;
				result.add(currRecord);
			}
		}
		if (extended_debug)
			debug("Localhost URL records dropped=" + debug_counter);
	}

	/**
	 * After sorting with urlTimeComparator, it removes records from the head while isAnOldRecord
	 * holds and stops at the first record that is not old. Dropped URL records get wasMergedField
	 * set to 0 and are still returned through result.
	 */
	protected void dropOldURLRecords(List result) {
		if (listURL.isEmpty()) 
			return;
		int debug_counter = 0;
		List oldURLRec=new LinkedList();

		Collections.sort(listURL, urlTimeComparator);
		Record currRecord = (Record) listURL.get(0);

		while (isAnOldRecord(currRecord)) {
			listURL.remove(0);
			debug_counter++;
			setAsUnmergedURLRecord(currRecord);
			oldURLRec.add(currRecord);
			result.add(currRecord);
			if (listURL.isEmpty())
				break;
			currRecord = (Record) listURL.get(0);
		}
		debug("Old URL records dropped=" + debug_counter);
		if (extended_debug && debug_counter >0)
			dumpList(oldURLRec,"The Old URL records dropped");
	}

	/**
	 * Works like dropOldURLRecords, but old network records are discarded and not returned to the
	 * caller.
	 */
	protected void dropOldNetRecords() {
		if (listNetwork.isEmpty()) return;
		int debug_counter=0;
		List oldNetRec = new LinkedList();
		Collections.sort(listNetwork, netTimeComparator);
		Record currRecord = (Record) listNetwork.get(0);
		while (isAnOldRecord(currRecord)) {
			oldNetRec.add( listNetwork.remove(0));
			debug_counter++;
			if (listNetwork.isEmpty()) 
				break;
			currRecord = (Record) listNetwork.get(0);
		}
		debug("Old Network records dropped=" + debug_counter);
	if (extended_debug && debug_counter >0)
		dumpList(oldNetRec,"The Old Network records dropped");
	}

	/**
	 * Example: with waitingPeriodLimit 60000, a record stamped 61000 ms ago is old and one stamped
	 * 60000 ms ago is not.
	 */
	protected boolean isAnOldRecord(Record record) {
		return (System.currentTimeMillis() - record.getLongValue(mergeStartField)) > waitingPeriodLimit;
	}

	protected void setAsUnmergedURLRecord(Record record) {
		record.setLongValue(wasMergedField, 0);
	}

	/**
	 * A single matching pass with the given tolerances. For each URL record, passDoneNet moves the
	 * network iterator past records that start too early. Then network records are tried in order
	 * until one matches, the list ends, maxMatchTryPerURL tries are used, or a network start
	 * exceeds the URL start plus the deviation. A matched pair is removed from both lists, and the
	 * URL record goes to result.
	 */
	protected void merge0(List result, long timeDeviation, float byteDeviation) {
		if (listURL.isEmpty() || listNetwork.isEmpty()) {
			debug("Matching finished. One or Both lists are empty.");
			return;
		}
		sortLists();
		if (extended_debug) {
			dumpList(listNetwork,"Net");
			dumpList(listURL,"URL");
		}
		int debug_counter = 0;
		int debug_f_counter = 0;
		int debug_iteration_tmp = 0;
		int debug_iteration_sum = 0;
		int debug_iteration_max = 0;
		int debug_iteration_min = 0;
		int debug_f_iteration_sum = 0;
		int debug_f_iteration_max = 0;

		ListIterator urlIterator = listURL.listIterator();
		FreezeLinkedList.ListItr netIterator = (FreezeLinkedList.ListItr) listNetwork.listIterator();

		Record recURL = null;
		Record recNet = null;
		int netPointer = 0;
		boolean match;

		while (urlIterator.hasNext()) {

			if (listNetwork.isEmpty()) {
				break;
			}
			recURL = (Record) urlIterator.next();
			if (extended_debug)
				debugIt("Current URL record:" + recURL.toString());
			// freezePos is called after skipping early records and unFreezePos at the end of each
			// URL iteration; the scan loop then runs between these two calls.
			passDoneNet(recURL, timeDeviation,netIterator);
			netIterator.freezePos();
			int netListSize = listNetwork.size();

			// No network record is left at or after the current position, so no later URL record
			// in this pass can match either.
			if (netListSize == 0 || !netIterator.hasNext())
				break;
			match = false;
			debug_iteration_tmp = 0;
			netPointer = 0;
			do {

				recNet = (Record) netIterator.next();
				if (extended_debug)
					debugIt("Current Net record:" + recNet.toString() + "\npointer:" + netPointer); 
				debug_iteration_tmp++;
				netPointer++;
				match = isRecordsMatch(recURL, recNet, timeDeviation, byteDeviation);
				if (extended_debug)
					debugIt(match ? "Matched !!" : "NO matching");
			} while (!match && netIterator.hasNext() && netPointer < maxMatchTryPerURL && isStartTimeStillGood(recURL, recNet, timeDeviation));
			if (match) {
				if (extended_debug)
					debugIt("Post Matching:Start");
				// Timing is copied into the URL record before the network record is removed from
				// the list.
				handleMatching(recNet, recURL);
				netIterator.remove();
				if (extended_debug)
					debugIt("Remove network record:" + recNet);
				urlIterator.remove();
				if (extended_debug)
					debugIt("Removing URL record:" + recURL);
				result.add(recURL);
				debug_counter++;
				debug_iteration_sum += debug_iteration_tmp;
				debug_iteration_max = Math.max(debug_iteration_max, debug_iteration_tmp);
				// A minimum of 0 means no match has been recorded yet, so the first match sets it.
				debug_iteration_min = (debug_iteration_min == 0) ? debug_iteration_tmp : Math.min(debug_iteration_min, debug_iteration_tmp);
	              
				if (extended_debug)
					debugIt("Post Matching:End");
			} else {
				debug_f_counter++;
				debug_f_iteration_sum += debug_iteration_tmp;
				debug_f_iteration_max = Math.max(debug_f_iteration_max, debug_iteration_tmp);
			}
			netIterator.unFreezePos();
		}
        debug_url_matched_sum+=debug_counter;
		debug("* Matching process: (Time dev=" + timeDeviation + ", Byte Dev=" + byteDeviation + ")");
		debug("Amount of records that were matched (from each list) =" + debug_counter);
		if (extended_debug) {
			debug("Total iterations for all matched-URL=" + debug_iteration_sum);
			debug("Avg iterations per matched-URL=" + ((debug_counter == 0) ? 0.0 : debug_iteration_sum * 1.0 / debug_counter));
			debug("Max iterations per matched-URL=" + debug_iteration_max);
			debug("Min iterations per matched-URL=" + debug_iteration_min);
			debug("Total iterations for all un-matched-URL=" + debug_f_iteration_sum);
			debug("Avg iterations per un-matched-URL=" + ((debug_f_counter == 0) ? 0.0 : debug_f_iteration_sum * 1.0 / debug_f_counter));
			debug("Max iterations per un-matched-URL=" + debug_f_iteration_max);
		}

	}

	/**
	 * Copies the network period into the URL record, marks it merged with 1, and adjusts its
	 * server period. If the response starts at or after the URL start, the server period becomes
	 * the gap plus the silence: response start 1200, URL start 1000 and silence 50 give 250.
	 * Otherwise the server period is cut by response period minus silence, and only when it is
	 * larger: 400, 150 and 50 give 300.
	 */
	protected void handleMatching(Record recNet, Record recURL) {

		recURL.setLongValue(urlNetworkPeriodField, recNet.getLongValue(netNetworkPeriodField));
		if (extended_debug)
			debugIt("Setting URL network time:" + recNet.getLongValue(netNetworkPeriodField));
		recURL.setLongValue(wasMergedField, 1);
		long lResponseStartTime = recNet.getLongValue(netResponseStartTimeField);
		long lResponseSilence = recNet.getLongValue(netResponseSilenceField);
		long lResponsePeriod = recNet.getLongValue(netResponsePeriodField);

		long lURLStartTime = recURL.getLongValue(urlStartTimeField);

		long lServerPeriod = recURL.getLongValue(urlServerPeriodField);
		if (lResponseStartTime >= lURLStartTime) {

			recURL.setLongValue(urlServerPeriodField, lResponseStartTime - lURLStartTime + lResponseSilence);
		} else {
			if (lServerPeriod > lResponsePeriod - lResponseSilence) {
				recURL.setLongValue(urlServerPeriodField, lServerPeriod - Math.max(lResponsePeriod - lResponseSilence,0));
			}
		}
	}

	/**
	 * Uses the configured tolerances unchanged.
	 */
	protected void preciseMerge(List result) {
		debug("Starting precise merge:\r\n-----------------------");
		merge0(result, allowTimeDeviation, allowByteDeviation);

	}

	/**
	 * Example: allowTimeDeviation 100 and roughTimeDeviation 2.5 give a 250 time window, truncated
	 * to a long; the byte tolerance is roughByteDeviation itself, not a multiple of
	 * allowByteDeviation.
	 */
	protected void roughMerge(List result) {
		if (listURL.isEmpty() || listNetwork.isEmpty()) {
			return;
		}
		debug("Starting rough merge:\r\n---------------------");
		merge0(result, (long) (allowTimeDeviation * roughTimeDeviation), roughByteDeviation);

	}

	/**
	 * Moves network records from the head of the list into listDoneNet while their start time is
	 * below the URL start minus (deviation + 1). It reads the first element without checking the
	 * iterator, and listDoneNet must already exist, as merge sets it up.
	 */
	protected void dropDoneNet(Record urlRecord, long timeDeviation) {
		if (listNetwork.isEmpty()) {
			return;
		}
		if (extended_debug)
			debugIt("dropDoneNet:Start");
		ListIterator iterator = listNetwork.listIterator();
		Record recNet = (Record) iterator.next();
		long netStartTime = recNet.getLongValue(netStartTimeField);
		long urlStartTime = urlRecord.getLongValue(urlStartTimeField) - (timeDeviation+1);
		if (extended_debug) {
			debugIt("The URL time starttime threshold:" + urlStartTime);
			debugIt("Current Network starttime:" + netStartTime);
		}
		while (iterator.hasNext() && netStartTime < urlStartTime ) {
			listDoneNet.add(recNet);
			iterator.remove();
			if (extended_debug)
				debugIt("Removeing Net record:" + recNet);
			recNet = (Record) iterator.next();
			netStartTime = recNet.getLongValue(netStartTimeField);
			if (extended_debug)
				debugIt("Current Network starttime:" + netStartTime);
		}

		if (extended_debug)
			debugIt("dropDoneNet:End");
	}

	/**
	 * Moves the iterator without removing anything. Example: URL start 5000 and deviation 100 give
	 * a threshold of 4899, so network records starting below 4899 are passed. The final previous()
	 * steps back so the next next() returns the first record at or beyond the threshold, or the
	 * last record when the list runs out.
	 */
	protected void passDoneNet(Record urlRecord, long timeDeviation, ListIterator iterator) {
		if (listNetwork.isEmpty() || !iterator.hasNext()) {
			return;
		}
		if (extended_debug)
			debugIt("passDoneNet:Start");
		Record recNet = (Record) iterator.next();
		long netStartTime = recNet.getLongValue(netStartTimeField);
		long urlStartTime = urlRecord.getLongValue(urlStartTimeField) - (timeDeviation +1);

		if (extended_debug) {
			debugIt("The URL time starttime threshold:" + urlStartTime);
			debugIt("Current Network starttime:" + netStartTime);
		}
		while (iterator.hasNext() && netStartTime < urlStartTime ) {
			recNet = (Record) iterator.next();
			netStartTime = recNet.getLongValue(netStartTimeField);
			if (extended_debug)
				debugIt("Current Network starttime:" + netStartTime);
		}
		iterator.previous();
		if (extended_debug)
			debugIt("dropDoneNet:End");
	}

	/**
	 * Byte counts are compared only when the start times already match.
	 */
	protected boolean isRecordsMatch(Record recURL, Record recNet, long timeDeviation, float byteDeviation) {
		return isStartTimeMatch(recURL, recNet, timeDeviation) && isByteSizeMatch(recURL, recNet, byteDeviation);
	}

	/**
	 * The range is inclusive: with deviation 100, start times 1000 and 1100 match, but 1000 and
	 * 1101 do not.
	 */
	protected boolean isStartTimeMatch(Record recURL, Record recNet, long deviation) {
		long netStartTime = recNet.getLongValue(netStartTimeField);
		long urlStartTime = recURL.getLongValue(urlStartTimeField);
		boolean res = (Math.abs(netStartTime - urlStartTime) <= deviation);
		if (extended_debug)
			debugIt(res ? "Matching:Starttime OK" : "Matching:Starttime not matched");
		return res;
	}

	/**
	 * False once the network record starts more than deviation after the URL record; merge0 then
	 * stops scanning, since later records in its order are not tried.
	 */
	protected boolean isStartTimeStillGood(Record recURL, Record recNet, long deviation) {
		long netStartTime = recNet.getLongValue(netStartTimeField);
		long urlStartTime = recURL.getLongValue(urlStartTimeField);
		boolean res = (urlStartTime >= (netStartTime - deviation));
		if (extended_debug)
			debugIt("StartTime is " + (res ? "still good" : "not valid"));
		return res;
	}

	/**
	 * A gap of up to 300 bytes always passes. Otherwise the gap is divided by the larger count:
	 * 10000 and 10500 give 500/10500 ≈ 0.048, which passes a deviation of 0.05.
	 */
	protected boolean isByteSizeMatch(Record recURL, Record recNet, float deviation) {
		double netByte = ((Number) recNet.getFieldValue(byteCountField)).doubleValue();
		double urlByte = recURL.getDoubleValue(byteCountField);
		boolean res = (Math.abs(netByte - urlByte) <= 300 || Math.abs(netByte - urlByte)/Math.max(netByte,urlByte) <= deviation);
		if (extended_debug)
			debugIt(res ? "Matching:ByteCount OK" : "Matching:ByteCount not matched");
		return res;
	}

	/**
	 * The URL list is trimmed before the network list. Only URL records go to result.
	 */
	protected void checkOverFlow(List result) {
		dropOverflowURLRecords(result);
		dropOverflowNetRecords();

	}

	/**
	 * Trims only when the list exceeds maxSizeOfList, taking the oldest by urlTimeComparator.
	 * Example: size 120, limit 100, amountToThrow 10 gives 30. If that count exceeds the size, a
	 * percentage is used instead: 120 - 100 + 200 = 220 is over 120, so 25% gives 30.
	 */
	protected void dropOverflowURLRecords(List result) {
		if (listURL.isEmpty())
			return;
		int debug_counter = 0;

		int size = listURL.size();

		if (size > maxSizeOfList) {
			Collections.sort(listURL, urlTimeComparator);
			Record currRecord = (Record) listURL.get(0);
			long currentAmountToThrow = size - maxSizeOfList + amountToThrow;
			if (currentAmountToThrow > size) {
				currentAmountToThrow = (long) (size * (amountToThrowPercent / (double) 100));
			}
			for (int i = 0; i < currentAmountToThrow; i++) {
				listURL.remove(0);
				debug_counter++;
				setAsUnmergedURLRecord(currRecord);
				result.add(currRecord);
				if (listURL.isEmpty())
					break;
				currRecord = (Record) listURL.get(0);
			}
		}
		debug("Amount of records removed from URL List because of overflow=" + debug_counter);
	}

	/**
	 * Same count rule as the URL trim, but removed network records are discarded, not returned.
	 */
	protected void dropOverflowNetRecords() {
		if (listNetwork.isEmpty())
			return;
		int debug_counter = 0;
		int size = listNetwork.size();

		if (size > maxSizeOfList) {
			Collections.sort(listNetwork, netTimeComparator);
			long currentAmountToThrow = size - maxSizeOfList + amountToThrow;
			if (currentAmountToThrow > size) {
				currentAmountToThrow = (long) (size * (amountToThrowPercent / (double) 100));
			}
			for (int i = 0; i < currentAmountToThrow; i++) {
				listNetwork.remove(0);
				debug_counter++;
			}
		}
		debug("Amount of records removed from Network List because of overflow=" + debug_counter);
	}

	@Override
	public boolean isTimeToDie() {
		return (System.currentTimeMillis() - lastUpdateTime) > maxTimeWithNoActivity && listNetwork.isEmpty() && listURL.isEmpty();
	}

	protected void debug(String msg, List list0) {
		debug(msg + "=" + (list0.size()));

	}

	protected void debugIt(String msg) {
		debug(msg);
	}

	/**
	 * Messages pile up in debug_buffer, each ending in CRLF, and are logged only when dropDebug
	 * runs at the end of merge.
	 */
	protected void debug(String msg) {
		if (debug_buffer == null) {
			debug_buffer = new StringBuffer();
		}

		debug_buffer.append(msg);
		debug_buffer.append("\r\n");

	}

	/**
	 * Logs the whole buffer as one trace entry and nulls it, so the next merge starts with fresh
	 * text.
	 */
	protected void dropDebug() {
		if (debug_buffer == null) {
			return;
		}
		debug_buffer.append("----------Merging  END----------");
		Logger.trace("web.merge", Logger.FINE, debug_buffer);
		debug_buffer = null;
	}

	/**
	 * The start time uses the configured field for the record's class, but the byte count is read
	 * from the literal field name "ByteCount", not from byteCountField.
	 */
	protected void dumpList(List list,String name) {
		debugIt("\n"+name+":");
		
		int size = list.size();

		for (int i = 0; i < size; i++) {
			Record rec = (Record) list.get(i);
			if (rec instanceof NetworkRecord) {
				debugIt("ST=" + rec.getFieldValue(netStartTimeField) + ", B=" + rec.getFieldValue("ByteCount"));
			} else
				debugIt("ST=" + rec.getFieldValue(urlStartTimeField) + ", B=" + rec.getFieldValue("ByteCount"));

		}
	}
}
