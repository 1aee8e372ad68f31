/*
 * Writes each added record straight to its file handler, with no aggregation. createNew and
 * setPersistent each build a fresh handler from the source handler's createNew rather than sharing
 * it.
 */
package com.sydalia.api.dataloader.summarystep;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.Branch;
import com.sydalia.api.dataloader.outputmanager.BranchAdapter;
import com.sydalia.api.dataloader.outputmanager.FileHandler;
import com.sydalia.api.dataloader.outputmanager.PersistentObject;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class OutputBranch extends BranchAdapter {

	public OutputBranch() {
	}

	private OutputBranch(OutputBranch branch0) {
		if (branch0.m_fileHandler != null) {
			m_fileHandler = (FileHandler) branch0.m_fileHandler;
			m_fileHandler = ((FileHandler) m_fileHandler).createNew();
		}
	}

	/**
     * Initialize the file handler from configuration object
     * @param conf Configuration object
     */
    public void init(Conf conf)
    {
        Conf outputManagerConf = null;
        try
        {
            // A missing output-manager entry is swallowed, so init leaves the branch without a
            // file handler instead of failing.
            outputManagerConf = conf.getConf("output-manager");
        }
        catch (ConfigurationException x)
        {
        }
        if (outputManagerConf != null)
            m_fileHandler = (FileHandler) InstanceFactory.newInstance(outputManagerConf);

    }

	public Branch createNew() {
		return new OutputBranch(this);
	}

    /**
     * Writes record to the file handler
     * @param record Output data record, processed from input data record
     * @throws DataLoaderRTException
     */
	public void addRecord(Record record){
		// Any exception from the handler, checked or not, is wrapped in the unchecked
		// DataLoaderRTException.
		try {
			m_fileHandler.writeRecord(record);
		} catch (Exception ex) {
			throw new DataLoaderRTException(ex);
		}
	}

	public void setPersistent(Object obj) {
        // The saved branch serves only as a template for a fresh handler; no other state is
        // restored.
        OutputBranch persistentBranch = (OutputBranch) ((PersistentObject) obj).getBranch();
        if (persistentBranch.m_fileHandler != null)
        {
        	FileHandler m_fh = (FileHandler) persistentBranch.m_fileHandler;
            m_fileHandler = m_fh.createNew();
        }
	}

	public void calcCommit(Object obj) {
		// The argument is ignored; every call marks the branch ready.
		readyToCommit = true;
	}
}
