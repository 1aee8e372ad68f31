/*
 * Destination handler that accepts every request without storing anything: the transaction methods
 * are empty, the data methods only read the INEN_ID field and report one affected row, and
 * getDstMaxUpdateTime always answers the epoch.
 */
package com.sydalia.shared.util.sync.SyncComm;

import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.DataInterface;

import java.sql.Timestamp;

public class DstSampleMsgHandler extends DstMsgHandler	

{
	// Empty Ctor
	public DstSampleMsgHandler()
	{		
	}
	
	
	public boolean isValid()
	{
		// dosnt really do anything
		return true;
	}

	public void openTransaction() 	throws com.sydalia.shared.util.exception.PssInternalException {}
	public void commitTransaction() throws com.sydalia.shared.util.exception.PssInternalException {}
	public void cancelTransaction() throws com.sydalia.shared.util.exception.PssInternalException { cleanup();}
	
	
	public void cleanup() throws com.sydalia.shared.util.exception.PssInternalException { }
	
	
	public Timestamp getDstMaxUpdateTime() throws com.sydalia.shared.util.exception.PssInternalException
	{
		// Prints to standard output rather than to the shared logger.
		System.out.println("getDstMaxUpdateTime ()");
		// dosnt really do anything
		return new Timestamp(0);
	}
	
	public void setDstMaxUpdateTime(Timestamp ts) 	throws com.sydalia.shared.util.exception.PssInternalException
	{
		System.out.println("setDstMaxUpdateTime (Timestamp ts)");
		
	}																			
	
	public int insert(DataInterface data) throws com.sydalia.shared.util.exception.PssInternalException
	{
		// print the INEN_ID value
		Object obj = data.getFieldValue("INEN_ID");
		// obj is null when the field has no value, and then the toString call throws a
		// NullPointerException, which handleMsg turns into a cancelled request and an
		// InfraException.
		System.out.println ("insert: " + obj.toString());		
		
		// dosnt really do anything
		return 1;
	}
	 
	public int update(DataInterface data) throws com.sydalia.shared.util.exception.PssInternalException
	{
		data.getFieldValue("INEN_ID");
		
		// dosnt really do anything
		return 1;
	}
	
	public int delete(DataInterface data) throws com.sydalia.shared.util.exception.PssInternalException
	{
		data.getFieldValue("INEN_ID");

		// dosnt really do anything
		return 1;
	}
	
	public int deleteAll() throws com.sydalia.shared.util.exception.PssInternalException
	{
		// dosnt really do anything
		return 1;
	}
	
	/**
	 * Reports false and keeps no dependencies.
	 */
	public boolean setDependencies(TaskParameters taskParameters)	{return false;}
}
