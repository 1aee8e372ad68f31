/*
 * Destination handler that applies sync requests to a database through JDBC. initHandler creates a
 * DstJDBCDbAccess for the request's table config, and each DstDbAccessInterface method,
 * transaction control included, forwards to it unchanged. The processing loop inherited from
 * DstMsgHandler therefore runs its inserts, updates, deletes, counts and max-time reads against
 * that object.
 */
package com.sydalia.shared.util.sync.SyncComm;

import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.DataInterface;
import com.sydalia.shared.util.sync.DataProvider.DstDbAccessInterface;
import com.sydalia.shared.util.sync.DataProvider.DstJDBCDbAccess;
import com.sydalia.shared.util.sync.DataProvider.DstRequestMsgData;

import java.sql.Timestamp;

public class DstJDBCMsgHandler extends DstMsgHandler 
{	
	public static final String SERVICE_ID = "in-sync-dst-handler";
	
	/**
	 * Null until initHandler runs and again after cleanHandler; every forwarding method below
	 * needs initHandler to have run first, or the call fails with a NullPointerException.
	 */
	DstDbAccessInterface dstDbAccessInterface = null;
	
	protected void initHandler(DstRequestMsgData	msg)	throws PssInternalException
	{
		super.initHandler(msg);
		
		// Runs after the parent hook and uses tc, which recieve set from this same message before
		// handleMsg called initHandler.
		dstDbAccessInterface = new DstJDBCDbAccess(tc);
	}
	
	protected void cleanHandler(DstRequestMsgData	msg) 	throws PssInternalException
	{
		super.cleanHandler(msg);
		
		// Drops the access object; initHandler builds a new one for each message.
		dstDbAccessInterface = null;
	}
	
	public 	boolean							isValid() 																				{	return dstDbAccessInterface.isValid();							}
	public 	void 							openTransaction() 								throws com.sydalia.shared.util.exception.PssInternalException 						{	dstDbAccessInterface.openTransaction();							}
	public 	void 							commitTransaction() 							throws com.sydalia.shared.util.exception.PssInternalException 						{	dstDbAccessInterface.commitTransaction();						}
	public 	void 							cancelTransaction() 							throws com.sydalia.shared.util.exception.PssInternalException 						{	dstDbAccessInterface.cancelTransaction();						}
	public 	void 							cleanup() 										throws com.sydalia.shared.util.exception.PssInternalException 						{	dstDbAccessInterface.cleanup();									}
	public 	Timestamp 						getDstMaxUpdateTime() 							throws com.sydalia.shared.util.exception.PssInternalException 						{	return dstDbAccessInterface.getDstMaxUpdateTime();				}
	public  void							setDstMaxUpdateTime(Timestamp ts)				throws com.sydalia.shared.util.exception.PssInternalException 						{	dstDbAccessInterface.setDstMaxUpdateTime(ts);					}	
	public 	int 							insert(DataInterface data) 						throws com.sydalia.shared.util.exception.PssInternalException 						{	return dstDbAccessInterface.insert(data);						}
	public 	int 							update(DataInterface data) 						throws com.sydalia.shared.util.exception.PssInternalException 						{	return dstDbAccessInterface.update(data);						}
	public 	int 							delete(DataInterface data) 						throws com.sydalia.shared.util.exception.PssInternalException 						{	return dstDbAccessInterface.delete(data);						}
	public 	int 							deleteAll() 									throws com.sydalia.shared.util.exception.PssInternalException 						{	return dstDbAccessInterface.deleteAll();						}
	/**
	 * Overrides the parent's countAll, which returns -1, so count requests get the real count from
	 * the access object.
	 */
	public  Integer							countAll(boolean includeDeleted)				throws com.sydalia.shared.util.exception.PssInternalException						{	return dstDbAccessInterface.countAll(includeDeleted);			}

	public boolean setDependencies(TaskParameters taskParameters)																									{	return dstDbAccessInterface.setDependencies(taskParameters);	}
}
