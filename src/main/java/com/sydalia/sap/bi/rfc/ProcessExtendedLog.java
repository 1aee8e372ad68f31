/*
 * Runs RSPC_API_PROCESS_GET_LOG for one log id, type, variant and instance in the constructor and
 * keeps the E_T_PROCESS_LOG rows as a RecordSet. Both getters turn a row's message id, number and
 * four variables into text through ErrorMessageFormatter, passing the same connection parameters.
 */
package com.sydalia.sap.bi.rfc;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.JobLogEntry;
import com.sydalia.sap.bi.BIBusinessLogic.RecordSet;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;
import java.util.List;

public class ProcessExtendedLog extends FunctionModuleHandler
{		
	
	/**
	 * Set once by the constructor and read by both getters.
	 */
	private RecordSet mSapRs;
	
	public ProcessExtendedLog(Parameters params, String logID, String type, String variant, String instance) throws SapBiException
	{
		super(params);
		
		connect("RSPC_API_PROCESS_GET_LOG");
		send_parm("I_LOGID", logID);
		send_parm("I_TYPE", type);
		send_parm("I_VARIANT", variant);
		send_parm("I_INSTANCE", instance);
		execute();
		
		// This order fixes the column indexes the getters use: 0 type, 1 id, 2 number, 3 to 6 the
		// four variables.
		String[] fieldNameArr = { "MSGTY",	"MSGID", "MSGNO", "MSGV1", "MSGV2", "MSGV3", "MSGV4"};
		mSapRs = table_to_record_set("E_T_PROCESS_LOG", fieldNameArr);		
	}
	
	// returns the error message if such exist, in other case it returns an empty string
	public String getErrorMessage() throws SapBiException
	{
		for (int row = 0; row < mSapRs.getRowsNr(); row ++)
		{
			// Column 0 holds the message type; only rows of type "E" are errors.
			if (!mSapRs.getObject(row, 0).equals("E"))
				continue;
			String[] msgVar = new String[4];
			msgVar[0] = mSapRs.getObject(row, 3).toString();
			msgVar[1] = mSapRs.getObject(row, 4).toString();
			msgVar[2] = mSapRs.getObject(row, 5).toString();
			msgVar[3] = mSapRs.getObject(row, 6).toString();
			ErrorMessageFormatter line = new ErrorMessageFormatter(mParams, mSapRs.getObject(row, 1).toString(), mSapRs.getObject(row, 2).toString(), msgVar);
			// Only the first "E" row is formatted and returned; later error rows are not looked
			// at.
			return line.getErrorMessage();
		}
		return "";
	}
		
	// returns the entries in list of 'JobLogEntry' objects
	public List<JobLogEntry> getLogEntries() throws SapBiException
	{
		List<JobLogEntry> logLines = new ArrayList<JobLogEntry>();
		for (int row = 0; row < mSapRs.getRowsNr(); row ++)
		{
			JobLogEntry logEntry = new JobLogEntry();
			// Every row becomes an entry in table order; error rows are marked bold, the rest not.
			if (mSapRs.getObject(row, 0).equals("E"))
				logEntry.setIsBold(true);
			else
				logEntry.setIsBold(false);
			
			String[] msgVar = new String[4];
			msgVar[0] = mSapRs.getObject(row, 3).toString();
			msgVar[1] = mSapRs.getObject(row, 4).toString();
			msgVar[2] = mSapRs.getObject(row, 5).toString();
			msgVar[3] = mSapRs.getObject(row, 6).toString();
			ErrorMessageFormatter line = new ErrorMessageFormatter(mParams, mSapRs.getObject(row, 1).toString(), mSapRs.getObject(row, 2).toString(),msgVar);
			
			logEntry.setLine(line.getErrorMessage());
			logLines.add(logEntry);
		}
		return logLines;
	}

}
