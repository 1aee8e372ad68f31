/*
 * Static helpers for the alerts settings code. One method lazily creates the logger it shares with
 * AlertsGUIServer. Others split an "@@"-separated exclude string into at least three lists, split
 * one of those lists into ";"-separated items, and join or split comma-separated values with
 * optional single quotes. The last runs a named database query to fetch the next metric id. The
 * two exclude parsers wrap any failure in PssInternalException.
 */
package com.sydalia.alerts.settings.util;

import com.sydalia.alerts.settings.handlers.AlertsGUIServer;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class Utils {
	
	/**
	 * Creates the logger only on the first call and stores it in AlertsGUIServer.logger, so later
	 * callers and that class share one instance. The null check is not synchronized.
	 */
	public static Logger getLogger() {
		if (AlertsGUIServer.logger == null)
			AlertsGUIServer.logger = LogService.loadLogger("com.sydalia.alerts.settings", null, "IN", "FP", null, null, false, "alerts.settings");
		return AlertsGUIServer.logger;
	}
	
	public static List<String> getExcludeListsFromExcludeString(String excludeListString) throws PssInternalException
	{
		try
		{
			List<String> list = new ArrayList<String>();
			// String.split drops trailing empty strings, so "a@@b@@" gives two parts. A null input
			// throws NullPointerException, which the catch below wraps.
			String excludeLists [] = excludeListString.split("@@");
			for (int i=0; i<excludeLists.length; i++)
			{
				list.add(excludeLists[i]);
			}
			// Pads the result to three entries: "a@@b" yields ["a", "b", ""]. Input with more than
			// three parts keeps all of them.
			for (int i=excludeLists.length; i<3; i++)
			{
				list.add("");
			}
			
			return list;
		}
		catch (Exception ex)
		{
			throw new PssInternalException(ex);
		}
	}

	public static List<String> getExcludeItemsFromExcludeString(String excludeListString, int relevantListIndex) throws PssInternalException
	{
		try
		{
			List<String> list = getExcludeListsFromExcludeString(excludeListString);
			// An index past the end of the list throws IndexOutOfBoundsException, which is wrapped
			// as PssInternalException. An empty entry splits into a single "" item, so the
			// returned list is never empty.
			String[] relevantExcludeList = list.get(relevantListIndex).split(";"); 
			List<String> relevantList = new ArrayList<String>();
			for (int i=0; i<relevantExcludeList.length; i++)
			{
				relevantList.add(relevantExcludeList[i]);
			}
			return relevantList;
		}
		catch (Exception ex)
		{
			throw new PssInternalException(ex);
		}
	}
	
	/**
	 * When addComma is true each item is wrapped in single quotes, so ["a","b"] gives "'a','b'";
	 * when it is false the result is "a,b". An empty collection gives "''" or "".
	 */
	public static String getStringFromList(Collection<String> list, boolean addComma)
	{
		String result = "";
		Iterator<String> iterator = list.iterator();
		String comma = "";
		
		if (addComma)
			comma = "'";
		
		while(iterator.hasNext()) {
			String id = iterator.next();		
			result += comma + id + comma + ",";
		}
		
		if (list.size()>0)
		{
			// Removes the comma appended after the last item.
			result = result.substring(0, result.length()-1);
		}
		else // if list size is 0
			result = comma + comma;
		
		return result;
	}
	

	public static List<String> getListFromCommaSeparatedString(String list)
	{
		List<String> result = new ArrayList<String>();
		// Splits on commas and strips a surrounding pair of single quotes, so "'a','b'" gives
		// ["a","b"]. Items are not trimmed, so " 'b'" keeps its quotes because it starts with a
		// space.
		String [] excludeLists = list.split(",");
		for (int i=0; i<excludeLists.length; i++)
			if (excludeLists[i].startsWith("'")&&excludeLists[i].endsWith("'"))
			{
				result.add(excludeLists[i].substring(1, excludeLists[i].length()-1));
			}
			else
				result.add(excludeLists[i]);
		
		return result;
	}
	
	public static String getNextUDFMetricId() throws PssInternalException {
		Hashtable<String, String> parameters = new Hashtable<String, String>();

		I3DbQuery nextIndicatorIdQuery = new I3DbQuery("GetNextCustomizedMetricId", "in_alerts_settings.xml", parameters);

		// Only the first row is read, and its INDICATOR_ID column is taken as the id.
		nextIndicatorIdQuery.skipToNextRow();

		String indicatorIdFromQuery = nextIndicatorIdQuery.getCurrentRowColumnValue("INDICATOR_ID");

		// An empty id is rejected with an InfraException rather than being returned.
		if (indicatorIdFromQuery.equals(""))
			throw new InfraException(11902, "empty id");

		return indicatorIdFromQuery;
	}

}
