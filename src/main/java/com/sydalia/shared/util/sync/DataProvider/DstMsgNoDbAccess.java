/*
 * Message-based destination that keeps the last update time locally through a SyncTimeMgr instead
 * of asking the destination for it. The time manager opens with each transaction. It commits in
 * doInternalCommit, only after the batch was sent, and is cleaned up before the parent's state.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.Config.TableConfig;

import java.sql.Timestamp;

public class DstMsgNoDbAccess extends DstMsgDbAccess{
	public DstMsgNoDbAccess(TableConfig tableConfig) throws PssInternalException {
		super(tableConfig);
		
		try {
			m_timeManager = new SyncTimeMgr(tableConfig);
		} catch (PssInternalException e) {
			throw new InfraException(e,"sync error");
		}
	}
	
	public boolean isValid()
	{
		if (super.isValid() && m_timeManager.isValid())
			return true;
		else
			return false;
	}
	
	public boolean setDependencies(TaskParameters taskParameters) {
		// The parent call sits on the left of ||, so it always runs; the result is true if either
		// call reports true.
		boolean result = m_timeManager.setDependencies(taskParameters);
		result = super.setDependencies(taskParameters) || result;
		return result;
	}

	public void openTransaction() throws PssInternalException{
		super.openTransaction();
		m_timeManager.openTransaction();
	}
	
	protected void doInternalCommit() throws PssInternalException
	{
		super.doInternalCommit();
		m_timeManager.commitTransaction();
	}
	
	public void cancelTransaction() throws PssInternalException{
		cleanup();
	}
	
	public void cleanup() throws PssInternalException{
		m_timeManager.cleanup();
		super.cleanup();
	}
	
	public Timestamp getDstMaxUpdateTime() throws PssInternalException{
		return m_timeManager.getLastUpdateTime();
	}
	
	public void setDstMaxUpdateTime(Timestamp ts) throws PssInternalException {
		m_timeManager.setLastUpdateTime(ts);
	}

	private SyncTimeMgr m_timeManager;
}
