package com.sydalia.api.dataloader.summarystep;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordcomparator.RecordComparator;
import com.sydalia.api.dataloader.infra.transaction.UnsharedObjectsSerializor;
import com.sydalia.api.dataloader.outputmanager.AbstractBranch;
import com.sydalia.api.dataloader.outputmanager.Branch;
import com.sydalia.api.dataloader.outputmanager.FileHandler;
import com.sydalia.api.dataloader.outputmanager.OutputterException;
import com.sydalia.api.dataloader.outputmanager.PersistentObject;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.shared.util.time.I3Time;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Branch for SummaryStep. Maintains a TreeMap of records (key,value),
 * sorted by the configured RecordComparator. The key and value are the same
 * record.
 */
@SuppressWarnings("unchecked")
public class SummaryBranch extends AbstractBranch {
	private static final long serialVersionUID = 3984002930103415692L;
	// branch attributes
	protected transient RecordProcessor recordProcessor;
	protected transient RecordComparator recordComparator;
	/**
	 * Keyed by the comparator, so records that compare equal share one entry; key and value are
	 * always the same instance.
	 */
	protected transient TreeMap<Record, Record> summaryHash;

	// attributes for deserialization ONLY. They should be null in other cases.
	protected transient Map<Object,Object> tempSummaryMap = null;

	// settings (including not serializing settings)
	protected transient String fieldBranchStartTime;
	protected transient long branchPeriod;
	protected transient long summaryExportDelay;
	protected transient long summaryBranchDelay;
	protected transient long summaryLastUTDelay;

	// timestamps
	protected transient long createTime;

	public SummaryBranch() {
	}

	/**
	 * Ctor for creating new Branch's (See createNew())
	 */
	protected SummaryBranch(SummaryBranch branch) {
		// The processor and comparator are shared with the source branch, while the file handler
		// gets a fresh instance per branch.
		recordProcessor = branch.recordProcessor;
		recordComparator = branch.recordComparator;
		if (branch.m_fileHandler != null) {
			m_fileHandler = ((FileHandler)branch.m_fileHandler).createNew();
		}
		// summaryExportDelay is not copied here; the other delays already carry its derived
		// defaults.
		fieldBranchStartTime = branch.fieldBranchStartTime;
		summaryBranchDelay = branch.summaryBranchDelay;
		summaryLastUTDelay = branch.summaryLastUTDelay;
		branchPeriod = branch.branchPeriod;
		// create timestamps
		lastUpdateTime = I3Time.getTime();
		createTime = lastUpdateTime;
		// create the tree map
		summaryHash = new TreeMap<Record, Record>(recordComparator);

	}

	public void init(Conf conf) {
		recordProcessor = (RecordProcessor)InstanceFactory
				.newInstance(conf.getConf("record-processor"));
		recordComparator = (RecordComparator)InstanceFactory
				.newInstance(conf.getConf("comparator"));
		// simple output manager is not mandatory
		Conf outputManagerConf = null;
		// A missing output-manager section leaves m_fileHandler null, and a committed branch then
		// writes no output.
		try {
			outputManagerConf = conf.getConf("output-manager");
		} catch (ConfigurationException x) {
		}
		if (outputManagerConf != null) {
			m_fileHandler = (FileHandler)InstanceFactory.newInstance(outputManagerConf);
		}
		summaryHash = new TreeMap<Record, Record>(recordComparator);

		fieldBranchStartTime = conf.getString("branch-start-time");
		// Default 90000 ms (90 s); the branch and update-time delays fall back to whatever this
		// resolves to.
		summaryExportDelay = conf.getLong("summary-export-delay", 90000);
		summaryBranchDelay = conf
				.getLong("summary-branch-delay", summaryExportDelay);
		summaryLastUTDelay = conf.getLong("summary-update-time-delay",
				summaryExportDelay);
		branchPeriod = conf.getLong("branch-period");

		lastUpdateTime = I3Time.getTime();
		createTime = lastUpdateTime;
	}

	/**
	 * Create a new Branch based on this branch <br>
	 * All unsynch data (current updated records and timessamps) will be
	 * (re)created
	 */
	public Branch createNew() {
		return new SummaryBranch(this);
	}

	/**
	 * @see com.sydalia.api.dataloader.outputmanager.Branch#isPersistent()
	 */
	public boolean isPersistent() {
		// A freshly deserialized branch has a null summaryHash until setPersistent runs, so it
		// reports not persistent.
		return summaryHash != null;
	}

	/**
	 * @see com.sydalia.api.dataloader.outputmanager.Branch#setPersistent(java.lang.Object)
	 */
	public void setPersistent(Object persistentObject) {
		PersistentObject spo = (PersistentObject)persistentObject;
		Record record = spo.getRecord();
		SummaryBranch persistentBranch = (SummaryBranch)spo.getBranch();
		// set branch attributes
		recordProcessor = persistentBranch.recordProcessor;
		recordComparator = persistentBranch.recordComparator;
		if (persistentBranch.m_fileHandler != null) {
			m_fileHandler = ((FileHandler)persistentBranch.m_fileHandler).createNew();
		}
		fieldBranchStartTime = persistentBranch.fieldBranchStartTime;
		summaryExportDelay = persistentBranch.summaryExportDelay;
		summaryBranchDelay = persistentBranch.summaryBranchDelay;
		summaryLastUTDelay = persistentBranch.summaryLastUTDelay;
		branchPeriod = persistentBranch.branchPeriod;

		// restore the tree map
		summaryHash = new TreeMap<Record, Record>(recordComparator);
		
		// Iterating keys of the temp map; each record is reattached to the persistent record
		// before being inserted into the comparator-ordered map.
		Iterator<?> valIter = tempSummaryMap.keySet().iterator();
		Record curRecord = null;
		while (valIter.hasNext()) {
			curRecord = (Record)valIter.next();
			curRecord.setPersistent(record);
			summaryHash.put(curRecord, curRecord);
		}
		// Released so the deserialization-only map is null outside restore.
		tempSummaryMap = null;
	}
	
	/**
	 * @see com.sydalia.api.dataloader.outputmanager.AbstractBranch#writeObject0
	 */
	protected void writeObject0(ObjectOutputStream out) throws IOException {
		// Order written here (map, lastUpdateTime, createTime) must match readObject0 exactly.
		UnsharedObjectsSerializor.writeMap(summaryHash, out);
		out.writeLong(lastUpdateTime);
		out.writeLong(createTime);
	}

	/**
	 * Called by readObject()
	 */
	protected void readObject0(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		tempSummaryMap = new HashMap();
		UnsharedObjectsSerializor.readMap(tempSummaryMap, in );
		lastUpdateTime = in.readLong();
		createTime = in.readLong();
	}

	/** return the record from the tree map. null if not exists */
	protected Record getRecord(Record record) {
		return summaryHash.get(record);
	}

	/** return all the records from the tree map */
	public Collection<Record> getAllRecords() {
		return summaryHash.values();
	}

	/**
	 * Add record to the tree map, using recordProcessor to merge <br>
	 * update last update time
	 */
	public void addRecord(Record record) {
		// get old record
		Record rec = getRecord(record);
		// On first sight the incoming record itself becomes the stored summary, so the processor
		// then merges it into itself.
		if (rec == null) { // first time counting
			summaryHash.put(record, record);
			rec = record;
		}
		// calc new summary record
		recordProcessor.process(record, rec);
		// Any added record postpones the update-time commit rule.
		lastUpdateTime = I3Time.getTime();
	}
	
	public void addRecord(Record inputRec, Record outputRec) {
		// get old record
		Record rec = getRecord(outputRec);
		// The output record is the key and accumulator; the input record is only merged into it.
		if (rec == null) { // first time counting
			summaryHash.put(outputRec, outputRec);
			rec = outputRec;
		}
		// calc new summary record
		recordProcessor.process(inputRec, rec);
		lastUpdateTime = I3Time.getTime();
	}

	/** return true size of the tree */
	public int getRecordCount() {
		return summaryHash.size();
	}

	/** branch period in millies */
	public long getBranchPeriod() {
		return branchPeriod;
	}

	/**
	 * Branch start time based on the first record in the map
	 */
	public long getBranchStartTime() {
		// Throws NoSuchElementException when the map is empty, so calcCommit must not run before a
		// record is added.
		Record keyRecord = summaryHash.get(summaryHash.firstKey());
		return keyRecord.getLongValue(fieldBranchStartTime);
	}

	/**
	 * Implements the following logic: <br>
	 * if createTime is before branchStartTime + branchPeriod // normal branch <br>
	 * calcCommitForBranchDelay(commitRequest.time) <br>
	 * else <br>
	 * calcCommitForUpdateTime(commitRequest.time) <br>
	 */
	public void calcCommit(Object commitRequest) {
		readyToCommit = false;
		long commitRequestTime = ((Long)commitRequest).longValue();
		// A branch created after its own period ended (late data) commits on idle time instead of
		// the period end. Example: start 0, period 60000, createTime 70000 uses the update-time
		// rule.
		if (createTime < getBranchStartTime() + getBranchPeriod()) { // normal
																		// branch
			readyToCommit = calcCommitForBranchDelay(commitRequestTime);
		} else { // post last branch delay
			readyToCommit = calcCommitForUpdateTime(commitRequestTime);
		}
	}

	/** check weather currentTime > branchStartTime+branchPeriod+branchDelay */
	protected boolean calcCommitForBranchDelay(long commitRequestTime) {
		// Example: start 0, period 60000, delay 90000 gives ready only for request time above
		// 150000.
		return getBranchStartTime() + getBranchPeriod() + summaryBranchDelay < commitRequestTime;
	}

	/**
	 * check weather currentTime > lastUpdateTime+lastUTDelay
	 */
	protected boolean calcCommitForUpdateTime(long commitRequestTime) {
		return getLastUpdateTime() + summaryLastUTDelay < commitRequestTime;
	}

	/**
	 * If readyToCommit, do the output if necessary
	 */
	public void doPrepare() throws TopicException {
		if (isReadyToCommit() && m_fileHandler != null) {
			try {
				// Writes every summary record in comparator order in one call.
				m_fileHandler.writeRecord(summaryHash.values());
			} catch (OutputterException ex) {
				throw new TopicException(ex);
			}
		}
	}
	public void doPostPrepare() throws TopicException {
		if (isReadyToCommit() && m_fileHandler != null) {
			try {
				m_fileHandler.finalizeWriting();
			} catch (OutputterException ex) {
				throw new TopicException(ex);
			}
		}	
	}
	public void write(FileOutputStream fileOutputStream) throws IOException {
		Iterator<Map.Entry<Record, Record>> entryIter = summaryHash.entrySet()
				.iterator();
		Record key = null;
		Record value = null;
		// Debug dump; keys and values are printed via their toString.
		fileOutputStream.write("<Records>\n".getBytes());
		while (entryIter.hasNext()) {
			Map.Entry<Record, Record> entry = entryIter.next();
			key = entry.getKey();
			value = entry.getValue();
			fileOutputStream.write("<RecordEntry>\n".getBytes());
			fileOutputStream.write("<Key>\n".getBytes());
			fileOutputStream.write((key + "\n").getBytes());
			fileOutputStream.write("</Key>\n".getBytes());
			fileOutputStream.write("<Value>\n".getBytes());
			fileOutputStream.write((value + "\n").getBytes());
			fileOutputStream.write("</Value>\n".getBytes());
			fileOutputStream.write("</RecordEntry>\n".getBytes());
		}
		fileOutputStream.write("</Records>\n".getBytes());
		DateFormat dateFormate = new SimpleDateFormat("d MMM yyyy HH:mm:ss zzz");
		// Timestamps are rendered in GMT regardless of the host time zone.
		dateFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
		fileOutputStream.write(("<lastUpdateTime>"
				+ dateFormate.format(new Date(lastUpdateTime)) + "</lastUpdateTime>\n")
				.getBytes());
		fileOutputStream.write(("<createTime>"
				+ dateFormate.format(new Date(createTime)) + "</createTime>\n")
				.getBytes());
	}
	
}
