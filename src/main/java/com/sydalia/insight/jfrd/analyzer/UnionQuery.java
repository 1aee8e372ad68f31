/*
 * Collects SqlQuery objects and renders them as one SQL text joined by UNION ALL. It also builds
 * one combined bind-variable list whose numbering runs across all queries in insertion order. The
 * inline-view methods forward a query or a whole union to every member already added, so members
 * added later do not receive it. formatUnionQuery also records whether a member reported itself as
 * not available.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.shared.retriever.BindVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * Formats a UNION ALL of sql queries and merges their bind variables.
 */
public class UnionQuery {
	private List sqlQueryList;
	
	/**
	 * Set by formatUnionQuery when a formatted member has its own flag set. It is never reset to
	 * false.
	 */
	boolean isNotAvailableQuery = false;
	
	public UnionQuery() {
		this.sqlQueryList = new ArrayList();
	}
	
	public void addQueryToUnion(SqlQuery sqlQuery) {
		sqlQueryList.add(sqlQuery);
	}
	/**
	 * Each member added so far gets the same inline view under the given name.
	 */
	public void addInlineQueryToUnion(SqlQuery sqlQuery, String inlineQueryName)
	 throws InsightException{
		 Iterator it = sqlQueryList.iterator();
		 while (it.hasNext()) {
		 	((SqlQuery)it.next()).addInlineView(sqlQuery,inlineQueryName);
		 }
		
	}
	public void addInlineQueryToUnion(UnionQuery unionQuery, String inlineQueryName)
	 throws InsightException{
		 Iterator it = sqlQueryList.iterator();
		 while (it.hasNext()) {
		 	((SqlQuery)it.next()).addInlineView(unionQuery,inlineQueryName);
		 }
		
	}	
	/**
	 * An empty union yields an empty string. A single query is returned as formatted, with no
	 * UNION ALL. Three queries A, B and C give "A UNION ALL B UNION ALL C".
	 */
	public String formatUnionQuery(boolean isBaselineQuery) throws InsightException {
		if (sqlQueryList.size()==0) {
			return "";
		} else if (sqlQueryList.size()==1) {
					String queryText = ((SqlQuery)sqlQueryList.get(0)).formatSqlQuery(isBaselineQuery);
					if (((SqlQuery)sqlQueryList.get(0)).isNotAvailableQuery) {
						isNotAvailableQuery = true;
					}
					return queryText;
		} else {
			String formatedQuery = "";
			// if any query is not available, return that query's text instead of the union
			Iterator it = sqlQueryList.iterator();
		 	while (it.hasNext()) {
		 		SqlQuery sqlQuery = (SqlQuery)it.next();
		 		String queryText = sqlQuery.formatSqlQuery(isBaselineQuery);
		 		if (sqlQuery.isNotAvailableQuery) {
		 			isNotAvailableQuery = true;
		 			// Members before this one have already been formatted, and their text is
		 			// dropped.
		 			return queryText; 
		 		}
		 		// The separator is added only when another member follows, so the text never ends
		 		// in UNION ALL.
		 		formatedQuery += queryText 
		 						 + ((it.hasNext()) ? " UNION ALL " : "");
		 	}
		 	return formatedQuery;
		}
	}	
	/*
	 * this method unions the binds lists of the queries in a union
	 */
	public List getBindVars() {
		List unionBindVarsList = new ArrayList();
		// Numbers restart at 1 and run across queries. For example, queries with 2 and 3 binds
		// give binds numbered 1 to 5, in the order the queries were added.
		int bindVarNo = 0;
		Iterator queriesItr = sqlQueryList.iterator();
		while(queriesItr.hasNext()) {
			Iterator bindItr = ((SqlQuery)queriesItr.next()).getBindVars().iterator();
			while(bindItr.hasNext()) {
				BindVariable bindVar = (BindVariable)(bindItr.next());
				bindVarNo++;
				unionBindVarsList.add(new BindVariable(bindVarNo,bindVar.getVarValue(),bindVar.getVarType()));
			}				
		}
		
		return unionBindVarsList;
	}
}
