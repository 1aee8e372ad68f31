/*
 * A destination access stub that does no database work. Every write and count reports 1, the max
 * update time is the zero timestamp, and dependency setup reports none. Open and commit only print
 * a trace line. Cleanup drops the request data and requestor references.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.SyncComm.SyncRequestor;

import java.sql.Timestamp;

public class DstCodeDbAccess implements DstDbAccessInterface {
    TableConfig tc;
    DstRequestMsgData dstRequestMsgData = null;
    SyncRequestor sr = null;
    
    public DstCodeDbAccess(TableConfig _tc) {
        tc = _tc;
    }
    
    @Override
    public boolean isValid() {
        return true;
    }
    
    @Override
    public void cleanup() throws PssInternalException{
    	dstRequestMsgData = null;
    	sr = null;
    }

    @Override
    public void openTransaction() throws PssInternalException {
        System.out.println("OpenTransaction");
    }
    
    @Override
    public void commitTransaction() throws PssInternalException {
        System.out.println("CommitTransaction");
    }
    
    @Override
    public void cancelTransaction() throws PssInternalException {
    }

    @Override
    public Timestamp getDstMaxUpdateTime() throws PssInternalException {
        // Timestamp(0) is zero milliseconds since the epoch.
        return new Timestamp(0);
    }

    /**
     * The given time is discarded, so the next getDstMaxUpdateTime call still returns the zero
     * timestamp.
     */
    @Override
    public void setDstMaxUpdateTime(Timestamp ts) throws PssInternalException {
    }
    
    @Override
    public int insert(DataInterface data) throws PssInternalException {
        // Reports one affected row for any input, including null, and never reads the data.
        return 1;
    }

    @Override
    public int update(DataInterface data) throws PssInternalException {
        return 1;
    }

    @Override
    public int delete(DataInterface data) throws PssInternalException {
        return 1;
    }

    public int deleteAll() throws PssInternalException{
    	return 1;
    }
    
    @Override
    public Integer countAll(boolean includeDeleted) throws PssInternalException {
        // Returns one whether or not deleted rows are included.
        return new Integer(1);
    }
	
	/**
	 * Used to maintain table dependencies
	 * Returns : True if Dependencies were set, False if none
	 */
	public boolean setDependencies(TaskParameters taskParameters){
		// Because this side sets no dependencies, DbAccessMgr's combined result depends only on
		// the source side.
		return false;
	}
	
}
