package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for reports that show statement text. It is used to
 * retrieve statements text from the database. The text is limited by
 * the given maximal length.
 */
public class StmtReport
{
	// named parameters that are used to pass statement text data
	protected static final String stmtTextDataMapParam = "stmtTextDataMap";
	protected static final String maxStmtTextLenParam = "substr_value";

	// how many statements to retrieve during one execution of the stmt query
	protected static final int bulkListSize = 100;

	// the data source for querying statement text
	protected ReportDataSource stmtTextDataSource = null;

	protected static final String[] stmtTextDataSourceFields = {"STATEMENT_ID", "STATEMENT_TEXT"};

	protected MultiLevelDictionary repDict = null;

	public StmtReport(MultiLevelDictionary repDict)
	{
		this.repDict = repDict;
	}
	
	/**
	 * Fills in stmtTextDataSources, based on the contents of allStmntsMap
	 * 
	 * @param allStmntsMap    data with IDs of statements to retrieve
	 * 
	 * @throws RepGenException    in case of underlying database errors, or when stmtTextQuery cannot be executed
	 * 
	 * @return Map of (instance name => ReportDataSource) pairs from the contents of allStmntsMap
	 */
	protected HashMap<String, ReportDataSource> buildDataSource(Map<?, ?> allStmntsMap, String stmtTextQuery, int maxTextLen) throws RepGenException 
	{
		// map of (instance name => data source object) pairs
		HashMap<String, ReportDataSource> stmtTextDataMap = new HashMap<String, ReportDataSource>();
		
		// where to insert statement IDs
		String stmtTextQ = stmtTextQuery;
		// The statement IDs are spliced in between the first "()" pair of the query; a query
		// without one yields an empty map and no database access.
		int inCondIdx = stmtTextQuery.indexOf("()");
		if (inCondIdx == -1)
			return stmtTextDataMap;
		
		Connection con = null;
		Statement stmt = null;
		ResultSet stmtRes = null;
		try
		{
			// get a PW connection
			con = PWUtil.getPWConnection();

			// query for statement text to retrieve data for each instance separately.
			// order instances alphabetically
			Object[] instances = allStmntsMap.keySet().toArray();
			// Instances are processed in case-insensitive alphabetical order, so the key set must
			// hold only String keys or the comparator throws ClassCastException.
			Arrays.sort(instances, new sortIgnoreCaseComparator());
			
			for (int i = 0; i < instances.length; i++)
			{
				String instanceName = (String)instances[i];
				
				// map of (statement name => statement identifier) pairs
				HashMap<?, ?> stmts = (HashMap<?, ?>)allStmntsMap.get(instanceName);
				
				// we need the statements in some order
				List<?> stmtsList = new ArrayList(stmts.keySet());
				// Statements are walked in case-insensitive name order, and the result set is
				// scanned forward in step with them, so this order must match the query's
				// ordering.
				Collections.sort(stmtsList, new sortIgnoreCaseComparator());
				
				// data source for this instance
				stmtTextDataSource = new ReportDataSource(stmtTextDataSourceFields);
				
				// put the instance data source in the map of data sources
				stmtTextDataMap.put(JasperReport.formatInstanceName(repDict, instanceName), stmtTextDataSource);
				
				// we will retrieve only a limited batch of statement text with a single query execution,
				// for which we will use an "in" condition on statement IDs.
				int startIdx = 0;
				// Statements go out in batches of bulkListSize; for example, 250 statements run
				// three queries covering 100, 100 and 50 IDs.
				while (startIdx < stmtsList.size())
				{
					// form the "in" list, based on statement names, which are known
					String inCond = "";
					// String IDs are quoted and all other IDs are written as they are; for
					// example, IDs 7 and 9 give "7,9" and IDs a and b give "'a','b'".
					for (int j = startIdx; j < stmtsList.size() && j < startIdx + bulkListSize; j++)
					{
						Object statementId = stmts.get(stmtsList.get(j));
						
						if (statementId instanceof String)
							if (inCond.length() == 0)
								inCond += "'" + statementId + "'";
							else
								inCond += ",'" + statementId + "'";
						else
							if (inCond.length() == 0)
								inCond += statementId;
							else
								inCond += "," + statementId;
					}
					
					// build the query for the current batch
					stmtTextQ = stmtTextQuery.substring(0, inCondIdx+1) + inCond + stmtTextQuery.substring(inCondIdx+1);
					
					// execute the query and get the statement text
					stmt = con.createStatement();
					
					ForesightLogger.log(ForesightLogger.DEBUG, "-1", "Executing report query: "+ stmtTextQ);
					
					// The result columns are read by position as 1 instance name, 2 statement
					// name, 3 statement ID and 4 text.
					stmtRes = stmt.executeQuery(stmtTextQ);
					
					// The cursor is shared by all statements of this batch; moreData tracks
					// whether a current row exists.
					boolean moreData = stmtRes.next();
					
					// populate the current data source
					for (int n = startIdx; n < stmtsList.size() && n < startIdx + bulkListSize; n++)
					{
						// use the contents of allStmntsMap to get statement ID
						String qStmtName = (String)stmtsList.get(n);
						Object sId = stmts.get(qStmtName);
						
						// assume that the statement text is not available. This may be overwritten later on, inside the inner loop
						String stmtText = "Statement text is unavailable";

						// move in the recordset of this loop iteration till we find the current statement
						while (moreData)
						{
							// check the instance name
							String qInstName = stmtRes.getString(1);
							// Rows for other instances are skipped by the next() at the bottom of
							// this loop.
							if (qInstName.equalsIgnoreCase(instanceName))
							{
								// instance matches. Now match the statement name/id
								String qRowStmtName = stmtRes.getString(2);
								// The ID's type comes from the row, and the map value sId is cast
								// to the same type, so both must be String, Double or Long
								// together.
								Object qStmtId = stmtRes.getObject(3);
								
								// statement ID can be either string, or double-precision float, or long.
								// Statement IDs are sorted in ascending order by DB.
								
								if (qStmtId instanceof String)
								{
									String stmtId = (String)sId;
									String stmtResId = (String)qStmtId;
									
									//	if we are at a row with greater ID than the current one in the array,
									// then it means we have scrolled past the needed row.
									if (stmtResId.compareToIgnoreCase(stmtId) > 0)
										break;
									
									if (stmtResId.equalsIgnoreCase(stmtId))
									{
										// Exit the loop. Hopefully, there is no more data for this statement
										// in the recordset. Retrieve the text and go to the next one.
										// advance the recordset
										stmtText = stmtRes.getString(4);
										qStmtName = qRowStmtName;
										// Advancing past the matched row here lets the next
										// statement resume from the following row; if a statement
										// has several rows, only the first is used and later ones
										// are skipped as non-matching.
										moreData = stmtRes.next();
										break;
									}
								}
								else
									if (qStmtId instanceof Double)
									{
										double stmtId = ((Double)sId).doubleValue();
										double qStmtHv = ((Double)qStmtId).doubleValue();
										
										//	if we are at a row with greater ID than the current one in the array,
										// then it means we have scrolled past the needed row.
										if (qStmtHv > stmtId)
											break;
										
										if (qStmtHv == stmtId)
										{
											// Exit the loop. Hopefully, there is no more data for this statement
											// in the recordset. Retrieve the text and go to the next one.
											stmtText = stmtRes.getString(4);
											qStmtName = qRowStmtName;
											moreData = stmtRes.next();
											break;
										}
									}
									else // long
									{
										long stmtId = ((Long)sId).longValue();
										long qStmtHv = ((Long)qStmtId).longValue();
										
										//	if we are at a row with greater ID than the current one in the array,
										// then it means we have scrolled past the needed row.
										if (qStmtHv > stmtId)
											break;
										
										if (qStmtHv == stmtId)
										{
											// Exit the loop. Hopefully, there is no more data for this statement
											// in the recordset. Retrieve the text and go to the next one.
											stmtText = stmtRes.getString(4);
											qStmtName = qRowStmtName;
											moreData = stmtRes.next();
											break;
										}
									}
							}
							// not the needed row. Advance the recordset
							moreData = stmtRes.next();
						}
						
						// We have the text. Time to insert it into the data source
						if (stmtText.length() > maxTextLen)
							stmtText = stmtText.substring(0, maxTextLen);
						// A statement with no matching row keeps the placeholder text and still
						// gets a row. The inserted name is the one read from the result set only
						// when the statement's own row was matched; otherwise it is the name from
						// the list.
						stmtTextDataSource.insert(new Object[] {qStmtName, stmtText});
					}
					
					// cleanup after this loop iteration
					stmtRes.close();
					// The result set and statement are cleared after closing so the finally block
					// does not close them twice.
					stmtRes = null;
					stmt.close();
					stmt = null;
					
					// advance to the next group of statements
					startIdx += bulkListSize;
				}
				
				// Now the datasource is ready and it is in stmtTextDataMap
			}
		}
		catch (Throwable e)
		{
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520234", "Encountered an error while retrieving statement text data.");
			// Any failure, including runtime errors, is logged and rethrown as RepGenException
			// carrying only the message text.
			throw new RepGenException(e.getMessage());
		}
		finally
		{
			// Cleanup failures are ignored so they do not hide the original exception; the
			// connection is returned to the pool rather than closed.
			try
			{
				if (stmtRes != null)
					stmtRes.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					PWUtil.freePWConnection(con);
			}
			catch (Exception e) {}
		}
		
		return stmtTextDataMap;
	}
	
	/**
	 * Utility comparator object. Sorts strings ignoring case.
	 *
	 */
	protected static class sortIgnoreCaseComparator implements Comparator<Object>
	{
		sortIgnoreCaseComparator()
		{
		}

		public int compare(Object o, Object o1)
		{
			// Both arguments must be Strings; any other type throws ClassCastException.
			return ((String)o).compareToIgnoreCase((String)o1);
		}
		
		/**
		 * This does not override Comparator.equals; it is a separate helper.
		 */
		public boolean equal(Object o, Object o1)
		{
			return ((String)o).equalsIgnoreCase((String)o1);
		}
	}
	
	/**
	 * Utility comparator object. Sorts Long objects.
	 * Note: non-Long objects are considered equal.
	 *
	 */
	protected static class sortLongComparator implements Comparator<Object>
	{
		sortLongComparator()
		{
		}

		public int compare(Object o, Object o1)
		{
			// Mixing non-Long values in a sort can give an inconsistent order, because they
			// compare equal to everything.
			if (!(o instanceof Long) || !(o1 instanceof Long))
				return 0;
			
			long oLong = ((Long)o).longValue();
			long o1Long = ((Long)o1).longValue();
			
			if (oLong > o1Long)
				return 1;
			else if (oLong < o1Long)
				return -1;
			else
				return 0;
		}
		
		public boolean equal(Object o, Object o1)
		{
			return ((Long)o).longValue() == ((Long)o1).longValue();
		}
	}
}
