package com.sydalia.fs.repgen.udr;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Base class for user selection classes
 */

public abstract class UserSelection {
	/** 
	 * The environment table. Used for translating ids to labels. The table is retrieved by the first call to the constructor.
	 */
	protected static Table envTable = null;
	/**
	 * The syntax parser object. Used for realizing selections. The object is initialized by the first call to the constructor.
	 */
	protected static SyntaxParser parser = null;
	/**
	 * The filter for environment id.
	 */
	private String envFilter;
	/**
	 * The selectionElement object.
	 */
	private Element selectionElement = null;
	/**
	 * A map of all selected objects.
	 */
	protected HashMap<Integer,DataObject> selectedObjects = new HashMap<Integer,DataObject>();
	/*
	 * Maps object ids to their ordinal positions.
	 */
	protected HashMap<Integer,Integer> selectedObjectPositions = new HashMap<Integer,Integer>();
	/**
	 * A list of all selected objects.
	 */
	protected ArrayList<DataObject> selectedObjectList = new ArrayList<DataObject>();
	/**
	 * The summary level of the selection.
	 */
	protected char summaryLevel = 'D';
	/**
	 * The number of selected objects.
	 */
	protected int numberOfSelectedObjects = 0;
	/**
	 * The Set of FilterCondition objects for the query for the entire selection.
	 */
	protected HashSet<FilterCondition> queryFilter = null;
	/**
	 * The ordered object list.
	 */
	protected ArrayList<String> orderedObjects = null;
	/**
	 * The connection pool on which to execute the query.
	 */
	protected String connPool = "pw";
	/**
	 * The generated Query object.
	 */
	protected Query generatedQuery = null;
	/**
	 * The generated query String
	 */
	protected String generatedQueryStr = null;
	
	/**
	 * The connection manager used by this object
	 */
	protected ConnectionManager cm = null;
	/**
	 * The connection created by this object
	 */
	protected Connection connection = null;
	/**
	 * The statement that runs queries for this object
	 */
	protected Statement statement = null;
	
	/**
	 * The result set returned by our executed query
	 */
	private ResultSet results = null;
	
	/**
	 * creates a new UserSelection from the xml Document whose root Element is <code>element</code> 
	 */
	public UserSelection(Element element, String envId) {
		
		// envTable and parser are static and shared by all selections. The first construction
		// loads them and later ones reuse them.
		if (envTable==null) {
			envTable = Table.getTable("PS_INEN_ENVIRONMENT");
		}
		// Built by concatenation: an envId of "3" gives "INEN_ID = 3".
		envFilter = "INEN_ID = " + envId;
		String sumLvlsStr = element.getAttributeValue("sum_level");
		if (sumLvlsStr!=null) {
			// Only the first character counts, and an empty attribute throws
			// StringIndexOutOfBoundsException. Without the attribute the level stays 'D'.
			summaryLevel = sumLvlsStr.charAt(0);
		}
		String poolStr = element.getAttributeValue("pool");
		if (poolStr!=null) {
			connPool = poolStr;
		}
		// A failed parser creation is ignored, leaving parser null, so the next construction tries
		// again.
		if (parser == null) {
			try {
				parser = new SyntaxParser();
			}	catch (Exception e) {}
		}
		Element selection = element.getChild("selection");
		if (selection != null) {
			// A deep copy, so later edits to the source document do not change the stored
			// selection.
			selectionElement = (Element)selection.clone();
			List<Element> objectList = XmlUtility.getChildren(selection);
			Iterator<Element> it = objectList.iterator();
			while (it.hasNext()) {
					// here you have a list of elements
				Element objEl = it.next();
				// A missing or non-numeric id throws NumberFormatException. An id with no
				// DataObject throws IllegalArgumentException.
				Integer id = new Integer(Integer.parseInt(objEl.getAttributeValue("id")));
				DataObject obj = DataObject.getDataObject(id);
				if (obj == null) {
					throw new IllegalArgumentException("Object with id "+id+" not found");
				}
				// A duplicate id keeps one map entry but appears twice in the list; its position
				// then points at the later entry.
				selectedObjects.put(id, obj);
				selectedObjectList.add(obj);
				selectedObjectPositions.put(id, new Integer(selectedObjectList.size()-1));
			}
		}
		// Counts only objects from the selection element, taken before the filter adds its own
		// objects.
		numberOfSelectedObjects = selectedObjects.size();
		Element filterEl = element.getChild("filter");
		// An empty filter element leaves queryFilter null.
		if (filterEl != null && filterEl.getChildren().size()>0) {
			queryFilter = parseFilter(XmlUtility.getChildren(filterEl));
		}
	}
	/**
	 * @param id The DataObject id to check
	 * @return whether this selection contains the DataObject that corresponds with <code>id</code>
	 */
	public boolean containsObject(Integer id) {
		return selectedObjects.containsKey(id);
	}
	
	/**
	 * Generates the query String for this selection
	 * Unimplemented. Please implement in child classes.
	 * @return The query as a String
	 * @throws UDRException Selection syntax errors or unsupported object. 
	 */
	public abstract String generateQuery() throws UDRException;
	
	/**
	 * @return the summary level of the selection
	 */
	public char getSummaryLevel() {
		return summaryLevel;
	}
	
	/**
	 * @return The number of objects that are selected, according to the XML DOM Element <code>element</code>.
	 */
	public int getNumberOfSelectedObjects() {
		return numberOfSelectedObjects;
	}
	
	/**
	 * @return The filter for environment id.
	 */
	public String getEnvFilter() {
		return envFilter;
	}
	
	/**
	 * @return the selectionElement object
	 */
	public Element getSelectionElem() {
		return selectionElement;
	}
	
	/**
	 * parses the XML Document defined by its root Element <code>conditions</code> into filter conditions.
	 * The filter conditions need not be of the same kind.
	 * The number of objects defined as selected will be increased by any objects defined in the filter that don't already exist
	 * in the selection object of the user selection object
	 * @return The set of conditions for a filter
	 */
	private HashSet<FilterCondition> parseFilter(List<Element> conditions) {
		// Leading AND conditions each become their own condition and are removed from the list.
		// The first other condition stops the scan. If it is the last one left, it stands alone;
		// otherwise it and everything after it form one grouped condition. Example: [AND a, AND b,
		// OR c, d] gives a, b and a group of c and d.
		HashSet<FilterCondition> unbreakableConditions = new HashSet<FilterCondition>();
		Iterator<Element> it = conditions.iterator();
		while (it.hasNext()) {
			Element condition = it.next();
			String operator = condition.getAttributeValue("operator");
			if (operator!=null && operator.equals("AND")) {
				unbreakableConditions.add(new FilterCondition(condition));
				it.remove();
			}
			else {
				if (conditions.size() == 1) {
					unbreakableConditions.add(new FilterCondition(condition));
				}
				else {
					unbreakableConditions.add(new FilterCondition(conditions));
				}
				break;
			}
		}
		Iterator<FilterCondition> it1 = unbreakableConditions.iterator();
		while (it1.hasNext()) {
			FilterCondition c = it1.next();
			ArrayList<DataObject> cObjs = c.getFilteredObjects();
			Iterator<DataObject> oit = cObjs.iterator();
			while (oit.hasNext()) {
				DataObject o = oit.next();
				// Filter objects not already selected are added to the map and list, but not to
				// selectedObjectPositions.
				if (!selectedObjects.containsKey(o.getId())) {
					selectedObjects.put(o.getId(),o);
					selectedObjectList.add(o);
				}
			}
		}
		return unbreakableConditions;
	}
	
	/**
     * Executes the generated query on the chosen connection-pool. Uses the supplied parameters to fill query placeholders.
     * 
     * @return The result set of the generated query.
     *         The caller is responsible for calling <code>executeQueryCleanup()</code> 
     *         after finishing going through the ResultSet.
	 * @throws SQLException Any <code>SQLException</code> thrown by the query.
	 * @see UserSelection
	 */
	public ResultSet executeQuery(Map<String,Object> parameters) throws SQLException {
		try	{
			cm = ConnectionManager.getInstance();
			connection = cm.getConnection(connPool,true);
	
			// Avoid locks when the pool type is MSSQL.
			String type = cm.getPoolType(connPool);
			if(type != null && type.equalsIgnoreCase("mssql"))
			{
				connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
			StringBuffer q = new StringBuffer(generatedQueryStr);
			List<String> boundValues = new ArrayList<String>();
			
			// Each $P{name} whose parameter is present becomes ? and its value is bound as a
			// string in order. Example: "A = $P{x}" with x=5 runs "A = ?" bound to "5".
			// Placeholders without a parameter stay in the SQL text.
			int s = q.indexOf("$P{");
			int e = q.indexOf("}", s);
			while (s != -1 && e != -1) {
				String pName = q.substring(s+3,e);
				String value = getParameterValue(parameters,pName);
				if (value != null) {
					q.replace(s,e+1, "?");
					boundValues.add(value);
				}
				// Searching resumes at s+1, which passes either the inserted ? or the unreplaced
				// placeholder.
				s = q.indexOf("$P{",s+1);
				e = q.indexOf("}", s);
			}
			PreparedStatement ps = connection.prepareStatement(q.toString());
			// Kept in fields so executeQueryCleanup can close them. A second call before cleanup
			// overwrites the earlier references.
			statement = ps;
			for (int i = 0; i < boundValues.size(); i++) {
				ps.setString(i + 1, boundValues.get(i));
			}
			results = ps.executeQuery();
	        return results;
	        
	    // This is a bit goofy but we catch both ConnectionPoolExceptions and SQLExceptions,
	    // do our cleanup (just in case something was allocated) and then rethrow a SQLException
	    // since that's all the caller handles
		} catch(ConnectionPoolException ce)	{
			// Releases whatever was allocated before failing; pool errors are rethrown as
			// SQLException.
			executeQueryCleanup();
			throw new SQLException(ce.getMessage());
		} catch (SQLException e) {
			executeQueryCleanup();
			throw e;
		}
	}

	/**
	 * Performs cleanup operations on the <code>executeQuery()</code> function. 
	 * Caller must handle fetching all rows first or they will not be released to the multi-use pool.
	 */
	public void executeQueryCleanup() {
		// Repeat calls do nothing once connection is null. The fields are cleared in finally even
		// if freeing the connection throws.
		try {
			// close the Result Set
			try{if(results != null) results.close();}catch (SQLException e) {}
			// close the query statement
			try{if(statement != null) statement.close();}catch (SQLException e) {}
			// close the connection
			if(connection != null) 
			{
				cm.freeConnection(connPool, connection);
				cm.release();
			}
		}
		finally
		{
			results = null;
			statement = null;
			connection = null;
			cm = null;
		}
	}
	
	/**
	 * Returns the string value of a parameter
	 * 
	 * @param parameterName        The name of the parameter
	 * @return The string-rep of the parameter value, or <code>null</code> if the parameter was not found.
	 */
	protected String getParameterValue(Map<String,Object> parameters,String parameterName) {
		// A key mapped to null also yields null, the same as a missing key. Non-string values use
		// toString.
		if (!parameters.containsKey(parameterName))
			return null;
		
		String res = null;
		
		Object param = parameters.get(parameterName);
		if (param instanceof String)
			res = (String)param;
		else if (param != null)
			res = param.toString();
		return res;
	}
	
}
