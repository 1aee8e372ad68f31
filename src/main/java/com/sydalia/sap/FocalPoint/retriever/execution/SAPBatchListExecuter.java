/*
 * Runs the batch-job RFC for one query and turns its rows into a response element.
 * SAPExecuter.executeQueries fills the connection fields, picks the function name and calls the
 * four-argument execute. That method checks the JCo jar path, runs BatchJobLive, converts each
 * value with calcColumnValue and tags it with the code from getDataType. The same codes are
 * written back onto the ColumnInfo objects in the caller's columns map.
 */
package com.sydalia.sap.focalpoint.retriever.execution;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.FocalPoint.ResponseBuilder;
import com.sydalia.api.retriever.query.ColumnInfo;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.focalpoint.retriever.Messages;
import com.sydalia.sap.focalpoint.retriever.rfc.BatchJobLive;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

public class SAPBatchListExecuter extends SAPExecuter
{

	public SAPBatchListExecuter()
	{
		super();
	}

	public SAPBatchListExecuter(String host, String sysno, String client, String password, String username, String sid,
			String logonGroup)
	{
		super(host, sysno, client, password, username, sid, logonGroup);
	}

	/**
	 * Copies only the system-number connection fields: client, host, password, user and system
	 * number.
	 */
	public SAPBatchListExecuter(SAPBatchListExecuter spb)
	{
		m_client_id = spb.m_client_id;
		m_host_name = spb.m_host_name;
		m_password = spb.m_password;
		m_user_id = spb.m_user_id;
		m_system_number = spb.m_system_number;
	}

	public Element execute(String functioname, HashMap columns, String queryid, String jcoFileName)
			throws FocalPointException
	{
		Logger.fine("Start " + this.getClass().getName() + " method execute");

		// A missing jar is reported as MSG_2325216, which executeQueries maps to its jar-not-found
		// response instead of the generic batch error.
		File jcoFile = new File(jcoFileName);
		if (!jcoFile.exists())
		{
			Logger.warning(Messages.MSG_2325713, new Object[]
			{ "SAPJCO", jcoFileName }, null);

			throw FocalPointException.createException(Messages.MSG_2325216);
		}

		BatchJobLive batchJobLive = new BatchJobLive(m_host_name, m_system_number, m_client_id, m_user_id, m_password,
				m_system_id, m_logon_group);

		batchJobLive.setMyFuncName(functioname);

		Vector results = new Vector();
		// When the RFC call reports failure, results stays empty and the response has no rows, so
		// executeQueries marks it with code 110.
		if (batchJobLive.execute(columns))
			results = batchJobLive.getResults();

		Element doc = ResponseBuilder.createResponse();

		// fill a <row> in the response for each result
		Collection cols = columns.values();

		for (int ii = 0; ii < results.size(); ii++)
		{
			HashMap hsmp = (HashMap) results.get(ii);
			// fill each column (element <row>) in a row (element <rowset>)
			Iterator temp_iter = cols.iterator(); // Get the iterator to loop
			// on the select columns

			while (temp_iter.hasNext())
			{
				ColumnInfo curr_col = (ColumnInfo) temp_iter.next();
				if (!curr_col.getIsUsed())
					continue;
				String colname = curr_col.getPhyName();

				// We have fields on format JOB_STEP_DURATION and fields on format
				// JOB_STEP_DURATION_H to support hours and decimal number.
				String cutName = colname;
				// Both hour fields read the raw seconds of their base field, e.g.
				// JOB_STEP_DURATION_H looks up JOB_STEP_DURATION, and calcColumnValue then divides
				// by 3600.
				if (colname.equals("JOB_STEP_DELAY_H") || colname.equals("JOB_STEP_DURATION_H"))
					cutName = colname.substring(0, colname.lastIndexOf("_"));

				// A key missing from the row map becomes an empty string before conversion.
				String temp = ((String) hsmp.get(cutName)) == null ? "" : (String) hsmp.get(cutName);
				temp = calcColumnValue(temp, colname);

				// Rows are indexed from 0 here, whereas SAPRFCPingExecuter starts at 1.
				ResponseBuilder.addRowSetValue(doc, ii, colname, temp, "type", new Integer(getDataType(colname))
						.toString());

				curr_col.setDataType(getDataType(colname));
				// Stores the typed column back under its logical name so the caller's map carries
				// the data type.
				columns.put(curr_col.getLogName(), curr_col);

			}
		}
		Logger.fine("End " + this.getClass().getName() + " method execute");

		Logger.finest("The final response from the SAPBatchListExecuter", new Object[]
		{ doc });

		return doc;
	}

	/**
	 * Converts a raw value by column name. JOB_STEP_TOTAL_TIME goes from HH:MM:SS to whole
	 * seconds, e.g. 01:02:03 gives 3600+120+3 = 3723, and the _H columns go from seconds to
	 * decimal hours, e.g. 5400 gives 1.5. N/A and all other columns pass through unchanged; the
	 * converted columns otherwise need two colons or a parseable number, or the parsing throws.
	 */
	public String calcColumnValue(String fieldVal, String fileName) throws FocalPointException
	{
		String val = fieldVal;
		// HH:MM:SS
		if (fileName.equalsIgnoreCase("JOB_STEP_TOTAL_TIME") && !fieldVal.equalsIgnoreCase("N/A"))
		{
			int h = Integer.valueOf(fieldVal.substring(0, fieldVal.indexOf(":"))).intValue();
			int m = Integer.valueOf(fieldVal.substring(fieldVal.indexOf(":") + 1, fieldVal.lastIndexOf(":")))
					.intValue();
			int s = Integer.valueOf(fieldVal.substring(fieldVal.lastIndexOf(":") + 1)).intValue();

			val = String.valueOf(60 * 60 * h + 60 * m + s);
		}

		if (fileName.equalsIgnoreCase("JOB_STEP_DELAY_H") || fileName.equalsIgnoreCase("JOB_STEP_DURATION_H"))
		{
			if (!fieldVal.equalsIgnoreCase("N/A"))
			{
				double FieldValDouble = Double.valueOf(fieldVal).doubleValue();
				double x = (FieldValDouble / 3600);
				val = String.valueOf(x);
			}
		}

		return val;
	}

	/**
	 * Maps a physical column name, case-insensitively, to the code sent as the type attribute: 3,
	 * 1, 5 or 6 for the listed names and 2 for any other.
	 */
	public int getDataType(String type)
	{
		if (type.equalsIgnoreCase("STEPCOUNT"))
			return 3;
		if (type.equalsIgnoreCase("JOB_PLANNED_START_DATE") || type.equalsIgnoreCase("JOB_STEP_START_DATE"))
			return 1;
		if (type.equalsIgnoreCase("JOB_STEP_DELAY") || type.equalsIgnoreCase("JOB_STEP_DURATION")
				|| type.equalsIgnoreCase("JOB_STEP_TOTAL_TIME"))
			return 5;
		if (type.equalsIgnoreCase("JOB_STEP_DELAY_H") || type.equalsIgnoreCase("JOB_STEP_DURATION_H"))
			return 6;
		return 2;
	}
}
