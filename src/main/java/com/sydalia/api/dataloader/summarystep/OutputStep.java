package com.sydalia.api.dataloader.summarystep;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.TransLoadException;
import com.sydalia.api.dataloader.infra.transaction.TransSaveException;
import com.sydalia.api.dataloader.outputmanager.BranchManager;
import com.sydalia.api.dataloader.outputmanager.PersistentObject;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.steps.TransactiveStep;
import com.sydalia.api.dataloader.topic.MaintenanceTopicInterface;
import com.sydalia.api.dataloader.topic.ReloadTopicInterface;
import com.sydalia.api.dataloader.topic.TimestampTopicInterface;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.time.I3Time;

import java.util.Collection;

/** This class actually does no summary, it collects records and passes them along
 * everything is delegated to the branch manager
 * and the inheriting classes transform the records differently
*/
public class OutputStep extends TransactiveStep implements
    ReloadTopicInterface,
    TimestampTopicInterface,
    MaintenanceTopicInterface {

    /**
     * A reload can replace this reference with the manager loaded from the transaction manager.
     */
    protected BranchManager branchManager;

    protected Record defaultRecord;

    //Records amount
    protected long recordCounter = 0;


	/*************************************************
	 *     Constructors and initialization
    ************************************************/

    /**
     *	Constructor
     */
    public OutputStep() {
    	super();
    }

    /**
     * Initialize branch manager and default record from configuration object
     * @param conf Configuration object
     */
    public void init(Conf conf) {
		super.init(conf);

		branchManager = (BranchManager) InstanceFactory.newInstance(conf.getConf("branch-manager"));
		defaultRecord = (Record) InstanceFactory.newInstance(conf.getConf("default-record"));
    }


	/*************************************************************
	 *      Functions related to branch management
	 *
	 *************************************************************/

    /**
     * Implements step functionality
     * @param inputRec input record
     * @param recordList DataLoader hand over records
     * @throws StepException any exceptions occurses during step execution
     * @return data loader status flag
     */
    public StepStatus doStep(Record inputRec, Collection<Record> recordList)
    	throws StepException {

    	//add record to branch manager
        branchManager.addRecord(inputRec);
		// The counter only feeds the debug trace in doLoopDebug.
		recordCounter++;
		// do not call super.doStep since we have already written the record to the branch manager
		recordList.add(inputRec);
		return StepStatus.OK;
    }

    /**
     * First phase of two phase commit
    */
	public void doPrepare()
        throws TopicException {

		//prepare to save branch manager for each branch
		long curTime = I3Time.getTime();
	    // Every branch is prepared with the same timestamp, so they share one export time.
	    branchManager.doPrepare(new Long(curTime));

	    // The branch manager is prepared before its state is saved, so the saved state already
	    // includes the preparation.
	    prepareToSave();
    }

    protected void prepareToSave() throws TopicException
    {
    	try
    	{
    		tranManager.prepare(this, branchManager);
    	}
    	catch(TransSaveException tsex)
    	{
    		throw new TopicException(tsex);
    	}
    }

    /**
     * Commit phase of two phase commit. Initiated by transaction manager
     * before this event prepare is called
     */
    public void doCommit()
        throws TopicException {

    	//commit all branches
        branchManager.doCommit();

    	// Branches are committed before the saved state is committed.
    	commitSave();
    }

    protected void commitSave() throws TopicException
    {
    	try
    	{
    		tranManager.commit(this);
    	}
    	catch(TransSaveException tsex)
    	{
    		throw new TopicException(tsex);
    	}
    }

    /**
     * Rollback branch manager
     */
    public void doRollback()
    	throws TopicException
    {
    	branchManager.doRollback();

        tranManager.rollback(this);
    }

    /**
    * Reload implementation
    */
    public void doReload()
        throws TopicException {

        PersistentObject spo = createPersistentObject();

        BranchManager sbm = null;
        Object obj = null;

        //load branch manager values from transaction manager
        try
        {
            obj = tranManager.load(this);
            // When nothing was saved, the branch manager created by init is kept.
            if(obj == null)
            	return; // no saved values were found
            sbm = (BranchManager) obj;
        }
        catch(TransLoadException tle)
        {
        	throw new TopicException(tle);
        }

        // The loaded manager receives the current default record and manager in order to rebuild
        // its transient fields before it replaces the current manager.
        sbm.setPersistent(spo);

        branchManager = sbm;
    }

    protected PersistentObject createPersistentObject() {

    	//set default record and branch manager in persistent object
        PersistentObject spo = new PersistentObject();
        spo.setRecord(getDefaultRecord());
        spo.setBranchManager( branchManager );

        return spo;
    }

    /**
     * Timestamp implementation
     */
	public boolean doWakeup(Object obj)
		throws TopicException {

		long currTime = getTime(obj);
		//call wakeup for branch manager
		if(branchManager.isReadyForExport(currTime))
		{
		    //send two phase commit message
            super.sendTwoPhaseCommitMesssage();
			return true;
		}
		else
		{
		    Logger.trace(Logger.FINEST, "Summary records amount: " + branchManager.getRecordCount());
		}
		// This method returns true whether or not an export was triggered.
		return true;
  }

  protected long getTime(Object obj)
  {
    // The wakeup argument is used as the time only when it is a Long. Anything else falls back to
    // the current time.
    if(obj instanceof Long)
      return ((Long) obj).longValue();
    else
      return I3Time.getTime();

  }

    protected Record getDefaultRecord()
    {
        return defaultRecord;
    }

    public void doLoopDebug(Object obj)
		throws TopicException {

        Logger.trace(Logger.FINE,
            "Total OutputStep records: " + recordCounter);

        // call super
        super.doLoopDebug(obj);
    }

    public void doMaintenance(Object obj)
    	throws TopicException {
    	branchManager.doMaintenance(obj);
    }
}
