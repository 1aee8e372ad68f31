package com.sydalia.api.dataloader.summarystep;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.AbstractBranch;
import com.sydalia.api.dataloader.outputmanager.Branch;
import com.sydalia.api.dataloader.outputmanager.FileHandler;
import com.sydalia.api.dataloader.outputmanager.OutputterException;
import com.sydalia.api.dataloader.outputmanager.PersistentObject;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;

/** Outputs records directly to a file without producing any aggregation or summary records.
 * The open file is signed once the summary branch delay has passed since it was created.
 */
public class SemiTranBranch extends AbstractBranch {

    /**
     * These fields are transient and never serialised, so setPersistent restores the delay and
     * resets the file state after a reload.
     */
    protected transient long summaryBranchDelay;

    protected transient long fileCreateTime;

    protected transient boolean m_fileClosed;

	/**
     *Constructor
     */
    public SemiTranBranch() {
    }

    private SemiTranBranch(SemiTranBranch branch0) {
		if (branch0.m_fileHandler != null) {
			m_fileHandler = (FileHandler) branch0.m_fileHandler;
			m_fileHandler = ((FileHandler) m_fileHandler).createNew();
		}
		summaryBranchDelay = branch0.summaryBranchDelay;
		// A new branch starts with its file marked closed, so the first record opens a file and
		// resets the create time.
		fileCreateTime = System.currentTimeMillis();
		m_fileClosed = true;
	}


    /**
     * Initializes the file handler and summary branch delay from configuration object
     * @param conf Configuration object
     */
    public void init(Conf conf)
    {
        Conf outputManagerConf = null;
        try
        {
            outputManagerConf = conf.getConf("output-manager");
        }
        catch (ConfigurationException x)
        {
        }
        if (outputManagerConf != null)
            m_fileHandler = (FileHandler) InstanceFactory.newInstance(outputManagerConf);

        // The delay is in milliseconds and defaults to 60*1000, which is one minute.
        summaryBranchDelay = conf.getLong("summary-branch-delay",60*1000);
        fileCreateTime = System.currentTimeMillis();
    }

    /**
     * Create new branch instance
     */
    public Branch createNew() {
        return new SemiTranBranch(this);
    }

    /**
     * Writes the record to the file handler and signs the file
     * once the summary branch delay has passed.
     *
     * @param aRecord Record to write
     */
    public void addRecord(Record aRecord) {
        try
		{
            m_fileHandler.writeRecord(aRecord);
            // The first write after a close starts the delay clock. Later writes sign the file
            // once the delay has passed.
            if (isFileClosed())
            {
                fileCreateTime = System.currentTimeMillis();
                setFileClosed(false);
            }
            else
    			doSemiCommit();

		}
		catch (OutputterException ex)
		{
			throw new DataLoaderRTException(ex);
		}

    }

    public void addRecord(Record inputRec, Record outputRec) {
    }

    public Record getRecord(Record aRecord) {
        return null;
    }

    public Collection<Record> getAllRecords() {
        return null;
    }

    public int getRecordCount() {
        return 0;
    }

    protected void setFileClosed(boolean fileClosed)
    {
    	m_fileClosed = fileClosed;
    }

    protected boolean isFileClosed()
    {
    	return m_fileClosed;
    }

    public void calcCommit(Object obj)
    {
        // This branch never reports itself ready for a full commit. Files are signed only through
        // doSemiCommit.
        readyToCommit = false;
    }



    public boolean isReadyToCommit()
    {
        return readyToCommit;
    }

    public boolean isReadyToCommit(Object obj)
    {
    	// This check signs an open file whose delay has expired even when no record is arriving.
    	if (!isFileClosed())
    		doSemiCommit();

    	return readyToCommit;
    }

    protected void doSemiCommit()
    {
        // Example: a file created at t=0 with a 60000 ms delay is signed on the first check after
        // t=60000.
        if (System.currentTimeMillis() > fileCreateTime + summaryBranchDelay)
        {
        	try
        	{
        		m_fileHandler.signRecords();
            }
	        catch (OutputterException ex)
	        {
                try
                {
                	// If signing fails, the unsigned records are deleted, ignoring any failure to
                	// delete, and the original error is rethrown.
                	m_fileHandler.deleteRecords();
                }
                catch (Exception exp)
                {
                }
			  	throw new DataLoaderRTException(ex);
	        } finally{
	        	// Set the file to be opened again
	        	setFileClosed(true);
	        }
        }
    }

    public boolean isPersistent() {
        return m_fileHandler != null;
    }

    public void setPersistent(Object obj) {
        PersistentObject spo = (PersistentObject) obj;
        SemiTranBranch persistentBranch = (SemiTranBranch) spo.getBranch();
		if (persistentBranch.m_fileHandler != null) {
			m_fileHandler = (FileHandler) persistentBranch.m_fileHandler;
			m_fileHandler = ((FileHandler) m_fileHandler).createNew();
		}
        summaryBranchDelay = persistentBranch.summaryBranchDelay;
        // A restored branch starts closed, so its first record begins a fresh file and delay
        // window.
        m_fileClosed = true;
    }

	/**
    * Does Nothing, writes nothing
    */
    protected void writeObject0(ObjectOutputStream out) throws IOException {
    }

	/**
    * Does Nothing, reads nothing
    */
    protected void readObject0(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
    }

    public void doPrepare()
        throws TopicException {

    	// sign the open file if the summary branch delay has passed
        if (!isFileClosed())
        	doSemiCommit();
   }

   /**
    * Does Nothing
    */
   public void doCommit()
       throws TopicException {

   }
}
