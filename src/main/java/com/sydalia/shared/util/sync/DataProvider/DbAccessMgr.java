/*
 * Coordinates a source and a destination database access object so a sync run can treat them as
 * one. Validity checks, transactions, cleanup and dependency setup are forwarded to both sides,
 * source first. Each max update time getter is routed to its own side only.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Timestamp;

public class DbAccessMgr {

    protected SrcDbAccessInterface srcDbAccess;
	protected DstDbAccessInterface dstDbAccess;
	
	public DbAccessMgr(SrcDbAccessInterface _srcDbAccess, DstDbAccessInterface _dstDbAccess) {
	    srcDbAccess = _srcDbAccess;
	    dstDbAccess = _dstDbAccess;
	}
	
	public boolean isValid() {
		if (srcDbAccess != null && dstDbAccess != null)
			if (srcDbAccess.isValid() && dstDbAccess.isValid())
				return true;
		return false;
	}
	
	public boolean setDependencies(TaskParameters taskParameters){
		boolean result = srcDbAccess.setDependencies(taskParameters);
		// The destination call is written first in the expression so it runs even when the source
		// has already returned true. The result is true if either side set dependencies.
		result = dstDbAccess.setDependencies(taskParameters) || result;
		
		return result;
	}

	 public void cleanup() throws PssInternalException{
	    // Null sides are skipped here. The transaction methods, by contrast, call both sides
	    // directly.
	    if (srcDbAccess != null) srcDbAccess.cleanup();
	    if (dstDbAccess != null) dstDbAccess.cleanup();
	}
		
    public void openTransaction() throws PssInternalException {
        // The source is opened before the destination, so if the source throws, the destination is
        // never opened.
        srcDbAccess.openTransaction();
        dstDbAccess.openTransaction();
    }
    
    public void commitTransaction() throws PssInternalException {
        srcDbAccess.commitTransaction();
        dstDbAccess.commitTransaction();
    }
    
    public void cancelTransaction() throws PssInternalException {
        srcDbAccess.cancelTransaction();
        dstDbAccess.cancelTransaction();
    }

    public Timestamp getDstMaxUpdateTime() throws PssInternalException {
        return dstDbAccess.getDstMaxUpdateTime();
    }
    
    public Timestamp getSrcMaxUpdateTime() throws PssInternalException {
        return srcDbAccess.getSrcMaxUpdateTime();
    }

	public SrcDbAccessInterface getSrc() {
		return srcDbAccess;
	}
	
	public DstDbAccessInterface getDst() {
		return dstDbAccess;
	}
	
	
}
