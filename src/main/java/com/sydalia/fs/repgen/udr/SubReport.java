package com.sydalia.fs.repgen.udr;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.SimpleDictionary;
import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportLangUtil;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jdom.Element;

/**
* The class <code>SubReport</code> is a user selection of data objects
* with its query, results and optional hole filling.
*/

public class SubReport extends UserSelection
{
    private static final String prefix = "FS-"; // sheet name prefix for subreports
	SortedObjects sortedObjects = null;
    private HashSet<FilterCondition>  notAppliedFilter = new HashSet<FilterCondition>();
    private HashSet<FilterCondition>  cannotBeAppliedFilter = new HashSet<FilterCondition>();
    private HashSet<Object[]> timeObjectsNoQuery = new HashSet<Object[]>();
    private String updatedManually = "false";
    private String name = "";
    private String m_id = null;
    private ArrayList<Object[]> results = null;
    // hole filling variables
    private boolean fillHoles = false; // true if the hole filling is on
    private ArrayList<Integer> idsPositions = new ArrayList<Integer>(); // positions of the identifier fields followed by the Timestamp
    private Object [][] fillHolesRules = null; // the array of fill rules
    private Object[] currentIds = null; // current ids
    private int timeField = Calendar.DATE; // keeps the time field
    private int timeIncrement = 1; // increment of the time step
    private Calendar lastTime = Calendar.getInstance(); // time of the last row returned or filled
    private boolean isCaseSensitive = true; // info about database case sensitivity
    private Calendar startTime = Calendar.getInstance(); // beginning of the time frame
    private Calendar endTime = Calendar.getInstance(); // end of the time frame
    // hole filling constants
    private static final Integer TimestampObject = new Integer(21); // id of the Timestamp object
    private static final String fillConst = "const"; // fill with constant value
    private static final String fillNext = "next"; // fill with next value
    private static final String fillPrev = "prev"; // fill with previous value
    private static final String fillId = "id"; // id; need to determine if change occurred
    private static final String fillTime = "time"; // timestamp ID
    
    /**
     * Creates a <code>SubReport</code> object from JDOM element.
     * <code>subReport</code> must be a valid user selection description
     * and contain a list of objects forming the report.
     *
     * @param subReport is a JDOM Element of a sub report
     * @param envId is the environment id
     * @exception UDRException is thrown upon any error while parsing and
     *     generating report query.
     */
    public SubReport(Element subReport, String envId) throws UDRException
    {
        super(subReport, envId);
        
        name = subReport.getAttributeValue("name");   // get the subreport name, ie. "report1", "report2", "my report #1"
        if (subReport.getAttributeValue("id") != null)
        {
        	m_id = subReport.getAttributeValue("id");
        }
        else
        {
            // The id is generated only when the XML gives none. Any generator failure becomes an
            // IllegalStateException.
            try
            {
            	SequenceGenerator sg = SequenceGenerator.getGenerator("UDR_QUERY_ID");
            	m_id = "" + sg.next();
            }
            catch (Exception e)
            {
            	throw new IllegalStateException(e.getMessage());
            }
        }

        if (selectedObjects.size() == 0) {
            throw new IllegalArgumentException(
                "No objects selected");
        }

        // generating the select query if not included in the report
        Element queryElem = subReport.getChild("query"); // get the <query> tag, ignored if it's not written
        if (queryElem != null) {
        	generatedQueryStr = queryElem.getTextTrim(); // get the query from saved report, ie. <![CDATA[\"Object Description\"<>"" order by \"Object Description\" asc]]>
        	// Empty query text counts as no saved query, so generateQuery builds one.
        	// updated_manually is read only when a query is kept.
        	if (generatedQueryStr.length() > 0)
        	{
	            String manual = queryElem.getAttributeValue("updated_manually"); // there's an attribute in <query> to tell if it was ever modified
	            if (manual != null)
	            {
	            	updatedManually = manual;
	            }
        	}
        	else
        	{
        		generatedQueryStr = null;
        	}
        }//if
        
        // prepare hole filling if requested
        Element fillHolesEl = subReport.getChild("fill_holes");
        // Once fill_holes is present, its fill attribute must be given. A missing attribute
        // throws.
        if (fillHolesEl != null && fillHolesEl.getAttributeValue("fill").equals("true"))
        {
        	fillHoles = true; // initialization
        	// There is one rule per selected position, as {type, constant}. Defaults are the
        	// constant 0 for numbers and null otherwise. parseOrder later overwrites the type for
        	// the identifier and Timestamp positions.
        	fillHolesRules = new Object[numberOfSelectedObjects][];
        	for (int i = 0 ; i < numberOfSelectedObjects ; i++)
        	{
        		DataObject obj = selectedObjectList.get(i); // get the object from the selection
        		// numerical fields default to zero
        		if (obj.isNumberDataType())
        		{
            		fillHolesRules[i] = new Object[]{fillConst, new Double(0)}; // fill constant type with zero
        		}
        		else
        		{
            		fillHolesRules[i] = new Object[]{fillConst, null}; // fill constant type, no value
        		}
        	}

            // parse the filling rules
	        List<Element> fillList = XmlUtility.getChildren(fillHolesEl, "object"); // get the <object> tag in <fill_holes>
	        Iterator<Element> it = fillList.iterator();
	        while (it.hasNext())
	        {
	            Element fillObj = it.next();
	            String fill = fillObj.getAttributeValue("fill");
	            if (fill == null || fill.length() == 0) {
	                continue;
	            }
	            // A missing or non-numeric id throws NumberFormatException, which is an
	            // IllegalArgumentException.
	            Integer id = new Integer(Integer.parseInt(fillObj.getAttributeValue("id")));
	            DataObject obj = DataObject.getDataObject(id);
	            if (obj == null) {
	                throw new IllegalArgumentException(
	                    "Object with id " + id + " not found");
	            }
	            if (!selectedObjectPositions.containsKey(id)) {
	                throw new IllegalArgumentException(
	                    "Object " + obj.getName() + " is not in the selection list");
	            }
	            // check if the value is correct
	            if (!fill.equalsIgnoreCase(fillConst) && !fill.equalsIgnoreCase(fillNext) &&
	            		!fill.equalsIgnoreCase(fillPrev)) {
	                throw new IllegalArgumentException("Wrong format");
	            }
	            // add to the list
	            int pos = selectedObjectPositions.get(id).intValue();
	            // The constant is reset to null so an explicit rule never inherits the numeric
	            // default of 0.
	            fillHolesRules[pos][0] = fill; // type of filling
	            fillHolesRules[pos][1] = null; // default value for constant type

	            // take the constant value from the document if given
	            String constant = fillObj.getAttributeValue("const");
	            if (constant != null && constant.length() != 0) {
	            	if (obj.isNumberDataType())
	            	{
	            		fillHolesRules[pos][1] = new Double(Double.parseDouble(constant));
	            	}
	            	else // non-numeric constants are kept as strings
	            	{
	            		fillHolesRules[pos][1] = constant;
	            	}
	            }
	        }

	        // set the fields for time calculation
	        switch (summaryLevel) {
	            // Only 'T' uses a step other than 1: it steps 15 minutes. Any other level keeps
	            // the default step of one day.
	            case 'T' : 
	            	timeField = Calendar.MINUTE;
	            	timeIncrement = 15;
	                break;
	            case 'H' : 
	            	timeField = Calendar.HOUR_OF_DAY;
	                break;
	            case 'D' : 
	            	timeField = Calendar.DATE;
	                break;
	            case 'W' : 
	            	timeField = Calendar.WEEK_OF_YEAR;
	                break;
	            case 'M' : 
	            	timeField = Calendar.MONTH;
	        }

	        // get db properties
	        try
	        {
	        	cm = ConnectionManager.getInstance();
				connection = cm.getConnection(connPool, true);
	            statement = connection.createStatement();
	            ResultSet res = statement.executeQuery("select PWGI_GMT_DIFFERENCE, {pss decode ('a', 'A', 'F', 'T')} from PW_PWGI_GENERAL_INFORMATION");
	            // The table must return at least one row. Otherwise the getInt call throws, and
	            // the error is reported as "Cannot prepare hole filling".
	            res.next(); // move to the single row
	            int gmtOffset = res.getInt(1);
	            // isCaseSensitive is read by initIds when comparing identifier strings.
	            isCaseSensitive = res.getString(2).equals("T");
	            res.close();
	            statement.close();
				cm.freeConnection(connPool, connection);
	            cm.release();
				// Clearing the connection keeps the catch block below from freeing it a second
				// time if calculateTimeframe throws.
				connection = null;
				
	            // calculate the timeframe
	            calculateTimeframe(fillHolesEl.getChild("timeframe"), gmtOffset);
	        }
	        catch (Exception e)
	        {
	        	try
	        	{
	        		if (statement != null)
	        		{
	        			statement.close();
	        		}
	        	}
	        	catch (SQLException sExp)
	        	{
	        		// ignore all errors coming from closing the connection
	        	}
				// The connection is returned to the pool only if it was obtained and not yet
				// freed.
				if (connection != null)
				{
					cm.freeConnection(connPool, connection);
		            cm.release();
				}
				throw new IllegalArgumentException("Cannot prepare hole filling, reason: " + e.getMessage());
	        }
        }
        
        // generate order by
        Element orderEl = subReport.getChild("order");
        // This must run after the hole-filling setup, because parseOrder writes into
        // fillHolesRules and idsPositions.
        if (orderEl != null) {
            orderedObjects =
                parseOrder(XmlUtility.getChildren(orderEl));
        }
    }

    /**
     * Returns subreport name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns subreport id.
     */
    public String getId() {
        return m_id;
    }

    /**
     * Return updateManually property.
     * @return updateManually as String
     */
    public String getUpdatedManually()
    {
    	return updatedManually;
    }

    /**
     * Returns list of DataObject objects in the selection
     * @return list of <code>DataObject</code> selected objects
     */
    public ArrayList<DataObject> getSelectedObjectList()
    {
    	return selectedObjectList;
    }
    
    
    /**
     * Generate the query for subreport.
     * @return a <code>String</code> that is report query
     * @exception UDRException if the query cannot be generated
     */
    public String
    generateQuery()
        throws UDRException
    {   
    	// A stored string is either the saved query or one built earlier with pres commands
    	// already substituted. It is returned unchanged, and the checks below do not run for it.
    	if (generatedQueryStr != null)
        {
            return generatedQueryStr;
        }
        sortedObjects = new SortedObjects(selectedObjectList);
        boolean timestampIncluded = false;
        Iterator<Object[]> it = sortedObjects.timeObjects.iterator();
        while (it.hasNext())
        {
            Object[] timeObj = it.next();
            // if fill holes - test if there is time and are ids included
            if (fillHoles && ((Integer) timeObj[1]).intValue() < numberOfSelectedObjects)
            {
            	if (!((DataObject) timeObj[0]).getId().equals(TimestampObject))
            	{
            		throw new UDRException("28053", "Hole filling supports only the Timestamp field. Other time fields cannot be selected.");
            	}
            	timestampIncluded = true;
            }
            // Every time object starts as unplaced. apptierQuery removes each one that some query
            // accepts, and any that remain raise 28051 below.
            timeObjectsNoQuery.add(timeObj);
        }
        
        // check if we have time if filling holes is turned on
        if (fillHoles && !timestampIncluded)
        {
    		throw new UDRException("28054", "To enable hole filling, you must select the Timestamp field.");
        }

        ArrayList<Query> queries = new ArrayList<Query>();
        Iterator<String> it1 = sortedObjects.apptiers.keySet().iterator();
        while (it1.hasNext()) {
            String apptier = it1.next();
            ArrayList<Object[]>[] apptierObjects =
                sortedObjects.apptiers.get(apptier);
            // Slot 3 holds generic objects. apptierQuery only adds them to queries it has already
            // created, and never starts a query for them.
            apptierObjects[3] = sortedObjects.genericObjects;
            Query query = apptierQuery(apptierObjects);
            queries.add(query);
        }
        
        // if timeObjectsNoQuery still not empty - some time objects
        // could not be added to any query, so they can not be evaluated
        if (!timeObjectsNoQuery.isEmpty()) {
            throw new UDRException("28051", "Cannot evaluate time object. More apptier objects are required.");
        }

        Query resultQuery = null;
        ArrayList<Object[]> genericObjectsNoQuery = new ArrayList<Object[]>();
        if (queries.size() == 0) {
            genericObjectsNoQuery = sortedObjects.genericObjects;
            // time object cannot be evaluated without apptiers
            if (sortedObjects.timeObjects.size() > 0)
            {
                throw new UDRException("28051", "Cannot evaluate time object. More apptier objects are required.");
            }
        } 
        else 
        {
            Iterator<Object[]> it2 = sortedObjects.genericObjects.iterator();
            while (it2.hasNext()) {
                boolean found = false;
                Object[] obj = it2.next();
                // skip objects positioned beyond the selection
                if (((Integer)obj[1]).intValue() >= numberOfSelectedObjects)
                {
                    continue;
                }
                Iterator<Query> q = queries.iterator();
                while (q.hasNext()) {
                    if (q.next().containsField((DataObject)obj[0])) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    genericObjectsNoQuery.add(obj);
                }
            }
        }

        // Uncovered generic objects are passed in slot 1 so they can start a query of their own.
        if (genericObjectsNoQuery.size() > 0) {
            ArrayList<Object[]>[] tmp = new ArrayList[4];
            tmp[0] = new ArrayList<Object[]>(0);
            tmp[1] = genericObjectsNoQuery;
            tmp[2] = new ArrayList<Object[]>(0);
            tmp[3] = new ArrayList<Object[]>(0);
            Query qTmp = apptierQuery(tmp);
            queries.add(qTmp);
        }

        if (queries.size() > 0) {
            
            if (queries.size() > 1) {
                resultQuery = new ComplexQuery(this, queries);
                // Apply remained conditions if multiple queries are selected.
                ArrayList<Query> tmpQList = new ArrayList<Query>();
                tmpQList.add(resultQuery);
                // Filters that only partly matched each apptier query are retried on the combined
                // query. Any filter that still matches nothing is an error.
                applyFilter(tmpQList, notAppliedFilter, cannotBeAppliedFilter);
                if (cannotBeAppliedFilter.size() >0) {
                	throw new UDRException("28050", "Filters on objects that are not in the selection list cannot be applied.");
                }
            } else {
                resultQuery = queries.get(0);
            }

            resultQuery.setOrderBy(orderedObjects);

            generatedQuery = resultQuery;
            // generatedQuery is set only here, so a query loaded from the report leaves it null.
            generatedQueryStr = resultQuery.getQueryString(true);

        }

        // replace pres function calls in the query
        try {
            cm = ConnectionManager.getInstance();
            generatedQueryStr = parser.substitutePresCommands(generatedQueryStr,
                cm.getPoolType(connPool), cm.getPoolVersion(connPool));
            cm.release();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot resolve pres syntax, reason: " + e.getMessage());
        }
        
        return generatedQueryStr;
    }
    
    /**
     * Checks if the query is Cartesian product
     * @return <code>true</code> if the Cartesian product is found in the query
     * @throws <code>UDRException<code>
     *
     */
    public boolean isCartesianProduct() throws UDRException
    {
    	// For a query loaded from the report, generatedQuery stays null and the result is false.
    	if (generatedQuery == null)
    	{
    		generateQuery();
    	}
    	if (generatedQuery != null)
    	{
    		return generatedQuery.isCartesianProduct();
    	}
    	return false;
    }


    /**
     * objects holds four lists. Slots 0 to 2 may start a new Query, and slot 3 only joins existing
     * ones. An object is offered to every existing query and may join several.
     */
    private Query
    apptierQuery(ArrayList<Object[]>[] objects)
        throws UDRException
    {
        ArrayList<Query> queries = new ArrayList<Query>();

        // Add all objects; generic ones are only added to existing queries.
        for (int i = 0; i < 4; i++) {
            Iterator<Object[]> it = objects[i].iterator();
            while (it.hasNext())
            {
                Object[] obj = it.next();
                boolean found = false;
                Iterator<Query> q = queries.iterator();
                while (q.hasNext()) {
                    Query qr = q.next();
                    if (qr.addField(obj)) {
                        found = true;
                    }
                }

                // An object that no existing query takes and no new query accepts cannot be
                // placed. The error lists the object's alternatives, numbered from 1.
                if (!found && i != 3) {

                    Query qr = new Query(this);
                    if (qr.addField(obj)) {
                        queries.add(qr);
                    } else {
                        // Throw an exception, because object is not available.
                        DictionaryManager udrDictionaryMgr = new DictionaryManager();
                     
                        SimpleDictionary dict = new SimpleDictionary();
                        DataObject dataObj = (DataObject) obj[0];
                        dict.setDict(ReportLangUtil.getReportLanguage(),
                            "udrTxtResource.xml", true, udrDictionaryMgr);
                        String field;

                        if (dataObj.isIdentifier()) {
                            field = "Identifier \"" + dict.get(dataObj.getName()) + "\"";
                        } else if (dataObj.isCounter()) {
                            field = "Counter \"" + dict.get(dataObj.getName()) + "\"";
                        } else {
                            field = "Time field \"" + dict.get(dataObj.getName()) + "\"";
                        }
                        Alternative[] alt = dataObj.getAlternatives();
                        StringBuffer cond = new StringBuffer("");
                        for (int j = 0; j < alt.length; j++) {
                            cond.append("\n");
                            cond.append(j+1);
                            cond.append(". ");
                            cond.append(alt[j].getDependency());
                        }
                        throw new DependedFieldUDRException("28985",
                        		field + " can only be selected under the following conditions:" + cond.toString(),
                            	new String[] {"field", "cond"}, new String[] {field, cond.toString()});
                    }
                }
            }

            // Slot 1 objects are copied into every query created so far. Queries started later for
            // slot 2 objects do not get them.
            if (i == 1) {
                // add these objects to every query that does not contain them yet
                it = objects[i].iterator();
                while (it.hasNext()) {
                    Object[] obj = it.next();
                    Iterator<Query> q = queries.iterator();
                    while (q.hasNext()) {
                        Query qr = q.next();
                        if (!qr.containsField((DataObject)obj[0])) {
                            qr.addField(obj);
                        }
                    }
                }
            }
        }

        // now add time objects
        Iterator<Object[]> it = sortedObjects.timeObjects.iterator();
        while (it.hasNext())
        {
            Object[] obj = it.next();
            boolean found = false;
            Iterator<Query> q = queries.iterator();
            while (q.hasNext()) {
                Query qr = q.next();
                if (qr.addTimeField(obj)) 
                {
                	found = true;
                }
            }
            // HashSet<Object[]> compares arrays by identity. This works because both sets hold the
            // same arrays from sortedObjects.timeObjects.
            if (found && timeObjectsNoQuery.contains(obj))
            {
            	timeObjectsNoQuery.remove(obj);
            }
        }

        HashSet<FilterCondition> apptierNotAppliedFilter = new HashSet<FilterCondition>();
        applyFilter(queries, queryFilter, apptierNotAppliedFilter);

        Query resultQuery = null;
        if (queries.size() > 1) {
            resultQuery = new ComplexQuery(this, queries);
        } else {
            resultQuery = queries.get(0);
        }

        // Apply not applied filters, used for complex queries
        ArrayList<Query> tmpQList = new ArrayList<Query>();
        tmpQList.add(resultQuery);

        // Filters still unmatched on the combined apptier query collect in the field
        // notAppliedFilter for the pass over multiple apptiers.
        applyFilter(tmpQList, apptierNotAppliedFilter, notAppliedFilter);
        return resultQuery;
    }

    /**
     * A condition is added to each query that contains all of its objects. A query with only some
     * of them gets a partial condition, and the condition goes to notAppliedFilter.
     */
    private void applyFilter(ArrayList<Query> queries,
                             HashSet<FilterCondition> filter,
                             HashSet<FilterCondition> notAppliedFilter)
                                 throws UDRException
    {
        if (filter == null || filter.size() == 0) {
            return;
        }
        
        Iterator<FilterCondition> cit = filter.iterator();
        while (cit.hasNext()) {
            FilterCondition c = cit.next();
            boolean applied = false;
            ArrayList<DataObject> cObjs = c.getFilteredObjects();

            Iterator<Query> qit = queries.iterator();
            while (qit.hasNext()) {
               Query q = qit.next();
               int containCnt = 0;
               Iterator<DataObject> cobj = cObjs.iterator();
               while (cobj.hasNext()) {
                    DataObject o = cobj.next();
                    if (q.containsField(o)) {
                        containCnt++;
                    }
               }

               if (containCnt == cObjs.size()) {
                    applied = q.addCondition(c);
                    if (!applied) {
                    	// Report a message not supposed to happend.
                        throw new UDRException("28050", "Filters on objects that are not in the selection list cannot be applied.");
                    } else {
                        // cannotBeAppliedFilter is always the field, whatever set is passed in.
                        // Success removes the condition from it, and isOnceApplied keeps later
                        // passes from adding it back.
                        cannotBeAppliedFilter.remove(c);
                        c.isOnceApplied = true;
                    }
               } else if (containCnt > 0) {
                    notAppliedFilter.add(c);
                    // Since the condition has at least one field in the Query
                    // add the condition as an incomplete condition in query
                    // to able to add the right parantheses:
                    q.addPartialCondition(c);
               } else {
                    // containCnt == 0
                    // Filter has nothing to do with this Query Object
                    if (!c.isOnceApplied) {
                        cannotBeAppliedFilter.add(c);
                    }
               }
            }
        }
    }

    /**
     * Run report.
     *
     * @exception RepGenException if the report cannot be run
     */
    public
    void
    run(Map<String, Object> parameters)
    	throws RepGenException
    {
        try {
        	if (generatedQueryStr == null) 
            {
            	generateQuery();
            }
          
        	currentIds = null; // initialize the currrent ids
        	ResultSet res = executeQuery(parameters);
        	ResultSetMetaData metaData = res.getMetaData();
        	int numberOfCol = metaData.getColumnCount(); // should be equal to numberOfSelectedObjects
        	// A query with fewer columns than selected objects is accepted. Column i is typed by
        	// selected position i-1, so the columns must follow the selection order.
        	if (numberOfCol > getNumberOfSelectedObjects())
        	{
                ForesightLogger.log(ForesightLogger.SEVERE, "-1", "The number of objects in the select query must be equal to the number of selected items.");
                throw new UDRException("28058", "The number of objects in the select query must be equal to the number of selected items.");
        	}
        	// create the array of results now in case the hole filling will be used
        	results = new ArrayList<Object[]>();
        	// put the headers
        	Object[] row = new Object[numberOfCol];
        	// fillHoles relies on row 0 being the header row.
        	results.add(row);
        	for (int i = 1; i <= numberOfCol ; i++)
        	{
        		row[i - 1] = metaData.getColumnLabel(i);
        	}
        	while (res.next())
        	{
        		row = new Object[numberOfCol];
        		for (int i = 1 ; i <= numberOfCol ; i++)
        		{
        			DataObject dobj = selectedObjectList.get(i - 1);
        			if (dobj.isNumberDataType())
        			{
        				// getDouble returns 0 for SQL NULL, so the wasNull check below restores
        				// null.
        				row[i - 1] = new Double(res.getDouble(i));
            		}
        			else if (dobj.isTimeDataType())
        			{
        				row[i - 1] = res.getTimestamp(i);
            		}
        			else
        			{
        				row[i - 1] = res.getString(i);
        				if (row[i - 1] != null)
        				{
        					// Strings longer than Query.maxStringLen are cut to that length.
        					if (((String)row[i - 1]).length() > Query.maxStringLen)
	    					{
	    						row[i - 1] = ((String)row[i - 1]).substring(0, (int)Query.maxStringLen);
	    					}
        				}
        			}
        			if (res.wasNull())
        			{
        				row[i - 1] = null;
        			}
        		}
        		if (fillHoles) 
        		{
        			fillHoles(row);
        		}
        		results.add(row);
        	}
        	// in case there are more results
        	if (fillHoles && results.size() > 1)
        	{
        		fillHoles(null);
        	}
        	res.close();
        	executeQueryCleanup();
        }
        catch (SQLException sqlex)
        {
        	executeQueryCleanup();
            ForesightLogger.log(sqlex, ForesightLogger.SEVERE, "2510165", "Unable to start report execution.");
            String message = sqlex.getMessage();
            throw new UDRException("28057", "SQL Error:" + message, new String[]{"exp"}, new String[]{message});
        }
        catch (UDRException uExp)
        {
        	executeQueryCleanup();
            ForesightLogger.log(uExp, ForesightLogger.SEVERE, "2510165", "Unable to start report execution.");
        	throw uExp;
        }  
        catch (IllegalArgumentException iaExp) {
        	executeQueryCleanup();
            ForesightLogger.log(iaExp, ForesightLogger.SEVERE, "2510165", "Unable to start report execution.");
            throw new UDRException("28059", "To create the report, do not change the type of the selected objects.");
        }    
        catch (Exception e) {
        	executeQueryCleanup();
            ForesightLogger.log(e, ForesightLogger.SEVERE, "2510165", "Unable to start report execution.");
            throw new RepGenException(e.getMessage());
        }  
    }
    
    /**
     * Returns the array of results from the query execution
     * @return reference to <code>ArrayList<Object[]><code> where the first row holds the column labels
     *
     */
    public ArrayList<Object[]> getResults()
    {
    	return results;
    }

    /**
     * Updates the report with the results.
     *
     * @exception RepGenException if the report cannot be updated
     */
    public
    void
    update(HSSFWorkbook wb)
        throws RepGenException
    {
    	try
        {
            if (results == null)
            {
                throw new RepGenException("Subreport should run before save");
            }
            // The workbook must already contain a sheet named "FS-" plus the subreport name.
            HSSFSheet sheet = wb.getSheet(prefix + name);
            if (sheet == null) {
                throw new RepGenException("Excel report doesn't contain subreport " + name);
            }


            Iterator<Object[]> resI = results.iterator();
            HSSFCellStyle[] rowStyle = new HSSFCellStyle[numberOfSelectedObjects];
            // Rows are walked until both the sheet and the results run out. Missing rows are
            // created while results remain, and existing rows past the results are removed.
            for (int rowIdx = 0;; rowIdx++)
            {
                HSSFRow row = sheet.getRow(rowIdx);
                if (row == null) {
                	if (resI.hasNext()) 
                	{
	                    try {
	                        row = sheet.createRow(rowIdx);
	                    // Need this try catch, in case we run out of POI's
	                    // maximum row limitation
	                    } catch (Exception exp) {
	                        String message = exp.getMessage();
	                        // When POI's row limit is reached, writing stops at this row and the
	                        // rows written so far are kept. Any other failure aborts.
	                        if (message.indexOf("outside allowable range") != -1)
	                        {
	                            ForesightLogger.log(exp, ForesightLogger.INFO,
	                                "-1",
	                                "The number of rows exceeded the max number allowed. No more lines will added to the sheet.");
	                            break;
	                        } else {
	                            ForesightLogger.log(exp, ForesightLogger.SEVERE,
	                                "-1",
	                                "Unable to create new row in the report.");
	                            throw new RepGenException(exp.getMessage());
	                        }
	                    }
                	}
                	else
                	{
                		break;
                	}
                }

                if (resI.hasNext())
                {
                    Object[] resultRow = resI.next();
                    // The header result row is consumed, but its labels are not written, so the
                    // sheet's own header text stays. The header cells' data formats become the
                    // per-column styles for the data cells.
                    if (rowIdx == 0) // first row is headers
                    {
                		for (int i = 0; i < numberOfSelectedObjects; i++)
                    	{
                			HSSFCell cell = row.getCell(i);
                            if (cell == null)
                            {
                                cell = row.createCell(i);
                            }
                            rowStyle[i] = wb.createCellStyle();
                            short format = cell.getCellStyle().getDataFormat();
                            // If the header cell's format is -1, the selected object's format is
                            // used.
                            if (format == -1)
                            {
                            	format = selectedObjectList.get(i).getFormat();
                            }
                            rowStyle[i].setDataFormat(format);
                    	}
                    	continue;
                    }
                    
                    for (int i = 0; i < resultRow.length; i++)
                    {
                        HSSFCell cell = row.getCell(i);
                        if (cell == null)
                        {
                            cell = row.createCell(i);
                        }
                        if (rowIdx == 0) {
                            cell.setCellValue(resultRow[i].toString());
                        }else if (resultRow[i] == null) 
                        {
                            // Null values get a blank cell and keep the existing style.
                            cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
                        }
                        else
                        {
                        	DataObject dobj = selectedObjectList.get(i);
                        	if (dobj.isNumberDataType())
                        	{
                        		cell.setCellValue(((Double)resultRow[i]).doubleValue());
                        	}
                        	else if (dobj.isTimeDataType())
                        	{
                        		cell.setCellValue((Timestamp)resultRow[i]);
                    		}
                        	else
                        	{
                        		cell.setCellValue(resultRow[i].toString());
                        	}
                        	// set the cell style
                            cell.setCellStyle(rowStyle[i]);
                            
                        }
                    }
                } else {
                    // Existing sheet rows beyond the results are cleared.
                    sheet.removeRow(row);
                }
            }
        } catch (Exception exp) {
            throw new RepGenException(exp.getMessage());
        }
    }

    private ArrayList<String> parseOrder(List<Element> orderedList)
        throws UDRException
    {
    	boolean timestampIncluded = false;
        ArrayList<String> orderedObj = new ArrayList<String>();

        Iterator<Element> it = orderedList.iterator();
        while (it.hasNext())
        {
            Element sortObj = it.next();
            String direction = sortObj.getAttributeValue("order");
            if (direction == null || direction.length() == 0)
            {
                continue;
            }
            Integer id = new Integer(Integer.parseInt(sortObj.getAttributeValue("id")));
            DataObject obj = DataObject.getDataObject(id);
            if (obj == null)
            {
             	throw new IllegalArgumentException("Object with id " + id + " not found");
            }
            if (!selectedObjectPositions.containsKey(id))
            {
                throw new IllegalArgumentException("Object " + obj.getName() + " is not in the selection list");
            }
            // check if direction is correct
            if (!direction.equalsIgnoreCase("asc") && !direction.equalsIgnoreCase("desc"))
            {
            	throw new IllegalArgumentException("Wrong format");
            }
            orderedObj.add("\"" + obj.getName() + "\" " + direction);
            // remember position of the hole rule as we will need it for filling the holes
            if (fillHoles && !timestampIncluded) // set the positions of the time and id fields
            {
            	// Positions are collected only up to the Timestamp. Sort entries after it do not
            	// affect hole filling.
            	Integer pos = selectedObjectPositions.get(id);
            	idsPositions.add(pos); 
            	if (id.equals(TimestampObject)) // if this is the time object
            	{
            		timestampIncluded = true;
            		fillHolesRules[pos.intValue()][0] = fillTime;
            		// Hole filling walks forward in time, so the Timestamp must be sorted
            		// ascending.
            		if (!direction.equalsIgnoreCase("asc"))
            		{
                		throw new UDRException("28055", "Hole filling requires the Timestamp field to be sorted in ascending order.");
            		}
            	}
            	else if (obj.isIdentifier() || obj.isInstanceId()) // if it is identify or instance id
            	{
            		fillHolesRules[pos.intValue()][0] = fillId;
            	}
            	else
            	{
            		// Only identifiers or instance ids may come before the Timestamp, because they
            		// define the groups that are filled.
            		throw new UDRException("28056", "Incorrect sort order. Hole filling requires a sort order where only identifier fields may precede the Timestamp field.");
            	}
            }
        }
        // check if we have time if filling holes is turned on
        if (fillHoles && !timestampIncluded)
        {
    		throw new UDRException("28055", "Hole filling requires the Timestamp field to be sorted in ascending order.");
        }
        
        // null means no ORDER BY is given.
        if (orderedObj.size() == 0)
        {
            orderedObj = null;
        }
        
        return orderedObj;
    }
    
    /**
     * Fills the holes in the resultset represented by <code>results<code>
     * before the given row. The first row of the results holds the headers;
     * the time field is at the last position of <code>idsPositions</code>.
     * 
     * @param row the result row, or null to fill the remaining rows after the last one.
     *
     */
    private void fillHoles(Object[] row)
    {
    	// initialization of the basic variables
    	int timePos = idsPositions.get(idsPositions.size() - 1).intValue();
    	// Called once per fetched row, and once with null after the last row. Results row 0 holds
    	// the headers, so a size of 1 means no data row has been added yet. lastTime always holds
    	// the next time slot still missing from the current identifier group.
    	boolean isFirstRow = results.size() == 1;
    	// check if there is indetifier change
    	if (idsPositions.size() > 1 && row != null) // all ids except timestamp exist
    	{
    		// initIds returns true when any identifier differs from the previous row, so each
    		// identifier group gets its own run of slots from startTime to endTime. This only
    		// works because parseOrder sorts on the identifiers before the Timestamp.
    		isFirstRow = initIds(row);
    	}

    	// first check if we do not have more rows to insert at the end
    	if (isFirstRow || row == null) 
    	{
    		// and if we do, fill the last remaining rows
        	if (results.size() > 1)
        	{
            	// insert the rows for this row instance
        		while (!lastTime.after(endTime))
        		{
        			// This closes the previous group, or the last one when row is null, by filling
        			// every slot from lastTime through endTime. endTime itself is included.
        			// Afterwards lastTime is reset to startTime, so the new group starts at the
        			// beginning of the frame.
        			Object [] addRow = new Object[results.get(0).length]; // number of elements in one row
                	addRow[timePos] = new Timestamp(lastTime.getTime().getTime()); // the timestamp
                	for (int i = 0 ; i < addRow.length; i++)
                	{
                		// No following row exists at the end of a group, so "next" falls back to
                		// the constant. The Timestamp column has the rule "time" and matches no
                		// branch, so the timestamp set above is kept.
                		if (fillHolesRules[i][0].equals(fillConst) || fillHolesRules[i][0].equals(fillNext)) // next at last row same as constant
                		{
                			addRow[i] = fillHolesRules[i][1]; // we have constant or default constant
                		}
                		else if (fillHolesRules[i][0].equals(fillPrev) || fillHolesRules[i][0].equals(fillId))
                		{
                			// "prev" and "id" copy from the last row already in results, which
                			// belongs to the group being closed.
                			addRow[i] = results.get(results.size() - 1)[i]; // previous value
                		}
                		// in other case no modifications are done
                	}
                	// append the row
                	results.add(addRow);
                	// increment the time
                	lastTime.add(timeField, timeIncrement);
        		}
        	}
        	// reset the time to the default
        	lastTime.setTime(startTime.getTime());
    	}
    	
    	// check if there is something else to return
    	if (row == null) return;
    	
    	// The Timestamp column is at the last position of idsPositions because parseOrder stops
    	// collecting positions once it reaches the Timestamp.
    	Timestamp time = (Timestamp) row[timePos];
    	// Returning here inserts no filler rows and leaves lastTime unchanged.
    	if (time.before(startTime.getTime()))
    	{
    		return; // the returned row does not fit - discard
    	}
    	
        // insert the rows for this row instance
    	while (time.after(lastTime.getTime()) && !lastTime.after(endTime))
    	{
        	// Each pass adds one filler row for the slot at lastTime and steps lastTime forward.
        	// The loop stops at the real row's time or past endTime. Example at level 'T':
        	// lastTime 10:15 and a row at 10:45 add the rows for 10:15 and 10:30.
        	Object [] addRow = new Object[row.length];
        	for (int i = 0 ; i < idsPositions.size() - 1; i++)
        	{
        		// currentIds was just set from this row by initIds, so the filler rows carry the
        		// identifiers of the row that follows them. When only the Timestamp is sorted,
        		// currentIds is null and this loop runs zero times.
        		addRow[idsPositions.get(i).intValue()] = currentIds[i]; // set all identifier values
        	}
        	addRow[timePos] = new Timestamp(lastTime.getTime().getTime()); // the timestamp
        	for (int i = 0 ; i < row.length; i++)
        	{
        		if (fillHolesRules[i][0].equals(fillConst))
        		{
        			addRow[i] = fillHolesRules[i][1]; // we have constant or default constant
        		}
        		else if (fillHolesRules[i][0].equals(fillNext))
        		{
        			addRow[i] = row[i]; // next value
        		}
        		else if (fillHolesRules[i][0].equals(fillPrev))
        		{
        			// At the start of a group, the last row in results belongs to another group or
        			// is the header, so the constant is used instead.
        			if (isFirstRow)
        			{
        				addRow[i] = fillHolesRules[i][1]; // default constant
        			}
        			else
        			{
        				addRow[i] = results.get(results.size() - 1)[i]; // previous value
        			}
        		}
        		// ignore filling rule = id, since we fill it now all the time
        	}
        	// append the row
        	results.add(addRow);
        	// increment the time
        	lastTime.add(timeField, timeIncrement);
    	}
    	// set the last time as one added now
    	lastTime.setTime(time);
    	// The next missing slot is one step after this row. Example at level 'H': a row at 13:00
    	// sets lastTime to 14:00.
    	lastTime.add(timeField, timeIncrement);
    }
    
    /**
     * Initialize identifiers of the current sequence and compare them with 
     * those in the given row. If new sequence of identifiers identified, return true.
     * 
     * @param row the result row
     *
     */
    private boolean initIds(Object[] row)
    {
    	boolean first = false;
    	// initialize currrent id object if just starting
    	if (currentIds == null)
    	{
    		// The last entry of idsPositions is the Timestamp, so it is not counted as an
    		// identifier.
    		currentIds = new Object[idsPositions.size() - 1];
    		first = true;
    	}
    	// compare and set the current ids
    	for (int i = 0; i < currentIds.length; i++)
    	{
    		int pos = idsPositions.get(i).intValue();
    		// sanity check first
    		if (currentIds[i] == null || row[pos] == null)
    		{
    			// Two nulls count as equal. A null against a value counts as a change.
    			if (currentIds[i] != row[pos]) // one is null and they differ
    			{
					first = true; // this is first from the current set
    			}
    		}
    		else
    		{
    			// if objects are not equal or for string check case sensitivity
    			if (!currentIds[i].equals(row[pos]) || (!isCaseSensitive && currentIds[i] instanceof String && 
    					!((String)currentIds[i]).equalsIgnoreCase((String)row[pos])))
				{
    				first = true; // this is first from the current set
				}
    		}
    		// set the new key
			currentIds[i] = row[pos];
    	}
    	// currentIds is always overwritten with this row's values, so the next call compares
    	// against this row.
    	return first;
    }
    
    /**
     * Calculates the timeframe start and end time based on the time frame.
     * <code>timeframeEl</code> must be a valid timeframe description.
     *
     * @param timeframeEl JDOM Element containing timeframe
     * @param gmtOffset the difference from GMT
     * @exception IllegalArgumentException is thrown upon incorrect time frame
     */
       
    private void calculateTimeframe(Element timeframeEl, int gmtOffset)
    {
    	// move is set only for relative frames that end in the current period. Absolute start/end
    	// frames are never shifted.
    	boolean move = false; // no shift of equally defined time frame
        // calculated absolute time
        String startTimeStr = timeframeEl.getAttributeValue("start");
        if (startTimeStr != null)
        {
        	try
        	{
        	    // A missing or unparsable start or end fails with the same "Wrong time frame
        	    // format" message.
        	    startTime.setTime(PsDateFormat.parse(startTimeStr));
				endTime.setTime(PsDateFormat.parse(timeframeEl.getAttributeValue("end")));
        	}
        	catch (Exception e)
        	{
	            throw new IllegalArgumentException("Wrong time frame format");
        	}
        }
        else
        {
        	// calculated current time
        	try
        	{
		        // A missing attribute throws here and is reported as "Wrong time frame format". An
		        // unknown lastNType matches no case and leaves both ends at the construction time.
		        char lastNType = timeframeEl.getAttributeValue("lastNType").charAt(0);
		        int lastNStart = Integer.parseInt(timeframeEl.getAttributeValue("lastNStart"));
		        if (lastNStart == 0)
		        {
		        	move = true; // from => to fields need to be shifted
		        }
		        int lastNLen = Integer.parseInt(timeframeEl.getAttributeValue("lastNLen"));
		        switch (lastNType)
		        {
		        	case 'D':
		        		if (summaryLevel == 'T' || summaryLevel == 'H' || summaryLevel == 'D')
		        		{ 
							// lastNStart counts back from now to the end of the frame, and
							// lastNLen is its length. Example: lastNStart 1 and lastNLen 7 put the
							// end 1 day back and the start 8 days back.
							endTime.add(Calendar.DATE, (-1)*lastNStart);
		            		startTime.add(Calendar.DATE, (-1)*(lastNStart + lastNLen));
		            	}
		        		else
		            	{
		            		throw new IllegalArgumentException("Wrong time frame format");
		            	}
		        		break;
		            case 'H':
		        		if (summaryLevel == 'T' || summaryLevel == 'H')
		        		{ 
							endTime.add(Calendar.HOUR_OF_DAY, (-1)*lastNStart);
		            		startTime.add(Calendar.HOUR_OF_DAY, (-1)*(lastNStart + lastNLen));
		            	}
		            	else
		            	{
		            		throw new IllegalArgumentException("Wrong time frame format");
		            	}
		            	break;
		            case 'M':
						// Month ranges are accepted at every summary level. Day ranges need level
						// 'T', 'H' or 'D', and hour ranges need 'T' or 'H'.
						endTime.add(Calendar.MONTH, (-1)*lastNStart);
	            		startTime.add(Calendar.MONTH, (-1)*(lastNStart + lastNLen));
		            	break;
		            case 'W':
		            	// Week ranges are rejected only at the monthly level.
		            	if (summaryLevel == 'M')
		            	{ 
		            		throw new IllegalArgumentException("Wrong time frame format");
		            	}
						endTime.add(Calendar.WEEK_OF_YEAR, (-1)*lastNStart);
	            		startTime.add(Calendar.WEEK_OF_YEAR, (-1)*(lastNStart + lastNLen));
		            	break;
		        }
        	}
        	catch (Exception e)
        	{
	            throw new IllegalArgumentException("Wrong time frame format");
        	}
        }
        // set the milisecond to 0 to easier calculation
        startTime.set(Calendar.MILLISECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);
        startTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.SECOND, 0);
        // set the time portion if needed
        if (summaryLevel == 'T')
        {
        	// This rounds down to the 15-minute step used for level 'T', for example 10:37 becomes
        	// 10:30. Filler timestamps are then built by adding whole steps from this start.
        	int minutes = startTime.get(Calendar.MINUTE);
        	minutes = (minutes/15)*15;
        	startTime.set(Calendar.MINUTE, minutes);
        	minutes = endTime.get(Calendar.MINUTE);
        	minutes = (minutes/15)*15;
        	endTime.set(Calendar.MINUTE, minutes);
        }
        else
        {
        	startTime.set(Calendar.MINUTE, 0);
        	endTime.set(Calendar.MINUTE, 0);
        	// Levels other than 'T' and 'H' start their slots at midnight.
        	if (summaryLevel != 'H')
        	{
            	startTime.set(Calendar.HOUR_OF_DAY, 0);
            	endTime.set(Calendar.HOUR_OF_DAY, 0);
            	
            	// set the date portion if needed
            	if (summaryLevel == 'W')
            	{
		            // move the start time back to the Monday starting its week
            		// Monday = 2
            		while (startTime.get(Calendar.DAY_OF_WEEK) != 2)
            		{
            			// The loop stops at Calendar.MONDAY (2), so weekly slots always begin on a
            			// Monday.
            			startTime.add(Calendar.DATE, -1);
            		}  
            		// move the end time back to the Monday starting its week
            		while (endTime.get(Calendar.DAY_OF_WEEK) != 2)
            		{
            			endTime.add(Calendar.DATE, -1);
            		}  
            	}
            	if (summaryLevel == 'M')
            	{
            		startTime.set(Calendar.DATE, 1);
	            	endTime.set(Calendar.DATE, 1);
            	}
        	}
        }
    	// if the time frame ends now, shift it back by one step
    	if (move)
    	{
    		// timeField and timeIncrement must already be set from summaryLevel, which the
    		// constructor does before calling this. Example: at level 'T' at 10:37, the end 10:30
    		// moves to 10:15.
    		startTime.add(timeField, (-1*timeIncrement));
    		endTime.add(timeField, (-1*timeIncrement));
    	}

    }
 }
