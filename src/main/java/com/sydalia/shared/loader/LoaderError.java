/*
 * Holds the outcome of loading one table: whether it ended OK, the exception, the job-history id,
 * the row count and its start and end times. getSQLException strips PssInternalException wrappers
 * to find an underlying SQLException.
 */
package com.sydalia.shared.loader;

import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class LoaderError {
	public String tableName = "no-table";
	public boolean endedOk = false;
	public Throwable exception = null;
	public long jhId = 0; //jh stands for job history
	public int numOfRows = 0;
	/**
	 * Set when the object is created, so it marks the start of the load.
	 */
	public Timestamp startTime = new Timestamp((new Date()).getTime());
	public Timestamp endTime = null;
	public Timestamp StartData = null;
	public Timestamp EndData = null;
	public Timestamp CurrentData = null;

	public LoaderError(String _tableName, boolean _endedOk, Throwable _exception, JobHistory jh) {
		if (null != _tableName)
			tableName = _tableName;
		endedOk = _endedOk;
		exception = _exception;
		if (jh == null)
			jhId = 0;
		else
			jhId = jh.getJobId();
	}
	
	/**
	 * Recording an exception also marks the load as not ended OK.
	 */
	public void setException (Throwable _exception)
	{
		exception = _exception;
		endedOk = false;
	}
	
	public String getTableName() {
		return tableName;
	}

	public boolean isEndedOK() {
		return endedOk;
	}

	public int gerNumRows() {
		return numOfRows;
	}

	public Throwable getException() {
		return exception;
	}

	public long getJobHistoryId() {
		return jhId;
	}

	/**
	 * Follows causes only through PssInternalException: a chain of two wrappers around an
	 * SQLException returns it, while any other cause or a null input gives null.
	 */
	public static SQLException getSQLException (Throwable checkedException) {
		Throwable tmpException = checkedException;
		while (tmpException instanceof PssInternalException)
			tmpException = ((PssInternalException)tmpException).getCause();
		if (null == tmpException)
			return null;
		if (tmpException instanceof SQLException)
			return (SQLException)tmpException;
		return null;
	}
	
	public void setEndTime() {
		endTime =  new Timestamp(new Date().getTime());
	}
	
	public void setTableName(String _tableName) {
		tableName = _tableName;
	}
	public void setEndedOK(boolean _endedOk) {
		endedOk = _endedOk;
	}
	public void setRowsNum (int rowsNum) {
		numOfRows = rowsNum;
	}
}
