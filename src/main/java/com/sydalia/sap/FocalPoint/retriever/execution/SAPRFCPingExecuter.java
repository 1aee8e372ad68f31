/*
 * Runs an RFC ping for GET_RFC_AVAILABILITY queries and turns its result maps into a response
 * element. It connects through the system-number fields only. Its four-argument execute forwards
 * to the three-argument one, so the batch executer's JCo jar check does not apply here. Values are
 * matched to columns by physical name, and a type of 3 is set on the first row element.
 */
package com.sydalia.sap.focalpoint.retriever.execution;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.FocalPoint.ResponseBuilder;
import com.sydalia.api.retriever.query.ColumnInfo;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.focalpoint.retriever.rfc.RFCPing;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

public class SAPRFCPingExecuter extends SAPExecuter
{

	public SAPRFCPingExecuter()
	{
		super();
	}

	public SAPRFCPingExecuter(String host, String sysno, String client, String password, String username)
	{
		super(host, sysno, client, password, username);
	}

	/**
	 * Copies only the system-number connection fields.
	 */
	public SAPRFCPingExecuter(SAPRFCPingExecuter spb)
	{
		m_client_id = spb.m_client_id;
		m_host_name = spb.m_host_name;
		m_password = spb.m_password;
		m_user_id = spb.m_user_id;
		m_system_number = spb.m_system_number;
	}

	public Element execute(String functioname, HashMap columns, String queryid) throws FocalPointException
	{
		Logger.fine("Start " + this.getClass().getName() + " method execute");

		// Only host and system number address the system; m_system_id and m_logon_group are not
		// passed.
		RFCPing rfcping = new RFCPing(m_host_name, m_system_number, m_client_id, m_user_id, m_password);

		rfcping.setMyFuncName(functioname);

		Vector results = new Vector();
		if (rfcping.execute(columns))
			results = rfcping.getResults();

		// CreateMessage for the result set
		Element doc = ResponseBuilder.createResponse();
		int i = 0;
		Collection cols = columns.values();

		// fill a <row> in the response for each result
		for (int ii = 0; ii < results.size(); ii++)
		{
			HashMap hsmp = (HashMap) results.get(ii);
			// fill each column (element <row>) in a row (element <rowset>)
			Iterator temp_iter = cols.iterator();

			// Emits at most as many columns as the row map has entries, in the columns map's
			// iteration order, each looked up by name; e.g. a two-entry map with five columns
			// emits only the first two columns.
			for (i = 0; i < hsmp.size(); i++)
			{
				if (!temp_iter.hasNext())
					break;

				ColumnInfo curr_col = (ColumnInfo) temp_iter.next();
				String colname = curr_col.getPhyName();

				// Row indexes start at 1 here.
				ResponseBuilder.addRowSetValue(doc, ii + 1, colname, (String) hsmp.get(colname));
				// Sets the type on the response's first "row" child, which the call above has added.
				doc.getChild("row").setAttribute("type", new Integer(3).toString());
			}
		}

		Logger.fine("End " + this.getClass().getName() + " method execute");
		return doc;
	}

	public Element execute(String functioname, HashMap columns, String queryid, String jcoFileName)
			throws FocalPointException
	{
		// The jar path is dropped, so no file check is made.
		return execute(functioname, columns, queryid);
	}

}
