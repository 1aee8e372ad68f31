package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.transactionimp.OpenFileDebugable;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.Persistentable;

import java.util.Collection;

/**
 * Branch interface. all branches should implement this interface
 *
 */
public interface Branch extends Configurable, Persistentable, OpenFileDebugable{
	/**
	 * Creates new branch of the same type
	 * @return new branc
	 */
	public Branch createNew();
    
	/**
	 * Commit branch indicator
	 * @param obj Any object
	 */
    public void calcCommit(Object obj);
    public boolean isReadyToCommit();
	/**
	 * Calling this recomputes the commit state and resets the ready flag, unlike the no-argument
	 * form.
	 */
	public boolean isReadyToCommit(Object obj);
	/**
	 * Make branch ready to commit.
	 */
	public void forceCommit();
    
    /**
     * Roll back the branch
     */
    public void doRollback() throws TopicException;
    /**
     * Commit this branch
     */
    public void doCommit() throws TopicException;
    /**
     * Prepare the branch for commit
     * @throws TopicException 
     */
    public void doPrepare() throws TopicException;
    /**
     * After prepare operation
     */
    public void doPostPrepare() throws TopicException;
    
    /**
     * Group maintenance
     * @param obj Any object (supply info that is necessary for maintenance)
     */
    public void doMaintenance(Object obj) throws TopicException;
    
    public void addRecord(Record record);
	/**
	 * Adds inputRec to the branch selected by outputRec.
	 */
	public void addRecord(Record inputRec, Record outputRec);
    public Collection<Record> getAllRecords();
    public int getRecordCount();
	public long getLastUpdateTime();
	
	public boolean isValid();
	
	/**
	 * Sets the output handler of this branch.
	 * @param outputHandler	the output handler
	 */
	public void setFileHandler(OutputHandler outputHandler);
}
