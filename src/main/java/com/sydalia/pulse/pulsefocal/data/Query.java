/*
 * Loads named SQL requests from a shared XML file and runs them with values taken from an Elements
 * object. loadQueryText must succeed before any Query is built, because the constructor looks up
 * its request-<id> element in the static document. A caller prepares a statement with
 * prepareQuery, then passes it to processQuery for one run, processItemQuery for one run per item
 * row, or processBatch to queue a row. Each of these rereads the parameter list from the request's
 * attributes and binds values by name and type letter.
 */
package com.sydalia.pulse.pulsefocal.data;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.pulse.pulsefocal.xml.Elements;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.DATE;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class Query {

	public int queryId = 0;
	public String queryText = null;
	/**
	 * Row 0 holds parameter names and row 1 their type strings; column j is bound at JDBC position
	 * j+1, and the array is rebuilt on every getParameters call.
	 */
	public String [][] params;
	public XMLElement XmlSql;
	/**
	 * Shared by every instance and replaced as a whole by loadQueryText; null until that succeeds.
	 */
	public static XMLDocument DocQuery;
	/**
	 * Taken from the controller's logger when the class loads; reloadLogger swaps it for all
	 * instances at once.
	 */
	private static LogServices rLogger = FocalController.rLogger ;
	
	public Query(int requestID) {
		queryId = requestID;
		// Only the first matching element is used; if there is none, item(0) is null and the next
		// statement fails with a NullPointerException.
		XmlSql =  (XMLElement) DocQuery.getElementsByTagName ("request-" + Integer.toString(requestID)).item(0);
		// The SQL text is the first child node of the first sql element, trimmed.
		queryText = XmlSql.getElementsByTagName ( "sql" ).item(0).getFirstChild().
		getNodeValue().trim();
	}
	
	public static void reloadLogger(LogServices newLogger) {
		rLogger = newLogger;
	}
	
	public static boolean loadQueryText() throws PssException {
		try {
			// Builds the relative path ./products/pulse/pulsefocal/etc/pulse_queries.xml with the
			// platform separator, so it resolves against the working directory.
			final String queriesFileFullName = "." + System.getProperty("file.separator") + "products" + System.getProperty("file.separator") + "pulse" + System.getProperty("file.separator") + "pulsefocal" + System.getProperty("file.separator") + "etc" + System.getProperty("file.separator") + "pulse_queries.xml";
			DocQuery = Util.ParsXmlFile(queriesFileFullName);

			// Failures are reported by the false return and a log line, not by an exception.
			if (null != DocQuery) {
				return (true);
			}
			rLogger.finer("3560041: Error loading the query XML file: Opening failed (null).");
			return (false);
		}
		catch (Exception e) {
			rLogger.finer("356042: Error loading the query XML file: " + e.getMessage(), e);
			return (false);
		}
	}

	public PreparedStatement prepareQuery(Connection con) throws PssException {
		PreparedStatement st = null ;
		try {
			st = con.prepareStatement(queryText);
			return (st);
		}
		catch (SQLException se) {
			// Wraps the driver error with code 2003 and the query id.
			throw new PssException(2003,
					"Query.prepareQuery [Query id= " + queryId + " ] :"
							+ se.getMessage(), se);
		}
	}
	
	protected void getParameters() throws PssException {

		try {
			// The param attribute gives the count n; names and types come from name1..nameN and
			// type1..typeN. For param="2", name1="id" and type1="I", params[0][0] is "id" and
			// params[1][0] is "I".
			int i = Integer.parseInt( XmlSql.getAttribute ( "param" ) );
			params = new String [2][i];
			for (int j = 1; j <= i; ++j) {
				params[0][j - 1] = XmlSql.getAttribute("name" 	+ Integer.toString(j));
				params[1][j - 1] = XmlSql.getAttribute("type"	+ Integer.toString(j));
			}
		}
		catch (Exception e) {
			// A missing or non-numeric count throws above and surfaces here as code 22007.
			PssException se = new PssException(
					22007, "Query.getParameters [Query id= " + queryId + " ] ", e);
			throw se;
		}
	}

	/*************************************************************************************************************************
	 * 
	 * This routine print the query data */

	private void printParameters(Elements element) {

		// Only logging; any error is swallowed so that a print failure does not stop the query.
		try{

			final String delim = "\r\n";
			StringBuffer str = new StringBuffer(); ;

			str.append("Parameters of query " + queryId + delim);
			str.append("Number of parameters : " + params[1].length + delim);
			for (int i = 0; i < params[1].length; ++i) {
				str.append("Parameter No.  :" + (i + 1) + delim
						+ "Parameter Name :" + params[0][i] + delim
						+ "Parameter Value:"
						+ element.getElement(params[0][i]) + delim
						+ "Parameter Type :" + params[1][i].charAt(0) + delim
						+ "--------------------------" + delim);
			}
			str.append("Query Text : " + delim  + queryText + delim );
			rLogger.finest("3560043: " + str);
		}
		catch(Exception e){
			FocalController.rLogger.finest("3560044: Query.printParameters: error printing query " + queryId );
		}
	}

	/*********************************************************************************************
	 *
	 * This routine bind the query parameters data */

	private void bindQuery(PreparedStatement ps, Elements element) throws PssException{
		try{
			for (int i = 0; i < params[1].length; ++i) {
				try {
					// Only the first letter of the type string matters, and an empty type throws
					// and is reported as a bind error. Positions are 1-based, hence i + 1, and a
					// null value from the element binds SQL NULL.
					switch (params[1][i].charAt(0)) {
					case 'I':
						String intValue = element.getElement(params[0][i]);
						if(intValue == null){
							ps.setNull(i + 1, Types.INTEGER);
						}else{
							ps.setInt(i + 1, Integer .parseInt(intValue));
						}
						break;
	
					case 'L':
						String longValue = element.getElement(params[0][i]);
						if(longValue == null){
							ps.setNull(i + 1, Types.INTEGER);
						}else{
							ps.setLong(i + 1, Long .parseLong(longValue));
						}
						break;	
						
					case 'S':
						String stringValue = element.getElement(params[0][i]);
	
						if(stringValue == null){
							ps.setNull(i + 1, Types.VARCHAR);
						}else{
							ps.setString(i + 1, stringValue );
						}
						break;
					case 'D':
	
						String timeValue = element.getElement(params[0][i]);
	
						if(timeValue == null){
							ps.setNull(i + 1, Types.TIMESTAMP);									
						}else{
	
							// The value is epoch milliseconds as text; the string
							// PsDateFormat.formatGMT returns must be in a form Timestamp.valueOf
							// accepts, or an IllegalArgumentException is raised.
							timeValue = PsDateFormat.formatGMT(Long.parseLong(timeValue));
	
							Timestamp t = Timestamp.valueOf(timeValue);
	
							// When the pool named pf is an Oracle pool, the value is bound as an
							// Oracle DATE instead of a Timestamp.
							if (ConnectionManager.getInstance().getPoolType("pf").equalsIgnoreCase("oracle")){
								((OraclePreparedStatement)ps).setDATE(i+1,new DATE(t));
							}else{
								ps.setTimestamp(i + 1,t);				
							}							
						}
	
						break;
	
					case 'F':
						String floatValue = element.getElement(params[0][i]);
						if(floatValue == null){
							ps.setNull(i + 1, Types.FLOAT);
						}else{
							float f = Float.valueOf(floatValue);
							ps.setFloat(i + 1,f);
						}
						break;
					case 'G':
						String GMTtimeValue = element.getElement(params[0][i]);
	
						if(GMTtimeValue == null){
							ps.setNull(i + 1, Types.TIMESTAMP);									
						}else{
	
							// Same as the D case, but formatted with PsDateFormat.format and
							// always bound as a Timestamp.
							GMTtimeValue = PsDateFormat.format(Long.parseLong(GMTtimeValue));
	
							Timestamp gt = Timestamp.valueOf(GMTtimeValue);
							ps.setTimestamp(i + 1,gt);
						}
						break;	
					}
				}
				catch (Exception e) {
					// Logs which parameter failed before wrapping the error as code 22002.
					rLogger.finest("3560045: Error on binding query : " + queryId + ", problem in parameter : " + params[0][i], e );
					throw new PssException(22002, "Query.bindQuery [Query id= " + queryId + " ] ", e);
				}
			}
		}
		catch(IllegalArgumentException ie){
			throw new PssException(22002, "Query.bindQuery [Query id= " + queryId + " ] ", ie);			
		}
	}

	private ResultSet executeQuery(PreparedStatement ps ) throws PssException{
		try {
			// execute returns false when the first result is an update count or nothing, so null
			// means there are no rows to read.
			boolean rsBool = ps.execute();
			if(rsBool == false) return null;
			return ps.getResultSet();
		} catch (SQLException se) {
			throw new PssException(22002, "Query.executeQuery [Query id= " + queryId + " ] ", se);
		}
		
	}

	/**************************************************************************************
	 *
	 * Binds the query parameters and executes the query */
	
	public ResultSet processQuery(Connection con, PreparedStatement stmt,
			Elements element) throws PssException {
				
		getParameters();
		if( rLogger.finestActive()) printParameters(element);
		bindQuery(stmt, element);	      
		// The returned result set and the statement stay open; the caller must close them.
		return executeQuery ( stmt   );
	}

	public void processItemQuery(Connection con, PreparedStatement stmt, Elements element,
			int methodCode) throws PssException {

		int tmpi = 0;
		ResultSet rs = null;
		try {
		  	// value and alert are saved here and put back after the loop, because the loop sets
		  	// them from each item row.
		  	String maxValue = element.value;
		  	String maxAlert = element.alert;
		  	getParameters();
		  	// One bind and execute runs per item, reusing the same statement; total_items is
		  	// parsed again on every pass.
		  	for (int i = 0; i < Integer.parseInt(element.total_items); ++i) {
		  		tmpi = i;
		  		
		  		if (methodCode == 1) {
		  			// Method 1 rows hold the first name in column 0, value and alert in columns 1
		  			// and 2, and extra names from column 3 on. With num_of_item_names 3,
		  			// item_name2 and item_name3 come from columns 3 and 4.
		  			int num_of_item_names = Integer.parseInt(element.num_of_item_names);
		  			element.setElement("item_name", element.items[i][0]);
		  			for (int item = 0; item < num_of_item_names-1; item++){
		  				element.setElement("item_name" + (item + 2), element.items[i][item + 3]);
		  			}
					  	element.setElement("value", element.items[i][1]);
					  	element.setElement("alert", element.items[i][2]);
			  	
				  	// is_max is set to N from the second item on and is not set back here, so only
				  	// the first item runs with its entry value.
				  	if (i == 1) element.is_max = "N";
			  	
			  	} else if (methodCode == 2) {
			  		// Method 2 rows use columns 2, 3, 6, 7 and 8; with any other code the element
			  		// is bound as it stands.
			  		element.setElement("technology_id", element.items[i][2]);
				  	element.setElement("technology_name", element.items[i][3]);
				  	element.setElement("instance_id", element.items[i][6]);
				  	element.setElement("instance_name", element.items[i][7]);
				  	element.setElement("snmp_status", element.items[i][8]);
			  	}  
			  	if ( rLogger.finestActive()) printParameters(element);
			  	bindQuery(stmt, element);
		  		rs = executeQuery( stmt  );
		  		// Each result is closed before the next item, and close errors are ignored.
		  		try {
		  			if (rs != null) {
		  				rs.close();
		  				rs = null;
		  			}
			  	} catch (Exception e) {
			  	}
			}
		  	element.value = maxValue;
		  	element.alert = maxAlert;
		  
		} catch (Exception ee) {
			// The message reads columns 7 and 6 of the failing item whatever the method; a
			// column the row does not have is shown as null.
			throw new PssException(22002, "Query.processItemQuery " +
					"element.total_items: " + element.total_items +
					" instance name: " + (element.items[tmpi].length > 7 ? element.items[tmpi][7] : null) +
					" instance id: " + (element.items[tmpi].length > 6 ? element.items[tmpi][6] : null), ee);
		} finally {
			// Closes a result left open when an item failed.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
		  	} catch (Exception e) {
		  	}
		}
	}
	
	protected boolean processBatch(PreparedStatement stmt, Elements element) throws SQLException, PssException{
	    
		boolean successIndicator = true;
		
		try {			 
		      // Adds one bound row to the statement's batch; any bind or addBatch failure is
		      // rethrown as code 22002.
		      if ( rLogger.finestActive()) printParameters(element);
	          bindQuery(stmt ,element);
	
	      try {
	        stmt.addBatch();
	      }
	      catch (SQLException se){      
	        successIndicator = false;
	        throw se;
	      }
	    }
		catch (Exception ex){
	    	successIndicator = false;
	        throw new PssException(22002,"Query.processBatch", ex);
	    }
	    
	    return successIndicator;
	}
	

	/**
	 * Returns a new, empty buffer on each call.
	 */
	public static StringBuffer delete(){
		return new StringBuffer("");

	}
	
  
}
