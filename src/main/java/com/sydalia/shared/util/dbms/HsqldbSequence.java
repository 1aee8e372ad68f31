package com.sydalia.shared.util.dbms;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;

import java.util.HashMap;

/**
 * Sequence counter kept in a database table, read and advanced through predefined queries.
 */
public class HsqldbSequence
{
	/**
	 * Returns the current sequence value and advances the stored sequence by one.
	 */
	public static synchronized int getCounterInI3fpJvm() throws PssInternalException
	{
		int retVal;

		I3DbResultSetQuery query = new I3DbResultSetQuery("getNextCounter", "in_in_predefined_queries.xml");
		try
		{
			// Uses only the first row. If no row is returned, getNext returns null, which fails
			// here with NullPointerException.
			HashMap<String, String> baseColumns = query.getNext();
			String counter = baseColumns.get("SEQUENCE_ID");
			retVal = Integer.parseInt(counter);
		}
		finally
		{
			query.free();
		}

		// The stored value becomes one past the returned value, so the next call gets the
		// following number.
		updateCounterInI3fpJvm(retVal + 1);

		return retVal;
	}

	public static synchronized void updateCounterInI3fpJvm(int newId) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter("new_id", newId);
		I3DbQuery.runAndCheck("updateSequence", "in_in_predefined_queries.xml", parameters);

	}

	private static int sendRequestToGetCounter() throws PssInternalException
	{
		int retVal;
		Requestor requestor = new Requestor("in-setup-simple", "/main");
		requestor.addRequest("get-sequence");
		requestor.sendRequests();

		String counter = requestor.getFirstResponse().getChildText("counter");
		retVal = Integer.parseInt(counter);
		return retVal;
	}

	public static int getCounter() throws PssInternalException
	{
		int retVal;
		
		// Inside the I3FP JVM the database is used directly. Anywhere else the counter is
		// requested over the network.
		if(CommunicationForI3FP.inI3FP)
		{
			retVal = getCounterInI3fpJvm();
		}
		else
		{
			retVal = sendRequestToGetCounter();
		}

		return retVal;
	}

	public synchronized static void updateToMaxFromAllTables() throws PssInternalException
	{
		I3DbQuery query = new I3DbQuery("GetMaxSequenceFromAllTables", "in_in_predefined_queries.xml");
		// The result of skipToNextRow is not checked, so an empty result throws when the column is
		// read.
		query.skipToNextRow();
		int retVal = query.getCurrentRowColumnValueAsInteger("ID");

		// The query above returned the maximum value of ID, that is, latest created in DB.
		//  So for sequence update we have to add 1 to skip to next missing in sequence.
		updateCounterInI3fpJvm(retVal + 1);
	}
}
