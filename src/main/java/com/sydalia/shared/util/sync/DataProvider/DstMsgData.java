/*
 * Holds one batch for a destination: the table configuration plus an ordered vector of DBAction
 * entries, each tagged with one of these action codes.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.sync.Config.TableConfig;

import java.util.Vector;

public class DstMsgData{
	//action types
	public static final int GET_MAX_UPDATE_TIME=1;

	public static final int INSERT   =203;
	public static final int UPDATE   =204;
	public static final int DELETE   =205;
	public static final int DELETE_ALL   =206;
	public static final int COUNT_ALL_INCLUDE_DELETED   =207;
	public static final int COUNT_ALL   =208;

	/**
	 * table configuration object.
	 */
	public TableConfig tc;

	/**
	 * Vector of jdbc actions to preform.
	 */
	public Vector<DBAction> actionVec;


	

	/**
	 * constructor for serialization
	 */
	public DstMsgData(){
		
	}
	
	
	/**
	 * Only this constructor creates the action vector; the no-argument one leaves tc and actionVec
	 * null.
	 */
	public DstMsgData(TableConfig _tc){
		tc = _tc;
		actionVec = new Vector<DBAction>(10);
	}
	
	
	public String getConnectionPoolName(){
		return(tc.getDstNode().getConnectionPool());			
	}
}
