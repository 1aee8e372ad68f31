/*
 * Derives the GROUP BY columns, join tables and join conditions for a list or details drill-down
 * and stores them as query variables on the QueryRequestProcessor. buildParameters fills HashSets
 * and an insertion-ordered set under shared variable names, creating each one only if no earlier
 * builder did. HavingClauseProcessor adds to the same join sets under the same names.
 * completeParametersSetting replaces each set with a rendered string. It must therefore run after
 * buildParameters, which creates the group-by set it iterates, and after any builder that still
 * casts these variables to HashSet.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.DictionaryItem;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.RequestParser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;

/** Processes the group by list key word to provide the other group by dependent keywords.
 */
final class GroupByProcessor
implements
	QueryParametersBuilder {
	
	public static final String EXPR_SELECT_PHRASE_VAR = "expr-select-phrase";
	
	/**
	 * Holds a HashSet of logical column names while building, and the rendered !a!, !b! string
	 * after completeParametersSetting.
	 */
	public static final String GROUP_BY_COLUMNS_LIST_VAR = "group-by-columns-list";
	public static final String OUTER_JOIN_TABLES_VAR = "outer-join-tables";
	public static final String OUTER_JOIN_PHRASE_VAR = "outer-join-phrase";
	public static final String INNER_JOIN_TABLES_VAR = "inner-join-tables";
	public static final String INNER_JOIN_PHRASE_VAR = "inner-join-phrase";

	@Override
	public void buildParameters(QueryRequestProcessor reqProcessor)
    
    {		

		FPDictionary pwDict = FPDictionary.getDictionary();
		RequestParser requestParser = reqProcessor.getRequestParser();

		HashSet groupByColumnsSet = (HashSet)reqProcessor.getQueryVariable(GROUP_BY_COLUMNS_LIST_VAR);
		if (groupByColumnsSet == null) {
			groupByColumnsSet = new HashSet();
			reqProcessor.setQueryVariable(GROUP_BY_COLUMNS_LIST_VAR, groupByColumnsSet);
		}
		
		HashSet outerJoinTablesSet = (HashSet)reqProcessor.getQueryVariable(OUTER_JOIN_TABLES_VAR);
		HashSet outerJoinPhraseSet = (HashSet)reqProcessor.getQueryVariable(OUTER_JOIN_PHRASE_VAR);
		// The phrase set is created only together with the tables set; if the tables set already
		// exists, its phrase set is taken as already present.
		if (outerJoinTablesSet == null) {
            outerJoinTablesSet = new HashSet();
            reqProcessor.setQueryVariable(OUTER_JOIN_TABLES_VAR, outerJoinTablesSet);
            outerJoinPhraseSet = new HashSet();
            reqProcessor.setQueryVariable(OUTER_JOIN_PHRASE_VAR, outerJoinPhraseSet);
        }
		
		HashSet innerJoinTablesSet = (HashSet)reqProcessor.getQueryVariable(INNER_JOIN_TABLES_VAR);
		HashSet innerJoinPhraseSet = (HashSet)reqProcessor.getQueryVariable(INNER_JOIN_PHRASE_VAR);
		if (innerJoinTablesSet == null) {
			innerJoinTablesSet = new HashSet();
            reqProcessor.setQueryVariable(INNER_JOIN_TABLES_VAR, innerJoinTablesSet);
            innerJoinPhraseSet = new HashSet();
            reqProcessor.setQueryVariable(INNER_JOIN_PHRASE_VAR, innerJoinPhraseSet);
        }

        
		// Only list and details requests look up a drill-down entity. For any other method
		// groupByItem stays null and grouping falls back to timestamp.
		String requestMethod = requestParser.getReferral().getMethod();
		DictionaryItem groupByItem = null;
		if (requestMethod.equals("list") || 
			requestMethod.equals("details")) {
			
			groupByItem = pwDict.getItem(requestParser.getReferral().getEntity());
		
		} 

		// A non-groupable entity rejects the whole request with IllegalArgumentException before
		// any column is added.
		if (groupByItem != null && !groupByItem.isGroupable()) {
			throw new IllegalArgumentException
				("PwGroupByProcessor:process column " + groupByItem.getLogicalName() + " cannot be selected for drill down");
		}
		
		if (groupByItem != null) {
			// Expression columns group by each comma-separated field of getExprGroupBy, and a
			// norm-table field contributes its left id column. For example, fields a,b where only
			// b is a norm table give a plus b's id-left logical name.
			if (groupByItem.isExprValue()) {
				StringTokenizer fieldTokens = new StringTokenizer(groupByItem.getExprGroupBy(), ",");
				while (fieldTokens.hasMoreTokens()) {
					String groupByField = fieldTokens.nextToken();
					DictionaryItem groupByFieldItem = pwDict.getItem(groupByField);
					if (groupByFieldItem.isNormTable()) {
						groupByColumnsSet.add(groupByFieldItem.getNormTableIdLeftLogicalName());
					} else {
						groupByColumnsSet.add(groupByFieldItem.getLogicalName());
					}
				}
			} else if (groupByItem.isNormTable()) {
				// An inner-join-only norm column is grouped by its own logical name; any other
				// norm column is grouped by its left id column.
				if (groupByItem.isInnerJoinOnly()) {
					groupByColumnsSet.add(groupByItem.getLogicalName());
				} else {
					groupByColumnsSet.add(groupByItem.getNormTableIdLeftLogicalName());
				}
			} else {
				groupByColumnsSet.add(groupByItem.getLogicalName());
			}
		} else {
			groupByColumnsSet.add("timestamp");
		 }
			
		// Adding columns present in select list to group by list.
		for (int i = 0; i < requestParser.getColumnsList().size(); i++) {
			String colName = (String)requestParser.getColumnsList().get(i);
			DictionaryItem colItem = pwDict.getItem(colName);			
			// Because && binds before ||, a select column is added when the method is list and it
			// is marked add-group-by, or whenever it is inner-join-only, whatever the method.
			if (requestMethod.equals("list") && colItem.isAddGroupBy() ||
				colItem.isInnerJoinOnly()) {
				groupByColumnsSet.add(colName);
			}
		}

		// Insertion-ordered set shared under outer-select-list; here it only receives left id
		// columns of outer-joined norm tables.
		LinkedHashSet outerSelectList = (LinkedHashSet)reqProcessor.getQueryVariable("outer-select-list");

		if(outerSelectList == null) {
			outerSelectList = new LinkedHashSet();
			reqProcessor.setQueryVariable("outer-select-list", outerSelectList);
		}

		if (groupByItem != null && 
				(requestMethod.equals("list") || requestMethod.equals("details"))) {

			if (groupByItem.isExprValue()) {
				
				StringTokenizer fieldTokens = new StringTokenizer(groupByItem.getExprGroupBy(), ",");
				while (fieldTokens.hasMoreTokens()) {
					
					String groupByField = fieldTokens.nextToken();
					
					DictionaryItem groupByFieldItem = pwDict.getItem(groupByField);
					// Each norm-table field adds its table and a condition of the form !left! =
					// table.right, e.g. !x_id! = T.id. It also adds the entity's extra outer join
					// conditions and puts its left id column in the outer select list. Non-norm
					// fields add no join.
					if (groupByFieldItem.isNormTable()) {
						outerJoinTablesSet.add(groupByFieldItem.getNormTableName());
						outerJoinPhraseSet.add
							("!" + groupByFieldItem.getNormTableIdLeftLogicalName() + "!" + 
								" = " +
								groupByFieldItem.getNormTableName() + "." + groupByFieldItem.getNormTableIdRightActualName());
						for (Iterator ci = groupByFieldItem.getEntityNormTableOuterJoinCondList().iterator(); ci.hasNext();) {
							outerJoinPhraseSet.add(ci.next());
						}

						outerSelectList.add(groupByFieldItem.getNormTableIdLeftLogicalName());
					}
				}
			} else if (groupByItem.isNormTable()) {
					// Inner-join-only columns get an inner join table and condition, but no extra
					// conditions and no outer select entry.
					if (groupByItem.isInnerJoinOnly()) {
						innerJoinTablesSet.add(groupByItem.getNormTableName());
						innerJoinPhraseSet.add
							("!" + groupByItem.getNormTableIdLeftLogicalName() + "!" + " = " + groupByItem.getNormTableName() + "." + groupByItem.getNormTableIdRightActualName());
					} else {
						outerJoinTablesSet.add(groupByItem.getNormTableName());
						outerJoinPhraseSet.add
							("!" + groupByItem.getNormTableIdLeftLogicalName() + "!" + " = " + groupByItem.getNormTableName() + "." + groupByItem.getNormTableIdRightActualName());
						for (Iterator ci = groupByItem.getEntityNormTableOuterJoinCondList().iterator(); ci.hasNext();) {
							outerJoinPhraseSet.add(ci.next());
						}
						outerSelectList.add(groupByItem.getNormTableIdLeftLogicalName());
					}
			}
		}
		
		// The expression select phrase is reset to empty text on every successful build.
		reqProcessor.setQueryVariable(EXPR_SELECT_PHRASE_VAR, "");
    }

	@Override
	public void completeParametersSetting(QueryRequestProcessor reqProcessor) {
		
		StringBuffer groupByColumnSqlString = new StringBuffer();
		
        HashSet groupByColumnsSet = (HashSet)reqProcessor.getQueryVariable(GROUP_BY_COLUMNS_LIST_VAR);
        
        // Each name is wrapped in ! and followed by a comma and space, or a single space after the
        // last one. {a, b} renders as !a!, !b! with a trailing space, in HashSet iteration order;
        // an empty set renders as an empty string.
        for (Iterator i = groupByColumnsSet.iterator(); i.hasNext();) {
        	groupByColumnSqlString.append(("!" + i.next() + "!"));
        	groupByColumnSqlString.append(i.hasNext() ? ", " : " ");
        	
        }
    	
        reqProcessor.setQueryVariable(GROUP_BY_COLUMNS_LIST_VAR, groupByColumnSqlString.toString());
        
		String outerJoinTables = "";
		HashSet outerJoinTablesSet = (HashSet)reqProcessor.getQueryVariable(OUTER_JOIN_TABLES_VAR);
		
		// Every table is prefixed with a comma and space, so {T1, T2} becomes , T1, T2 and an
		// empty set yields an empty string; the result starts with a separator, not a table name.
		for (Iterator i = outerJoinTablesSet.iterator(); i.hasNext();) {
			outerJoinTables = outerJoinTables + ", " + i.next();
		}
		reqProcessor.setQueryVariable(OUTER_JOIN_TABLES_VAR, outerJoinTables);
			
		String outerJoinPhrase = "";
		HashSet outerJoinPhraseSet = (HashSet)reqProcessor.getQueryVariable(OUTER_JOIN_PHRASE_VAR);
		
		// Each condition becomes and ( c ) with spaces around it, so every condition carries its
		// own leading and; no conditions yield an empty string.
		for (Iterator i = outerJoinPhraseSet.iterator(); i.hasNext();) {
			outerJoinPhrase = outerJoinPhrase + " and ( " + i.next() + " ) ";
		}
		reqProcessor.setQueryVariable(OUTER_JOIN_PHRASE_VAR, outerJoinPhrase);
		
		String innerJoinTables = "";
		HashSet innerJoinTablesSet = (HashSet)reqProcessor.getQueryVariable(INNER_JOIN_TABLES_VAR);
		
		// Same rendering as the outer join tables and conditions, applied to the inner join sets.
		for (Iterator i = innerJoinTablesSet.iterator(); i.hasNext();) {
			innerJoinTables = innerJoinTables + ", " + i.next();
		}
		reqProcessor.setQueryVariable(INNER_JOIN_TABLES_VAR, innerJoinTables);
			
		String innerJoinPhrase = "";
		HashSet innerJoinPhraseSet = (HashSet)reqProcessor.getQueryVariable(INNER_JOIN_PHRASE_VAR);
		
		for (Iterator i = innerJoinPhraseSet.iterator(); i.hasNext();) {
			innerJoinPhrase = innerJoinPhrase + " and ( " + i.next() + " ) ";
		}
		reqProcessor.setQueryVariable(INNER_JOIN_PHRASE_VAR, innerJoinPhrase);
		
	}

}
