package com.sydalia.fs.repgen.udr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/** Class representing subreport with a complex query ( >= 2 joined objects) **/
public class ComplexQuery extends Query
{
	/** list of queries on each object type that participate in this query **/
	private ArrayList<Query> subQueryList = new ArrayList<Query>();
	
	/**
	 * Entries run in parallel with subQueryList: join condition, join type, and the number of
	 * conditions as a string.
	 */
	private ArrayList<String[]> joinCondList = new ArrayList<String[]>();
	
	private boolean isCartesian = false;

	/** Construct query object on a complex selection
	 * @param subRep - subreport description
	 * @param subQueries - list with Query objects for each object involved in this subreport
	 * @throws UDRException if conditions defined for this subreport cannot be applied to the query defined by the user
	 */
	public ComplexQuery(SubReport subRep, ArrayList<?> subQueries) throws UDRException
	{
		super(subRep);
		for (Iterator<?> it = subQueries.iterator(); it.hasNext(); )
		{
			addQuery((Query)it.next());
		}
		// Cleared after all subqueries are added, since addQuery rejects any filter-only subquery.
		onlyForFilterQ = false;
	}

	/** Add table specific for given object type to the FROM list
	 * @param q - table query for specific object type
	 * @throws UDRException if the given query is used only for filtering
	 */
	public void addQuery(Query q) throws UDRException
	{
		// A filter-only subquery cannot be joined and is rejected before any state changes.
		if (q.onlyForFilterQ)
			throw new UDRException("28050", "Filters on objects that are not in the selection list cannot be applied.");
		HashMap<Integer, String[]> selectList = getSelectFields();
		HashMap<?, ?> subQSelectList = q.getSelectFields();
		String joinCondition = null;
		int condCnt = 0;
		boolean chkCartesian = false;
		if (!isCartesian)
			isCartesian = q.isCartesianProduct();
		// Cartesian checking applies only from the second subquery on: if a non-counter field of
		// this query is missing from q, later new fields make the product Cartesian.
		if (!isCartesian && subQueryList.size() > 0)
		{
			for(DataObject fld : queryFields.keySet())
			{
				if (!fld.isCounter() && !q.queryFields.containsKey(fld))
				{
					chkCartesian = true;
					break;
				}
			}
		}
		for(Iterator<?> it = q.queryFields.keySet().iterator(); it.hasNext(); )
		{
			Object fld = it.next();
			Integer fldPos = q.queryFields.get(fld);
			queryFields.put((DataObject)fld, fldPos);
			// Fields at positions past the selected objects are recorded but not added to the
			// select list.
			if (fldPos.intValue() >= subReport.getNumberOfSelectedObjects())
				continue;
			String[] subSelectField = (String[])subQSelectList.get(fldPos);
			String newField = "subq" + subQueryList.size() + "." + subSelectField[1];
			String alias;
			if (selectList.containsKey(fldPos))
			{
				String[] selectField = selectList.get(fldPos);
				String field = selectField[0];
				String lastField = field;
				String joinField1 = field;
				String joinField2 = newField;
				int replacePos = 0;
				// For a column already merged into a CASE chain, the ELSE operand is wrapped in a
				// new CASE and the join uses the first WHEN operand; for example, "CASE WHEN a IS
				// NOT NULL THEN a ELSE b END" becomes nested with subqN in place of b.
				if (field.startsWith("CASE WHEN"))
				{
					replacePos = field.indexOf(' ', field.lastIndexOf("ELSE"))+1;
					lastField = field.substring(replacePos, field.indexOf(' ', replacePos));
					int firstFieldPos = field.indexOf(' ', field.indexOf("WHEN"))+1;
					joinField1 = field.substring(firstFieldPos, field.indexOf(' ', firstFieldPos));
				}
				String caseExp = "CASE WHEN " + lastField + " IS NOT NULL THEN "
					+ lastField + " ELSE " + newField + " END";
				newField = field.substring(0, replacePos) + caseExp + field.substring(replacePos + lastField.length());
				alias = selectField[1];
				joinCondition = addString(joinCondition, joinField1 + " = " + joinField2, " AND ");
				condCnt++;
			}
			else
			{
				alias =  "c" + selectList.size();

				if ( !isCartesian && chkCartesian && !(((DataObject)fld).isCounter()))
					isCartesian = true;
			}
			selectList.put(fldPos, new String[] {newField, alias, subSelectField[2]});
		}
		subQueryList.add(q);
		String joinType = determineJoinType(q);
		// The first subquery has no condition, so it gets null; later ones with no shared field
		// join on "1=1".
		joinCondList.add(new String[] { joinCondition == null && !joinCondList.isEmpty() ? "1=1" : joinCondition,
				joinCondition == null ? "FULL OUTER JOIN" : joinType, "" + condCnt });
	}
	
	private String determineJoinType(Query q)
	{
		boolean left = false;
		// LEFT means this query has filters q lacks, and RIGHT means q has filters this query
		// lacks; q's extra filters are merged in here as a side effect.
		for (Iterator<FilterCondition> it = applicableFilters.iterator(); it.hasNext(); )
			if (!q.applicableFilters.contains(it.next()))
			{
				left = true;
				break;
			}
		boolean right = false;
		for (Iterator<?> it = q.applicableFilters.iterator(); it.hasNext(); )
		{
			Object filter = it.next();
			if (!applicableFilters.contains(filter))
			{
				applicableFilters.add((FilterCondition)filter);
				right = true;
			}
		}
		if (right && left)
			return "INNER JOIN";
		if (left)
			return "LEFT OUTER JOIN";
		if (right)
			return "RIGHT OUTER JOIN";
		return "FULL OUTER JOIN";
	}
	 
	
	/** Build FROM clause
	 * @param fromList - list of tables, referred in extended filter conditions.
	 * @return FROM clause of this query. 
	 */
	protected String buildFromClause(Set<?> fromList, boolean outerQuery)
	{
		String fromClause = super.buildFromClause(fromList, outerQuery);
		String subq = null;
		// The indent is widened by four spaces for nested subqueries and restored before
		// returning, so each nested call must keep this balance.
		indent += "    ";
		if (outerQuery)
		{
			for (int i = 0; i < subQueryList.size(); i++)
			{
				Query q = subQueryList.get(i);
				String[] joinCond = joinCondList.get(i);
				// Each subquery is rendered one level deeper and then its indent is restored.
				q.indent = q.indent + "    ";
				String subqstr = q.getQueryString(false);
				q.indent = q.indent.substring(0, q.indent.length() - 4);
				subq = addString(subq, "\n" + indent + "(" + subqstr + ") subq" + i,
						"\n" + indent + joinCond[1]);
				subq = addString(subq, joinCond[0], "\n" + indent + "ON ");
			}
		}
		fromClause = addString(fromClause, subq, ",\n");
		indent = indent.substring(0, indent.length() - 4);
		return fromClause;
	}
	

	/* adds condition to query definition. Extended filter conditions
	* on this query have to be added only after all tables have been
	* included.
	* @param cond FilterCondition object to be added to this query
	* @return false if condition cannot be applied to this query
	*/
	public boolean addCondition(FilterCondition cond) throws UDRException
	{
		ArrayList<?> filteredObjects = cond.getFilteredObjects();
		String fields[] = new String[filteredObjects.size()];
		for(int i = 0; i < filteredObjects.size(); i++)
		{
			DataObject obj = (DataObject)filteredObjects.get(i);
			Integer objPos = queryFields.get(obj);
			// A filter on an object that is not in the select list cannot be expressed on the
			// joined columns, so the condition is rejected.
			if ( objPos.intValue() >= subReport.getNumberOfSelectedObjects())
				return false;
			Object[] objDef = getSelectFields().get(objPos);
			fields[i] = (String)objDef[0];
		}
		String condition = cond.getCondition(fields, null);
		whereClauseIn = addString(whereClauseIn, condition, " AND ");
		return true;
	}

	/** Returns true if this query is forming Cartesian product - e.g.
	 * cannot applied by applying join condition between master table **/
	public boolean isCartesianProduct()
	{
		return isCartesian;
	}
}
