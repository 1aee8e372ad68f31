/*
 * Supplies the commit, rollback and serialization behaviour shared by branches that keep their
 * records through an OutputHandler. A branch becomes ready to commit either through forceCommit or
 * through a subclass's calcCommit, and isReadyToCommit(Object) clears that flag as it reads it.
 * doCommit signs the handler's records and doRollback deletes them, and each resets the flag.
 * Serialization writes a validity flag first and hands the subclass state to writeObject0 and
 * readObject0 only for branches that were not ready to commit.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.topic.TopicException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Global super class for all branches
 *
 */
@SuppressWarnings("unchecked")
public abstract class AbstractBranch implements Branch{

    protected transient OutputHandler m_fileHandler;
    protected transient boolean readyToCommit = false;
    protected transient long lastUpdateTime;
    /**
     * Not transient, but written and read by hand in writeObject and readObject; false marks a
     * branch that was serialized while ready to commit, so its subclass state was not saved.
     */
    protected boolean valid = true;
    
    @Override
    public boolean isValid() {
    	return valid;
    }
	
	/**
	 * Roll back this branch
	 */
	@Override
	public void doRollback() throws TopicException {

		try
		{
			m_fileHandler.deleteRecords();
		}
		catch(IOException ioe)
		{
			throw new TopicException(ioe);
		}
		// Reached only when deleteRecords succeeds; after an IOException the flag keeps its old
		// value.
		readyToCommit = false;
	}

	/**
	 * Commit this branch
	 */
	@Override
	public void doCommit() throws TopicException {
		
		// A branch that is not ready is skipped silently, so repeated doCommit calls sign records
		// only once per ready period.
		if(!isReadyToCommit())
		{
			return;
		}
		
		try
		{
			m_fileHandler.signRecords();
		} catch (Exception ex)
		{
			throw new TopicException(ex);
		}
		
		readyToCommit = false;
	}
	
	/**
	 * Clean up files through the file handler, if it is a FileHandler
	 */
	@Override
	public void doMaintenance(Object obj) throws TopicException {
		if(m_fileHandler != null && m_fileHandler instanceof FileHandler)
			((FileHandler)m_fileHandler).fileCleanUp(obj);
	}
	
    
	private void writeObject(ObjectOutputStream out) throws IOException {
		// A branch pending commit closes its file and writes only a false flag, dropping its
		// subclass state; any other branch writes true followed by writeObject0's data.
		if (isReadyToCommit()) {
			if (m_fileHandler instanceof FileHandler)
				((FileHandler)m_fileHandler).closeFile();
			valid = false;
			out.writeBoolean(valid);
		} else {
			valid = true;
			out.writeBoolean(valid);
			writeObject0(out);
		}
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		valid = in.readBoolean();
		// Mirrors writeObject, so the stream stays in step with what was written: the subclass
		// reader runs only when the stored flag is true.
		if (valid)
			readObject0(in);
	}
	
	protected abstract void writeObject0(ObjectOutputStream out) throws IOException;
	
	protected abstract void readObject0(ObjectInputStream in) throws IOException, ClassNotFoundException;
	
    @Override
    public boolean isReadyToCommit(){
        return readyToCommit;
    }
	
	// Computes the commit state and resets the flag
	@Override
	public boolean isReadyToCommit(Object obj) {
		// Asks calcCommit and then clears the flag, so a second call returns true only if
		// calcCommit marks the branch ready again.
		calcCommit(obj);
		boolean res = readyToCommit;
		readyToCommit = false;
		return res;
	}

	/**
	 * forece commit branch (make it ready to commit)
	 */
	@Override
	public void forceCommit(){
		readyToCommit = true;
	}
	
	@Override
	public void doPostPrepare() throws TopicException{}
	
	/**
	 * 
	 * @return		last update time of this branch
	 */
	@Override
	public long getLastUpdateTime()
	{
		return lastUpdateTime;	
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.outputmanager.Branch#write(java.io.FileOutputStream)
	 */
	@Override
	public void write(FileOutputStream fileOutputStream) throws IOException {
		// getBytes() encodes the toString text with the platform default charset.
		fileOutputStream.write(this.toString().getBytes());
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.outputmanager.Branch#setFileHandler(com.sydalia.api.dataloader.outputmanager.OutputHandler)
	 */
	@Override
	public void setFileHandler(OutputHandler outputHandler) {
		m_fileHandler = outputHandler;
	}
}
