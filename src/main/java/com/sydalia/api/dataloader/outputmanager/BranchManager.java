/*
 * Groups records into branches, keyed in a TreeMap ordered by a configured comparator, so records
 * that compare as equal share one branch copied from a prototype. Callers add records and then
 * drive a commit cycle. isReadyForExport asks whether anything should be flushed, doPrepare
 * computes readiness and prepares each unfiltered branch, and doCommit or doRollback finishes the
 * cycle; doCommit also removes committed branches. When the total record count exceeds the
 * configured limit, the branches with the oldest update times are forced to commit. After
 * deserialization only a raw map is held, and setPersistent must rebuild the ordered map before
 * use.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordcomparator.RecordComparator;
import com.sydalia.api.dataloader.infra.transaction.UnsharedObjectsSerializor;
import com.sydalia.api.dataloader.infra.transaction.transactionimp.OpenFileDebugable;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Persistentable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Branch manager
 */
@SuppressWarnings("unchecked")
public class BranchManager implements Configurable, Persistentable, OpenFileDebugable {
	private static final long serialVersionUID = 9071684519779001360L;

	/**
	 * Both orders and identifies branch keys: two records that compare as equal map to the same
	 * branch.
	 */
	protected transient RecordComparator src;
    /**
     * Acts only as a prototype: its createNew supplies each new branch, and doMaintenance is
     * applied to it alone.
     */
    protected transient Branch m_branch;
    protected transient TreeMap<Record, Branch> branchHolder;
    /**
     * Holds the entries read by readObject until setPersistent rebuilds branchHolder from them; it
     * is null afterwards.
     */
    protected transient Map<Object, Object> tempMap;
    
    /**
     * The default Long.MAX_VALUE turns off the size check in isSizeOverflow.
     */
    protected transient long amountLimit;
    /**
     * The fraction of records kept after an overflow; with the default 0.8, handleAmountOverflow
     * forces commit on branches holding about 20% of the records.
     */
    protected transient double percentLimit;
    
    /**
     * Initialize the manager with the given configuration
     */
    @Override
	public void init(Conf conf) {
        src = (RecordComparator) InstanceFactory.newInstance(conf.getConf("comparator"));
        m_branch = (Branch) InstanceFactory.newInstance(conf.getConf("branch"));
        amountLimit = conf.getLong("record-amount-limit", Long.MAX_VALUE);
        percentLimit = conf.getDouble("lower-bound-percentage-from-limit",0.8);
        branchHolder = new TreeMap<>(src);
    }
    
    /**
     * The lookup goes through the comparator, not equals; on a miss the new branch is passed to
     * updateAddedBranch before it is put into the map.
     */
    protected Branch getBranch(Record record) {
		Branch branch0 =  branchHolder.get(record);
		if (branch0 == null) {
			branch0 = m_branch.createNew();
            updateAddedBranch(record, branch0);
			branchHolder.put(record, branch0);
		}
		return branch0;
	}

    /**
     * Subclass hook, called for each branch added in getBranch or restored in setPersistent; it
     * does nothing here.
     */
    protected void updateAddedBranch(Record rec, Branch branch) {
        
    }
    
    /**
     * Add a record
     * @param record Record
     */
    public void addRecord(Record record){
		Branch branch0 = getBranch(record);
		branch0.addRecord(record);
    }
    
    /**
     * Add an input record to the branch of the output record
     * @param inputRec Input record
     * @param outputRec Output record
     */
    public void addRecord(Record inputRec, Record outputRec){
		// The branch is chosen by the output record, so input records are filed with the output
		// they produced.
		Branch branch0 = getBranch(outputRec);
		branch0.addRecord(inputRec, outputRec);
	}
    
    /**
	 * 
	 * @return amount of records in branch manager
	 */
	public int getRecordCount()
	{
		// Sums each branch's own count; isSizeOverflow calls this on every check, so the cost
		// grows with the number of branches.
		Iterator<Branch> iter = branchHolder.values().iterator();
		int recordCount= 0;
		
		while(iter.hasNext())
		{
			recordCount+=iter.next().getRecordCount();
		}
		
		return recordCount;
	}
	
    public int getNumberOfBranches() {
        return branchHolder.size();
    }
    
    @Override
	public boolean isPersistent() {
    	// True once init or setPersistent has built the map; a manager that has just been
    	// deserialized reports false.
    	return branchHolder != null;
    }
    
    public Iterator<Object> getBranchOrderedByTime() {
    	// Sorts a copy, so the comparator order of the map is untouched; the oldest update time
    	// comes first, which handleAmountOverflow relies on.
    	Object[] allBranches = branchHolder.values().toArray();
    	Arrays.sort(allBranches, new Comparator<Object>() {
    		@Override
			public int compare(Object o1, Object o2) {
    			long lastUpdate1 = ((Branch)o1).getLastUpdateTime();
    			long lastUpdate2 = ((Branch)o2).getLastUpdateTime();
    			return Long.compare(lastUpdate1, lastUpdate2);
    		}

			@Override
			public boolean equals(Object obj) {
				return false;
			}

			@Override
			public int hashCode() {
				return super.hashCode();
			}
    	});
    	return Arrays.asList(allBranches).iterator();
    }
    
    @Override
	public void setPersistent(Object obj) {
    	// Copies the comparator, prototype and limits from the manager in the persistent object,
    	// because those fields are transient and were never serialized.
    	PersistentObject spo = (PersistentObject)obj;
    	BranchManager sbm = spo.getBranchManager();
    	Record record = spo.getRecord();
    	src = sbm.src;
    	m_branch = sbm.m_branch;
    	amountLimit = sbm.amountLimit;
        percentLimit = sbm.percentLimit;
    	spo.setBranch(m_branch);
    	// Rebuilt with the restored comparator, because the map read back is a plain HashMap,
    	// which neither orders keys nor matches them by the comparator.
    	branchHolder = new TreeMap<>(src);
		Branch curBranch = null;
		Record curRecord = null;
		Map.Entry<Object, Object> entry;
        for (Iterator<Map.Entry<Object, Object>> entryIter = tempMap.entrySet().iterator(); entryIter.hasNext();) {
    		entry = entryIter.next();
            curBranch = (Branch)entry.getValue();
    		// Branches serialized while ready to commit come back invalid and are dropped here, as
    		// are branches that already report persistent.
    		if (curBranch.isValid() && !curBranch.isPersistent()) {
	    		curRecord = (Record)entry.getKey();
    			curRecord.setPersistent(record);
    			curBranch.setPersistent(spo);
                updateAddedBranch(curRecord, curBranch);
				branchHolder.put(curRecord, curBranch);
    		}
        }
        // Frees the temporary map, so setPersistent needs a fresh readObject before it can run
        // again.
        tempMap = null;
    }
	
	private void writeObject(ObjectOutputStream out) throws IOException 
	{
        // Writes only the branch map; the other fields are transient and come back through
        // setPersistent.
        UnsharedObjectsSerializor.writeMap(branchHolder, out);
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
	{
        tempMap = new HashMap<>();
        UnsharedObjectsSerializor.readMap(tempMap, in);
	}
	
	/**
	 * 
	 * @param time		current time
	 * @return			true if the record amount limit is exceeded or if at least one branch
	 * 					is ready to commit at the given time.
	 */
	public boolean isReadyForExport(long time)
	{
        boolean res = false;
        if (isSizeOverflow()) {
        	return true;
        }
        Iterator<Branch> branchIterator= branchHolder.values().iterator();
        // Stops at the first branch that reports ready; for example, with three branches where the
        // second is ready, the third is never asked, and AbstractBranch clears the flag of any
        // branch it asks.
        for (; !res && branchIterator.hasNext(); res=branchIterator.next().isReadyToCommit(new Long(time)))
    		;
        return res;
    }
    
    protected boolean isSizeOverflow() {
    	// With a limit of 1000, 1001 records count as an overflow but 1000 do not.
    	return amountLimit != Long.MAX_VALUE && getRecordCount() > amountLimit;
    }
    
    /**
     * Prepare branch manager for commit and sign if it is ready to commit
     */
    public void doPrepare(Object obj) throws TopicException{
        if (isSizeOverflow()) {
        	// Forcing commit before the loop lets the forced branches skip calcCommit below.
        	handleAmountOverflow();
        }
        Iterator<Map.Entry<Record, Branch>> branchIterator= branchHolder.entrySet().iterator();

		Record key = null;
		Branch currBranch = null;
		Map.Entry<Record, Branch> entry = null;
        
        while(branchIterator.hasNext()){
			entry = branchIterator.next();
			key = entry.getKey();
			currBranch = entry.getValue();
			// A branch that is already ready, such as one forced by handleAmountOverflow, keeps
			// that state; any other computes it from obj.
			if (!currBranch.isReadyToCommit())
				currBranch.calcCommit(obj);
			if (!filterBranch(key))
				currBranch.doPrepare();
		}
        
        // A second pass, so doPostPrepare runs only after every unfiltered branch has been
        // prepared.
        branchIterator= branchHolder.entrySet().iterator();
        
        while(branchIterator.hasNext()){
			entry = branchIterator.next();
			key = entry.getKey();
			currBranch = entry.getValue();    		
			if (!filterBranch(key))
				currBranch.doPostPrepare();
		}
    }

	protected void handleAmountOverflow() {
		// With 1000 records and percentLimit 0.8 this gives 200; branches are forced oldest first
		// until their counts reach at least 200, so the last one may overshoot.
		int amountToDrop = (int) ((1.0 - percentLimit)*getRecordCount());
		int drop = 0;
		Branch branch = null;
		
		Iterator<Object> oldBranches = getBranchOrderedByTime();
		while (oldBranches.hasNext() && drop < amountToDrop) {
			branch = (Branch)oldBranches.next();
			drop += branch.getRecordCount();
			branch.forceCommit();
		}
	}
    
    /**
     * Rollback branch manager
     */
    public void doRollback() throws TopicException{
        Iterator<Branch> branchIterator= branchHolder.values().iterator();

		Branch currBranch = null;
        
        while(branchIterator.hasNext()){
			currBranch = branchIterator.next();
			currBranch.doRollback();
		}
    }
    
    /**
     * Commit all ready to commit branches
     */
    public void doCommit() throws TopicException{
		// Keys are collected and removed after the loop, because removing from branchHolder while
		// iterating its entry set would throw ConcurrentModificationException.
		ArrayList<Record> safeList = new ArrayList<>();
        Record key = null;
        Branch currBranch = null;
        
        for (Iterator<Map.Entry<Record, Branch>> entryIter = branchHolder.entrySet().iterator(); entryIter.hasNext();) {
			Map.Entry<Record, Branch> entry = entryIter.next();
			key = entry.getKey();
			currBranch = entry.getValue();
            if(currBranch.isReadyToCommit()) {
            	if (!filterBranch(key)) {
	            	currBranch.doCommit();
            	}
				// A ready branch is removed even when it is filtered and was therefore never
				// committed.
				safeList.add(key);
            }
        }
        
        while (safeList.size() > 0) {
        	branchHolder.remove(safeList.remove(0));
        }
    }
    
    /**
     * Checks if this branch should be ignored (by default return false, can be overriden by sub-class)
     * @param keyRecord Record
     * @return true if branch should be ignored
     */
    protected boolean filterBranch(Record keyRecord){
    	// Called by doPrepare and doCommit; a true result skips prepare, post-prepare and commit
    	// for that key, but doRollback still reaches the branch.
    	return false;
    }
    
    /**
     * Apply maintenance through the prototype branch
     */
    public void doMaintenance(Object obj) throws TopicException{
		// Only the prototype gets maintenance, not the branches held in the map.
		m_branch.doMaintenance(obj);
    }
    
    @Override
	public void write(FileOutputStream fileOutputStream) throws IOException {
		
		Iterator<Map.Entry<Record, Branch>> entryIter = branchHolder.entrySet().iterator();
		
		Record key = null;
		Branch currBranch = null;
		
		fileOutputStream.write("<BranchManager>\n".getBytes());
		

		while(entryIter.hasNext()){
			
			Map.Entry<Record, Branch> entry  = entryIter.next();
			key = entry.getKey();
			currBranch = entry.getValue();
			
			// Branches that are already ready to commit are left out of the dump.
			if(!currBranch.isReadyToCommit()){
				fileOutputStream.write("<BranchEntry>\n".getBytes());
				fileOutputStream.write("<Key>\n".getBytes());
				// Writes the key through its toString, encoded with the platform default charset.
				fileOutputStream.write((key + "\n").getBytes());
				fileOutputStream.write("</Key>\n".getBytes());
				
				fileOutputStream.write("<Value>\n".getBytes());
				currBranch.write(fileOutputStream);
				fileOutputStream.write("</Value>\n".getBytes());
				fileOutputStream.write("</BranchEntry>\n".getBytes());
			}
		}
		fileOutputStream.write("</BranchManager>\n".getBytes());
	}
}
