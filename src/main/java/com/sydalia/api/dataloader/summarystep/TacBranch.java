/*
 * Streams records straight to an output handler instead of keeping them in memory, keeping only
 * the first record as the reference for the branch start time. On the first addRecord it picks
 * either the configured transactional file handler or the empty-file handler, depending on whether
 * the current time is still within branch start plus period plus branch delay; that choice then
 * holds for the branch. Commit needs both the branch window and the create delay to have passed,
 * after which doPrepare closes the chosen handler. Serialization saves the handler's inner status,
 * the reference record and both timestamps, and setPersistent later rebuilds handlers from a
 * configured branch and restores that status.
 */
package com.sydalia.api.dataloader.summarystep;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.AbstractBranch;
import com.sydalia.api.dataloader.outputmanager.Branch;
import com.sydalia.api.dataloader.outputmanager.FileHandler;
import com.sydalia.api.dataloader.outputmanager.OutputHandler;
import com.sydalia.api.dataloader.outputmanager.PersistentObject;
import com.sydalia.api.dataloader.outputmanager.TransFileHandler;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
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
import java.util.TimeZone;

public class TacBranch extends AbstractBranch {
	private static final long serialVersionUID = 3048392305518932401L;

	/**
	 * Always created: init reads its settings from empty-file-handler inside output-manager, or
	 * from the top level when output-manager is absent, and the copy constructor and setPersistent
	 * call createNew on it without a null check.
	 */
	protected transient OutputHandler emptyFileHandler;
	/**
	 * Chosen lazily on the first addRecord and then reused; setFileHandler resets it to null so
	 * the next record chooses again.
	 */
	protected transient OutputHandler actualFileHandler = null;
	
	// timestamps
	protected transient long createTime;

	// branch attributes
	protected transient RecordProcessor recordProcessor;

	// settings (including not serializing settings)
	protected transient String fieldBranchStartTime;
	protected transient long branchPeriod;
	protected transient long summaryBranchDelay;
	protected transient long summaryCreateDelay;

	// following attributes are serialized manually in writeObject0 (unshared)
	protected transient long fileHandlerPointer;
	/**
	 * The first record added, or the deserialized one; getBranchStartTime reads
	 * fieldBranchStartTime from it, so start-time, range and commit checks need a record first.
	 * fileHandlerPointer holds the inner status read back in readObject0, where a positive value
	 * means a file was open.
	 */
	protected transient Record record;

	public TacBranch() {
		createTime = com.sydalia.shared.util.time.I3Time.getTime();
	}

	/**
	 * Ctor for creating new Branch's (See createNew())
	 */
	private TacBranch(TacBranch branch) {
		recordProcessor = branch.recordProcessor;
		if (branch.m_fileHandler != null) {
			m_fileHandler = ((FileHandler)branch.m_fileHandler).createNew();
		}
		emptyFileHandler = ((FileHandler)branch.emptyFileHandler).createNew();
		fieldBranchStartTime = branch.fieldBranchStartTime;
		branchPeriod = branch.branchPeriod;
		summaryBranchDelay = branch.summaryBranchDelay;
		summaryCreateDelay = branch.summaryCreateDelay;
		// create timestamps
		createTime = com.sydalia.shared.util.time.I3Time.getTime();
	}

	public void init(Conf conf) {
		recordProcessor = (RecordProcessor)InstanceFactory
				.newInstance(conf.getConf("record-processor"));
		Conf outputManagerConf = null;
		try {
			outputManagerConf = conf.getConf("output-manager");
		} catch (ConfigurationException x) {
		}
		if (outputManagerConf != null) {
			m_fileHandler = (FileHandler)InstanceFactory.newInstance(outputManagerConf);
			// The handler must be a TransFileHandler because writeObject0, setPersistent and
			// setFileHandler cast it to read or set its inner status.
			validateFileHandler(m_fileHandler);
			emptyFileHandler = (FileHandler)InstanceFactory
					.newInstance(outputManagerConf.getConf("empty-file-handler"));
		} else { // no output-manager at all , same as m_fileHandler=null
			emptyFileHandler = (FileHandler)InstanceFactory
					.newInstance(conf.getConf("empty-file-handler"));
		}

		fieldBranchStartTime = conf.getString("branch-start-time");
		// The defaults are 900000 ms for the branch delay and 300000 ms for the create delay.
		summaryBranchDelay = conf.getLong("summary-branch-delay", 15 * 60 * 1000);// 15
																				// min
		summaryCreateDelay = conf.getLong("summary-create-time-delay",
				5 * 60 * 1000);
		branchPeriod = conf.getLong("branch-period");
	}

	/**
	 * Create a new Branch based on this branch <br>
	 * All unsynch data (current updated records and timessamps) will be
	 * (re)created
	 */
	public Branch createNew() {
		return new TacBranch(this);
	}

	/**
	 * The record is written at once and never stored; only the first one is kept as the reference.
	 */
	public void addRecord(Record record) {
		if (this.record == null) {
			this.record = record;
		}
		if (actualFileHandler == null) {
			if (isInOpenFileRange()) {
				actualFileHandler = m_fileHandler;
			} else {
				actualFileHandler = emptyFileHandler;
			}
		}
		
		try {
			actualFileHandler.writeRecord(record);
		} catch (Exception ex) {
		    throw new DataLoaderRTException(ex);
		}
	}

	/**
	 * Here outputRec becomes the reference and is filled by recordProcessor from inputRec before
	 * it is written.
	 */
	public void addRecord(Record inputRec, Record outputRec) {
		if (this.record == null) {
			this.record = outputRec;
		}
		recordProcessor.process(inputRec, outputRec);
		if (actualFileHandler == null) {
			if (isInOpenFileRange()) {
				actualFileHandler = m_fileHandler;
			} else {
				actualFileHandler = emptyFileHandler;
			}
		}
		
		try {
			actualFileHandler.writeRecord(outputRec);
		} catch (Exception ex) {
		    throw new DataLoaderRTException(ex);
		}
	}

	/** check weather currentTime <= branchStartTime+branchPeriod+branchDelay */
	protected boolean isInOpenFileRange() {
		// This uses the wall clock, not the commit request time, and the bound is inclusive: with
		// start 0, period 3600000 and delay 900000, the real file is used up to time 4500000, and
		// from 4500001 on the empty handler is used.
		return getBranchStartTime() + getBranchPeriod() + summaryBranchDelay >= I3Time.getTime();
	}

	/** branch period in millies */
	public long getBranchPeriod() {
		return branchPeriod;
	}

	/**
	 * Branch start time based on the first record added to this branch
	 */
	public long getBranchStartTime() {
		return record.getLongValue(fieldBranchStartTime);
	}

	/**
	 * Ready to commit when both: <br>
	 * branchStartTime + branchPeriod + branchDelay < commitRequest.time <br>
	 * createTime + createDelay < commitRequest.time <br>
	 */
	public void calcCommit(Object commitRequest) {
		readyToCommit = false;
		long commitRequestTime = ((Long)commitRequest).longValue();
		// With start 0, period 3600000, branch delay 900000, createTime 4000000 and create delay
		// 300000, a request at 4600000 passes both checks (4500000 and 4300000 are below it),
		// while one at 4400000 fails the first.
		readyToCommit = (

		getBranchStartTime() + getBranchPeriod() + summaryBranchDelay < commitRequestTime

		&&

		createTime + summaryCreateDelay < commitRequestTime);
	}

	public boolean isPersistent() {
		return true;
	}

	public void setPersistent(Object persistentObject) {
		PersistentObject spo = (PersistentObject)persistentObject;
		Record perRecord = spo.getRecord();
		// record must already be set by readObject0; the persistent record from the object is
		// attached to it.
		record.setPersistent(perRecord);

		TacBranch persistentBranch = (TacBranch)spo.getBranch();
		recordProcessor = persistentBranch.recordProcessor;
		fieldBranchStartTime = persistentBranch.fieldBranchStartTime;
		summaryBranchDelay = persistentBranch.summaryBranchDelay;
		summaryCreateDelay = persistentBranch.summaryCreateDelay;
		branchPeriod = persistentBranch.branchPeriod;
		emptyFileHandler = ((FileHandler)persistentBranch.emptyFileHandler).createNew();
		if (persistentBranch.m_fileHandler != null) {
			m_fileHandler = ((FileHandler)persistentBranch.m_fileHandler).createNew();
		}

		// A handler already chosen on the configured branch is copied; otherwise the saved pointer
		// is pushed into m_fileHandler and decides between the real file and the empty handler,
		// and is then cleared.
		actualFileHandler = persistentBranch.actualFileHandler;
		if (actualFileHandler!=null){ // was open before hibernation
			actualFileHandler = ((FileHandler)actualFileHandler).createNew();
		} else if (m_fileHandler!=null){
			((TransFileHandler)m_fileHandler).setInnerStatus(new Long(fileHandlerPointer));
			if (isFileHandlerOpen()){
				actualFileHandler = m_fileHandler;
			} else {
				actualFileHandler = emptyFileHandler;
			}
			fileHandlerPointer = 0;
		}
	}

	/**
	 * The write order (pointer object, record, lastUpdateTime, createTime) must match readObject0
	 * exactly.
	 */
	protected void writeObject0(ObjectOutputStream out) throws IOException {
		// Without an output manager a zero pointer is written, meaning no open file.
		out.writeUnshared(m_fileHandler != null
				? ((TransFileHandler)m_fileHandler).getInnerStatus() : new Long(0));
		out.writeUnshared(record);
		out.writeLong(lastUpdateTime);
		out.writeLong(createTime);
	}

	/**
	 * Called by readObject()
	 */
	protected void readObject0(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		fileHandlerPointer = ((Long)in.readObject()).longValue();
		record = (Record)in.readObject();
		lastUpdateTime = in.readLong();
		createTime = in.readLong();
	}

	protected boolean isFileHandlerOpen(){
		// A zero pointer, which is also what is written when there is no output manager, makes
		// setPersistent fall back to the empty handler.
		if (fileHandlerPointer > 0) return true;
		else return false;
	}
	/**
	 * If readyToCommit, close the actual file handler
	 */
	public void doPrepare() throws TopicException {
		// Only FileHandler instances are closed, and an IOException from closing is wrapped in a
		// TopicException.
		if (isReadyToCommit()) {
			try {
				if (actualFileHandler instanceof FileHandler){
					((FileHandler)actualFileHandler).closeFile();
				}
			} catch (IOException ioe) {
				throw new TopicException(ioe);
			}
		}
	}

	/**
	 * Records are not kept in memory; only updates the last update time
	 */
	public Record getRecord(Record record) {
		// It always returns null, so callers see every record as new; the only effect is
		// refreshing lastUpdateTime.
		lastUpdateTime = I3Time.getTime();
		return null;
	}

	/**
	 * Nothing to actually do here
	 */
	public Collection<Record> getAllRecords() {
		return null;
	}

	/**
	 * Nothing to actually do here
	 */
	public int getRecordCount() {
		return 0;
	}

	public void write(FileOutputStream fileOutputStream) throws IOException {
		// The record is written with no trailing newline, followed by both timestamps formatted in
		// GMT.
		fileOutputStream.write(("<Record>" + record + "</Record>").getBytes());
		DateFormat dateFormate = new SimpleDateFormat("d MMM yyyy HH:mm:ss zzz");
		dateFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
		fileOutputStream.write(("<lastUpdateTime>"
				+ dateFormate.format(new Date(lastUpdateTime)) + "</lastUpdateTime>\n")
				.getBytes());
		fileOutputStream.write(("<createTime>"
				+ dateFormate.format(new Date(createTime)) + "</createTime>\n")
				.getBytes());
	}
	
	public void setFileHandler(FileHandler fileHandler){
		// Validation runs before the handler is stored, so a non-transactional handler is rejected
		// and the current one is kept.
		validateFileHandler(fileHandler);
		super.setFileHandler(fileHandler);
		((TransFileHandler)fileHandler).setInnerStatus(new Long(fileHandlerPointer));
		actualFileHandler = null;
	}
	
	private void validateFileHandler(OutputHandler fileHandler){
		if (!(fileHandler instanceof TransFileHandler)){
			throw new ConfigurationException("TacBranch: TacBranch's FileHandler ("+fileHandler.getClass().getName()+") is not Transactive");
		}
	}
}
