package com.sydalia.sap.FocalPoint.LogRequest;

import com.sydalia.sap.FocalPoint.DataHandlers.ReqInfo;

import java.util.Date;

public class LogRequest {

	private CreateRoot _root;
	private CreateTable _table;
	private Date _creationDate;
	private Date _displayDate;
	private static LogRequest _instance = null;
	public String title = null;


	private LogRequest(){
		_table = new CreateTable();

	}

	/**
	 * One shared instance, created on the first call.
	 */
	public static LogRequest getInstance(){
		if(_instance == null){
			_instance = new LogRequest();
		}
		return _instance;
	}
	/**
	 * Receives the initial request as a request string and the request info; does nothing
	 * @param requestStr an initial request
	 * @param req a ReqInfo of the sent request
	 */
	public void debugDisplayRequestInfo(String requestStr,ReqInfo req){
	}
	/**
	 * Each response is added to the current log. The title keeps the latest request string.
	 */
	public void debugDisplayResponse(String requestStr,ReqInfo req){
		_creationDate = new Date();
		_table.logTable(requestStr, req);
		title = requestStr;

	}
	public void showLogRequestGUI(){
		_displayDate = new Date();
		LogRequestGui test = new LogRequestGui(title, null,_table.getTable(),_creationDate,_displayDate);
		Thread t = new Thread(test);
		t.start();
		// A fresh CreateTable starts a new log for the next requests.
		_table = new CreateTable();
		_root = new CreateRoot();


	}


}
