/*
 * Assembles one SQL SELECT for a report from chosen data objects, which are added one at a time
 * through addField and addTimeField, with filters added afterwards through addCondition. Each
 * added object brings its table, its joins and its GROUP BY terms into the inner query's FROM and
 * WHERE lists, all keyed by the object's position. A join whose Join object reports a normalized
 * field (the "normalized join") instead puts its tables and condition in an outer list.
 * getQueryString then wraps the inner query as "intab" and selects from it together with those
 * outer tables. addTimeField returns false until at least one plain field has been added, and
 * addCondition needs its filtered objects to be added first.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.fs.util.RegistryElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Query
{
	public static final String listDelimiter = ", ";
	public static final String listNewLineDelimiter = ",\n";
	public static final String conditionDelimiter = " AND ";
	/**
	 * Placeholders found in table names, select expressions and the finished SQL; buildFromClause,
	 * addTimeField and getQueryString replace them.
	 */
	public static final String sumLvlVar = "$sumlvl";
	public static final String timeFldVar = "$timeFld";
	public static final String maxStrLenVar = "$maxStrLen";
	/**
	 * Column holding the hour offset added to GMT time fields, and the table that supplies it to
	 * the inner FROM list.
	 */
	private static final String pwGMTOffset="PWGI_GMT_DIFFERENCE";
	private static final String pwGMTOffsetTable="PW_PWGI_GENERAL_INFORMATION";
	protected static long maxStringLen = 1000;
	/**
	 * Reads the maximum string length that replaces $maxStrLen, using 1000 when the registry entry
	 * gives no value.
	 */
	static
	{
		RegistryElement maxUDRStringElem = new RegistryElement("/registry/products/foresight/focalpoint/UDR_MAX_STR_LEN");
		maxStringLen = maxUDRStringElem.getLong(1000L);
	}
	protected String indent = "";
	protected UserSelection subReport;

	/**
	 * Maps each added object to its position; addCondition uses it to find the object's select
	 * expression.
	 */
	protected HashMap<DataObject,Integer> queryFields = new HashMap<DataObject,Integer>();
	/**
	 * Tables already in the inner query, split into lookup tables and counter tables; findJoins
	 * searches these to reach a new table.
	 */
	private HashSet<Table> lookupTables = new HashSet<Table>();
	private HashSet<Table> cntrsTables = new HashSet<Table>();

	private HashSet<String> fromListIn = new HashSet<String>();
	/**
	 * Outer FROM tables, each mapped to the position of the object whose normalized join brought
	 * it in; a non-empty map makes the query two-level.
	 */
	private HashMap<String,Integer> fromListOut = new HashMap<String,Integer>();

	/**
	 * Summary tables used at level T in place of the requested H level; their $sumlvl becomes T
	 * and their time field is truncated to the hour.
	 */
	private HashSet<String> needSummarizeTables = new HashSet<String>();

	/**
	 * Position to {expression, inner alias cN, quoted object name}, with an optional fourth entry
	 * holding the raw GMT time column.
	 */
	private HashMap<Integer,String[]> fieldsIn = new HashMap<Integer,String[]>();
	private HashMap<Integer,String[]> fieldsOut = new HashMap<Integer,String[]>();
	/**
	 * Position to {table, join, moved-into-inner flag, outer select field} for each normalized
	 * join.
	 */
	private HashMap<Integer,Object[]> normalizedFields = new HashMap<Integer,Object[]>();

	protected String whereClauseIn = null;
	private String whereClauseOut = null;
	private String havingClause = null;
	private HashSet<Object> groupBy = new HashSet<Object>();
	private ArrayList<?> m_orderedObjects = null;
	
	protected HashSet<FilterCondition> applicableFilters = new HashSet<FilterCondition>();

	/**
	 * Null means the current object is selected in the inner query; an empty string means it
	 * reuses an existing normalized join; any other value is the join column the inner query must
	 * select.
	 */
	private String normField = null;
	private Integer objPosition = null;
	
	/**
	 * Cleared as soon as an object that is actually displayed is added.
	 */
	protected boolean onlyForFilterQ = true;

	public Query(UserSelection subRep)
	{
		subReport = subRep;
	}

	/**
	 * Returns true when the table is already reachable. If an outer normalized join holds it, a
	 * filter-only object moves that join inward so it can be filtered, and a displayed object
	 * shares its join data.
	 */
	private boolean useTable(Table tab) throws UDRException
	{
		if (fromListOut.containsKey(tab.getName()))
		{
			normField = "";
			Object objPos = fromListOut.get(tab.getName());
			if (objPosition.intValue() >= subReport.getNumberOfSelectedObjects())
				moveNormalizedJoin(objPos); else
				normalizedFields.put(objPosition, normalizedFields.get(objPos));
			return true;
		}
		if ( !lookupTables.contains(tab) && !cntrsTables.contains(tab) ) return false;
		return true;
	}

	/**
	 * Once counter tables exist, only joins out of them are tried; otherwise lookup tables are
	 * tried in both directions. The first join found is added, so which one wins depends on
	 * HashSet iteration order.
	 */
	private boolean findJoins(Table tab, boolean filtered, boolean getNormField) throws UDRException
	{
		Join j;
		if (cntrsTables.size() != 0)
		{
			Iterator<?> it = cntrsTables.iterator();
			while (it.hasNext())
			{
				Table t = (Table)it.next();
				j = t.getJoin(tab.getName());
				if (j != null)
				{
					addJoin(j, filtered, getNormField);
					return true;
				}
			}
		}
		else
		{
			Iterator<?> it = lookupTables.iterator();
			Table t;
			while (it.hasNext())
			{
				t = (Table)it.next();
				// The environment table is only used as a join source when it is the sole lookup
				// table.
				if (t.getName().equals("PS_INEN_ENVIRONMENT") && lookupTables.size() != 1)
					continue;
				j = t.getJoin(tab.getName());
				if (j == null) j = tab.getJoin(t.getName());
				if (j != null)
				{
					addJoin(j, filtered, getNormField);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Joins non-empty pieces, e.g. dest "a=1", addition "b=2", delimiter " AND " gives "a=1 AND
	 * b=2"; a null or empty addition leaves dest unchanged.
	 */
	protected String addString(String dest, String addition, String delimiter)
	{
		if (addition != null && addition.length() != 0)
		{
			if (dest == null || dest.length() == 0) dest = addition;
			else dest += delimiter + addition;
		}
		return dest;
	}

	private void addJoin(Join j, boolean filtered, boolean getNormField) throws UDRException
	{
		ArrayList<?> otherTabs;
		Iterator<?> it;

		// normField stays as the caller left it when getNormField is false, which
		// moveNormalizedJoin relies on after it sets normField to null.
		if (getNormField) normField = j.getNormField(subReport);

		if (normField != null)
		{
			otherTabs = j.getOtherTables();
			it = otherTabs.iterator();
			while (it.hasNext())
				fromListOut.put((String)it.next(), objPosition);

			whereClauseOut = addString(whereClauseOut, j.getCondition(), conditionDelimiter);
			normalizedFields.put(objPosition, new Object[] {null, j, new Boolean(filtered), null});
		}

		// A filtered normalized join is also put in the inner query, so its condition can be
		// applied before grouping.
		if (normField == null || filtered)
		{
			whereClauseIn = addString(whereClauseIn, j.getCondition(), conditionDelimiter);
			otherTabs = j.getOtherTables();
			it = otherTabs.iterator();
			while (it.hasNext())
				fromListIn.add((String)it.next());
		}

		addTable(j.getToTable(), filtered, null);
	}

	/**
	 * With a normalized join pending, this fills the entry that addJoin or useTable created for
	 * objPosition, so that entry must already exist.
	 */
	private void addTable(Table tab, boolean filtered, ArrayList<?> otherTables) throws UDRException
	{
		if (normField != null)
		{
			Object[] normData = normalizedFields.get(objPosition);
			normData[0] = tab;
			fromListOut.put(tab.getName(), objPosition);
		}

		if (normField == null || filtered)
		{
			if (tab.isLookup()) lookupTables.add(tab); 
			else
			{
				cntrsTables.add(tab);
				// A missing level is only accepted when the report asks for H and the table has T;
				// the table is then summarized to hours, otherwise the selection is rejected.
				if (tab.isSummary() && !((SummaryTable)tab).isSupportedSummaryLevel(subReport.getSummaryLevel()+"" ))
				{
					if (subReport.getSummaryLevel() != 'H' || !((SummaryTable)tab).isSupportedSummaryLevel("T")) 
					 throw new UDRException("28052", "Selected summary level is not available for the object selection.");
					needSummarizeTables.add(tab.getName());
				}
			}
			 
			fromListIn.add(tab.getName());

			if (otherTables != null)
				for (int i = 0; i < otherTables.size(); i++)
					fromListIn.add((String)otherTables.get(i));
		}
	 }
	/**
	 * Adds the environment table once, either by a direct join or through the lookup table's
	 * related summary table. In either case its join is marked filtered, so it also reaches the
	 * inner query, where getQueryString applies the environment filter.
	 */
	private void addEnvrinmentCheck(Table tab, boolean hasCondition) throws UDRException
	{
		if (!fromListIn.contains("PS_INEN_ENVIRONMENT"))
		{
			Join envJoin = tab.getJoin("PS_INEN_ENVIRONMENT");
			if ( envJoin != null) {
				addJoin(envJoin, true, true);
				// Resets normField so this join does not turn the calling field into a normalized
				// one.
				normField = null;
			}
			else if (tab.isLookup()) {
				Table relatedSummary = ((LookupTable)tab).getRelatedSummaryAlt(subReport);
				if (relatedSummary != null) {
					envJoin = relatedSummary.getJoin("PS_INEN_ENVIRONMENT");
					Join summJoin = relatedSummary.getJoin(tab.getName());
					if (envJoin != null && summJoin != null){
						addTable(relatedSummary, false, null);
						addJoin(envJoin, true, true);
						addJoin(summJoin, hasCondition, true);
					}
				}
			}	
		}
	}

	/**
	 * Two-level queries expose the outer fields, one-level queries the inner ones.
	 */
	protected HashMap<Integer,String[]> getSelectFields()
	{
		if (fromListOut.size() > 0) return fieldsOut; else return fieldsIn;
	}
	
	public boolean addTimeField(Object[] timeFieldObject) throws UDRException
	{
		DataObject timeFieldObj = (DataObject)timeFieldObject[0];
		objPosition = (Integer) timeFieldObject[1];
		boolean onlyForFilter = objPosition.intValue() >= subReport.getNumberOfSelectedObjects(); 
		normField = null;
		// A time field needs an existing table to attach to, so it is refused while no other field
		// has been added.
		if (fieldsIn.size()==0) return false;
		Alternative alt = timeFieldObj.getAlternative(subReport);

		if (alt == null) return false;

		// With only lookup tables present, the related summary table of the first lookup table
		// that has one with a join is pulled in, giving a table that has a time column.
		if (cntrsTables.size() == 0)
		{
			Iterator<?> it = lookupTables.iterator();
			while (it.hasNext())
			{
				LookupTable tab = (LookupTable)it.next();
				Table relatedSummary = tab.getRelatedSummaryAlt(subReport);
				if (relatedSummary != null)
				{
					Join summJoin = relatedSummary.getJoin(tab.getName());
					if (summJoin != null)
					{
						addTable(relatedSummary, false, null);
						addJoin(summJoin, false, true);
						break;
					}
				}
			}
		}
		Iterator<?> it = cntrsTables.iterator();
		while (it.hasNext())
		{
			Table tab = (Table)it.next();

			String timeField = tab.getTimeField(); 
			String timeFieldForFilter = tab.getTimeField();
			boolean isGMTOffset = false;
			// Summary tables at T or H level and GMT history tables store GMT, so the column is
			// shifted by the offset hours using both the MSSQL and Oracle syntaxes.
			if (((subReport.summaryLevel == 'T' || subReport.summaryLevel == 'H') && tab.isSummary()) || (tab.isHistory() && ((HistoryTable) tab).isGMTTime())) {
				
				timeField = "({pss dbms_specific(mssql, 8, dateadd(hh," + pwGMTOffset + "," + timeField + "))} " +
						"{pss dbms_specific(oracle, 8, " + timeField + "+" + pwGMTOffset + "/24)}" +
						")" ;
				isGMTOffset = true;
			}
			if (timeField != null)
			{
				String timeFieldDef = alt.getSelectField();
				// Tables summarized from T to H get the time expression truncated to the hour.
				if (needSummarizeTables.contains(tab.getName()) && timeFieldDef.equals(timeFldVar))
				{
					timeFieldDef = "{pss dbms_specific(mssql, 8, CONVERT(DATETIME, CONVERT(VARCHAR, " + timeFldVar +
					", 10) + ' ' + DATENAME(hour, " + timeFldVar + ") +':00', 10))} " +
					"{pss dbms_specific(oracle, 8, TRUNC(" + timeFldVar + ", 'hh'))}";
				}
				boolean isTimeFieldBasic = false;
				if (timeFieldDef.equals(timeFldVar)) {
					isTimeFieldBasic = true;
				}
				// Replaces every $timeFld in the expression, e.g. "TRUNC($timeFld)" with time
				// field X gives "TRUNC(X)".
				int pos = timeFieldDef.indexOf(timeFldVar);
				
				while (pos != -1)
				{
					timeFieldDef = timeFieldDef.substring(0, pos) +
					                timeField + timeFieldDef.substring(pos+timeFldVar.length());
					pos = timeFieldDef.indexOf(timeFldVar);
				}

				// The alias follows the map size, e.g. three inner fields already present gives
				// c3.
				String alias = "c"+fieldsIn.size();
				String orgAlias = "\""+timeFieldObj.getName()+"\"";
				// A time field selected as-is keeps the raw column, so addCondition can filter on
				// stored GMT values.
				if (isGMTOffset && isTimeFieldBasic) {
					fieldsIn.put(objPosition, new String[] {timeFieldDef, alias, orgAlias, timeFieldForFilter});
				}
				else {
					fieldsIn.put(objPosition, new String[] {timeFieldDef, alias, orgAlias});
				}
				fieldsOut.put(objPosition, new String[] {"intab."+alias, "c"+fieldsOut.size(), orgAlias});
				if (!onlyForFilter) groupBy.add(timeFieldDef);
				queryFields.put(timeFieldObj, objPosition);
				if (((subReport.summaryLevel == 'T' || subReport.summaryLevel == 'H') && tab.isSummary()) ||
						(tab.isHistory() && ((HistoryTable) tab).isGMTTime())) {
					fromListIn.add(pwGMTOffsetTable);
				}
				if (!onlyForFilter) onlyForFilterQ = false;
				return true;
			}
		}

		return false;
	}

	/**
	 * Tries each alternative source of the object in turn and uses the first whose table is the
	 * first table added, is already in the query, or can be joined. Returns false when none fits.
	 */
	public boolean addField(Object[] fieldObject) throws UDRException
	{
		DataObject fieldObj = (DataObject)fieldObject[0];
		if (!fieldObj.isSupportedSummaryLevel(subReport.getSummaryLevel()+""))
			throw new UDRException("28052", "Selected summary level is not available for the object selection.");
		objPosition = (Integer) fieldObject[1];
		boolean onlyForFilter = objPosition.intValue() >= subReport.getNumberOfSelectedObjects(); 
		normField = null;
		ArrayList<?> alts = fieldObj.getAllAlternatives(subReport);
		Iterator<?> altIterator = alts.iterator();
		while (altIterator.hasNext())
		{
			Alternative field = (Alternative)altIterator.next();
			Table tab = field.getTable();
			if (fieldsIn.size() == 0 ||
				useTable(tab) ||
				findJoins(tab, field.getCondition() != null, !onlyForFilter) )
			{
				addEnvrinmentCheck(tab, field.getCondition() != null);
				String fieldName = field.getSelectField();
				String orgAlias = "\""+fieldObj.getName()+"\"";
				// A normalized field is selected by the outer query, while the inner query only
				// selects the join column, and that column is also what gets grouped.
				if (normField != null)
				{
					fieldsOut.put(objPosition, new String[] { fieldName, "c"+fieldsOut.size(), orgAlias});
					Object[] normData = normalizedFields.get(objPosition);
					normData[3] = fieldName;
					// An empty normField means the join already exists, so no extra inner column
					// is needed.
					if (normField.length() > 0)
						fieldsIn.put(objPosition, new String[] { normField, "", ""});
					fieldName = normField;
				} else
				{
					String alias = "c"+fieldsIn.size();
					fieldsIn.put(objPosition, new String[] { fieldName, alias, orgAlias});
					fieldsOut.put(objPosition, new String[] { "intab."+alias, "c"+fieldsOut.size(), orgAlias});
				}
				whereClauseIn = addString(whereClauseIn, field.getCondition(), conditionDelimiter);
				// Counters are aggregated, and filter-only objects are not shown, so neither is
				// grouped.
				if (!fieldObj.isCounter()&&!onlyForFilter) groupBy.add(fieldName);
				addTable(tab, false, field.getOtherTables());
				queryFields.put(fieldObj, objPosition);
				if (!onlyForFilter) onlyForFilterQ = false;
				return true;
			}
		}

		return false;
	}

	/**
	 * The main query sorts positions so that columns follow the selection order and labels them
	 * with the object names; inner queries use the cN aliases. Filter-only positions are left out.
	 */
	protected String  buildSelectClause(HashMap<Integer,String[]> fields, boolean mainQuery)
	{
		String selectClause = null;
		Object positions[] = fields.keySet().toArray();
		if (mainQuery) Arrays.sort(positions);
		//deduplicate the projection list
		HashSet<String> selectedFields = new HashSet<String>();
		for(int i = 0; i < positions.length; ++i)
		{
			Integer pos = (Integer)positions[i];
			if(pos.intValue() < subReport.getNumberOfSelectedObjects() ){
				String selectObj[] = fields.get(positions[i]);
				String selectField = selectObj[0] + " "+ (mainQuery ?selectObj[2] : selectObj[1]);
				if(!selectedFields.contains(selectField)){
					selectClause = addString(selectClause, selectField, listDelimiter);
					selectedFields.add(selectField);
				}
			}
		}
		return selectClause;
	}

	/**
	 * Only the outermost main query is ordered; the strings given to setOrderBy are joined with
	 * commas.
	 */
	protected String buildOrderByClause(boolean mainQuery) {
		String orderBy = "";
		if (mainQuery && m_orderedObjects != null) {
			for (Iterator<?> i =  m_orderedObjects.iterator(); i.hasNext(); ) {
				orderBy = addString(orderBy, (String)i.next(), listDelimiter );
			}
			return "\nORDER BY "+orderBy;
		}
		return "";
	}

	/**
	 * Fills in $sumlvl, e.g. a name ending in $sumlvl becomes one ending in D at summary level D,
	 * or in T for a table listed in needSummarizeTables.
	 */
	protected String buildFromClause(Set<?> fromList, boolean outerQuery)
	{
		String fromClause = null;
		Iterator<?> it = fromList.iterator();
		while (it.hasNext())
		{
			String tableName = (String)it.next(); 

			int pos = tableName.indexOf(sumLvlVar);
			if (pos != -1)
				if (needSummarizeTables.contains(tableName))
					tableName = tableName.substring(0, pos) + "T" + tableName.substring(pos+sumLvlVar.length());
				else
					tableName = tableName.substring(0, pos) +
				                subReport.getSummaryLevel() + tableName.substring(pos+sumLvlVar.length());									
			fromClause = addString(fromClause, tableName, listDelimiter);
		}
		return fromClause;
	}

	/**
	 * Builds the inner query first. When a normalized join exists, the inner query becomes the
	 * "intab" subquery, and the outer query joins it to the outer tables with whereClauseOut.
	 */
	public String getQueryString(boolean mainQuery)
	{
		String resQuery = null;

		boolean twoLevels = (fromListOut.size() > 0); //do we need two level SQL (is there a normalized join?)

		// The inner query is indented four more spaces, and this is undone before the outer query
		// is built.
		if (twoLevels) indent += "    ";

		String selectClause = buildSelectClause(fieldsIn, !twoLevels && mainQuery);
		String fromClause = buildFromClause(fromListIn, !twoLevels);
		
		String orderClause = buildOrderByClause(!twoLevels && mainQuery);

		// The environment filter is added only when the environment table is in the inner FROM
		// list.
		if (fromListIn.contains("PS_INEN_ENVIRONMENT"))
			whereClauseIn = addString(whereClauseIn, subReport.getEnvFilter(), conditionDelimiter);

		String groupByClause = null;
		for ( Iterator<?> it = groupBy.iterator(); it.hasNext();) 
		{
			String gb = (String)it.next();
			groupByClause = addString(groupByClause, gb, listDelimiter);
		}
		
		String inQuery = "SELECT "+selectClause+
						 "\n"+indent+"FROM "+fromClause+
						 ((whereClauseIn != null && whereClauseIn.length() !=0) ? "\n"+indent+"WHERE "+whereClauseIn : "")+
						 ((groupBy.size() != 0) ? "\n"+indent+"GROUP BY "+groupByClause : "")+
						 ((havingClause != null && havingClause.length() !=0) ? "\n"+indent+"HAVING "+havingClause : "")+
						 orderClause;

		if (twoLevels)
		{
			fromClause = "\n"+indent+"("+inQuery+") intab";
			selectClause = buildSelectClause(fieldsOut, mainQuery);
			fromClause = addString(fromClause, buildFromClause(fromListOut.keySet(), true), ",\n"+indent);
			orderClause = buildOrderByClause(mainQuery);
			indent = indent.substring(0, indent.length()-4);

			resQuery = "SELECT "+selectClause+
					   "\n"+indent+"FROM "+fromClause+
					   ((whereClauseOut != null && whereClauseOut.length() !=0) ? "\n"+indent+"WHERE "+whereClauseOut : "")+
					   orderClause;
		}
		else resQuery = inQuery;

		// Every $maxStrLen in the final SQL becomes the registry limit, 1000 by default.
		int mpos = resQuery.indexOf(maxStrLenVar);
		while (mpos != -1)
		{
			resQuery = resQuery.substring(0, mpos) +
					   maxStringLen + resQuery.substring(mpos+maxStrLenVar.length());
			mpos = resQuery.indexOf(maxStrLenVar);
		}

		return resQuery;
	}

	protected boolean containsField(DataObject fieldObj)
	{
		return queryFields.containsKey(fieldObj);
	}

	/**
	 * Copies a normalized join into the inner query, once per join, so a filter can reference its
	 * table; the flag stops a second copy, and its outer field is grouped.
	 */
	private void moveNormalizedJoin(Object objPos) throws UDRException
	{
		Object[] normData = normalizedFields.get(objPos);
		if (((Boolean)normData[2]).booleanValue()) return;
		normData[2] = Boolean.TRUE;
		normField = null;

		addTable((Table)normData[0], false, null);
		addJoin((Join)normData[1], false, false);
		groupBy.add(normData[3]);
	}

	/**
	 * Builds one condition from the select expressions of the filtered objects, each of which must
	 * already be in queryFields.
	 */
	public boolean addCondition(FilterCondition cond) throws UDRException
	{
		ArrayList<?> filteredObjects = cond.getFilteredObjects();
		String[] fields = new String[filteredObjects.size()];
		boolean[] isGMTFields = new boolean[filteredObjects.size()];
		boolean onlyForFilterFields = false; 
		Object objPos;//Integer
		for (int i = 0; i < filteredObjects.size(); i++)
		{
			DataObject obj = (DataObject)filteredObjects.get(i);
			objPos = queryFields.get(obj);

			if (!obj.isCounter() && ((Integer)objPos).intValue() >= subReport.getNumberOfSelectedObjects())
				onlyForFilterFields = true;
			
			Object[] objDef = fieldsIn.get(objPos);

			// A normalized object is filtered on its outer field, so its join is first moved into
			// the inner query.
			if (normalizedFields.containsKey(objPos))
			{
				objDef = fieldsOut.get(objPos);
				moveNormalizedJoin(objPos);
			}

            // A fourth entry marks a GMT-shifted time field; the filter then uses the raw column
            // and is told it is GMT.
            if (objDef.length > 3) {
                fields[i] = (String)objDef[3];
                isGMTFields[i] = true;
            }
            else {
                fields[i] = (String)objDef[0];
                isGMTFields[i] = false;
            }
		}

		String condition = cond.getCondition(fields, isGMTFields);

		// Conditions without counters go to WHERE; conditions on counters go to HAVING, after
		// aggregation.
		if (!cond.containsCounter())
		{
			whereClauseIn = addString(whereClauseIn, condition, conditionDelimiter);
		}
		else 
		{
			//if onlyForFilterField then we can't apply this condition
			//so just return
			if(onlyForFilterFields) return false;
			havingClause = addString(havingClause, condition, conditionDelimiter);
		}
		applicableFilters.add(cond);
		return true;
	}

	public void addPartialCondition(FilterCondition cond)
	{
		applicableFilters.add(cond);
	}
	
	/**
	 * Always false in this class.
	 */
	public boolean isCartesianProduct() 
	{
		return false;
	}

	public void setOrderBy(ArrayList<?> orderedObjects) {
		m_orderedObjects = orderedObjects;
	}
}
