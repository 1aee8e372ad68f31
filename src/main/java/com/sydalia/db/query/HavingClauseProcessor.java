/*
 * Turns the request's navigation and find conditions into HAVING predicates, extra WHERE
 * predicates and join requirements, all passed through query variables on the
 * QueryRequestProcessor. It reuses the join table and condition sets under GroupByProcessor's
 * names, creating them if this builder runs first. Each find-condition column is registered with
 * the shared InnerSelectList. The HAVING text is stored under having-predicates, and WHERE text
 * for inner-join-only norm columns is appended to where-predicates. completeParametersSetting does
 * nothing.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.ColumnInterface;
import com.sydalia.db.shared.ConditionEntity;
import com.sydalia.db.shared.ConditionExpression;
import com.sydalia.db.shared.DictionaryItem;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.RequestParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.StringTokenizer;

/** creates the having clause
 * 
 */
final class HavingClauseProcessor
implements
	QueryParametersBuilder {

	/**
	 * Variable name under which the HAVING predicate string is stored.
	 */
	public static final String havingPredicatiesVar = "having-predicates";
	
	/* 
	 * Deal with the request context nav conditions
	 */
	@Override
	public void buildParameters(QueryRequestProcessor reqProcessor) {
		
		FPDictionary pwDict = FPDictionary.getDictionary();
		// build additional predicate clauses for outer join tables
		HashSet outerJoinTablesSet = (HashSet)reqProcessor.getQueryVariable(GroupByProcessor.OUTER_JOIN_TABLES_VAR);
		HashSet outerJoinPhraseSet = (HashSet)reqProcessor.getQueryVariable(GroupByProcessor.OUTER_JOIN_PHRASE_VAR);
		if (outerJoinTablesSet == null) {
            outerJoinTablesSet = new HashSet();
            reqProcessor.setQueryVariable(GroupByProcessor.OUTER_JOIN_TABLES_VAR, outerJoinTablesSet);
            outerJoinPhraseSet = new HashSet();
            reqProcessor.setQueryVariable(GroupByProcessor.OUTER_JOIN_PHRASE_VAR, outerJoinPhraseSet);
		}
		
		// build additional predicates clauses for inner join tables
		HashSet innerJoinTablesSet = (HashSet)reqProcessor.getQueryVariable(GroupByProcessor.INNER_JOIN_TABLES_VAR);
		HashSet innerJoinPhraseSet = (HashSet)reqProcessor.getQueryVariable(GroupByProcessor.INNER_JOIN_PHRASE_VAR);
		if (innerJoinTablesSet == null) {
			innerJoinTablesSet = new HashSet();
            reqProcessor.setQueryVariable(GroupByProcessor.INNER_JOIN_TABLES_VAR, innerJoinTablesSet);
			innerJoinPhraseSet = new HashSet();
            reqProcessor.setQueryVariable(GroupByProcessor.INNER_JOIN_PHRASE_VAR, innerJoinPhraseSet);
		}
		
		String dbmsType = reqProcessor.getDBMSType();
		RequestParser requestParser = reqProcessor.getRequestParser();

		StringBuffer havingClause = new StringBuffer();
		String whereClause = "";

		ArrayList navCondsList = requestParser.getContext().getNavConditions();
		// Only navigation conditions whose dictionary item is marked in-having-clause are used.
		// Each is appended with a leading and, so two such conditions give and c1 and c2.
		for (ListIterator navItr = navCondsList.listIterator(); 
			navItr.hasNext(); ) {
			ConditionEntity currNavEntity = (ConditionEntity)navItr.next();
			if (pwDict.getItem(currNavEntity.getName()).isInHavingClause()) {
				havingClause.append(" and ");
				havingClause.append(currNavEntity.getSqlString(true, ColumnInterface.HAVING_CLAUSE_CHECK, pwDict.getItem(currNavEntity.getName()), dbmsType));
			} 
		}
		
		
		// Created if absent so that each find-condition column can be added to the inner select
		// list, which skips duplicates.
		InnerSelectList innerSelectList = (InnerSelectList)reqProcessor.getQueryVariable("inner-select-list");
		if(innerSelectList == null){
			innerSelectList = new InnerSelectList();
			reqProcessor.setQueryVariable("inner-select-list", innerSelectList);
		}
		
		ConditionExpression findCondExpr = requestParser.getContext().getFindCondsExpression();
	
		if (findCondExpr != null) {
			
			reqProcessor.getLog().fine("findCondExpr=" + findCondExpr.toString());
		
			ListIterator findItr = (findCondExpr != null ? findCondExpr.getConditionsList() : Collections.EMPTY_LIST).listIterator();
			while (findItr.hasNext()) {
				ConditionEntity currFindCondEntity = (ConditionEntity)findItr.next();
				DictionaryItem havingItem = pwDict.getItem(currFindCondEntity.getName());
				// Every find-condition column is registered with the inner select list before its
				// joins are handled, whatever its kind.
				innerSelectList.addColumn(havingItem);
					
				// Expression columns add outer joins for each norm-table field in their group-by
				// list, as GroupByProcessor does, but without touching outer-select-list.
				if (havingItem.isExprValue()) {
					StringTokenizer fieldTokens = new StringTokenizer(havingItem.getExprGroupBy(), ",");
					while (fieldTokens.hasMoreTokens()) {
						
						String havingField = fieldTokens.nextToken();
						
						DictionaryItem havingFieldItem = pwDict.getItem(havingField);
						if (havingFieldItem.isNormTable()) {
							outerJoinTablesSet.add(havingFieldItem.getNormTableName());
							outerJoinPhraseSet.add
							("!" + havingFieldItem.getNormTableIdLeftLogicalName() + "!" + 
								" = " +
								havingFieldItem.getNormTableName() + "." + havingFieldItem.getNormTableIdRightActualName());
							for (Iterator ci = havingFieldItem.getEntityNormTableOuterJoinCondList().iterator(); ci.hasNext();) {
								outerJoinPhraseSet.add(ci.next());
							}

						}
					}
				} 
				else
					if (havingItem.isNormTable()) {
						// An inner-join-only norm column gets an inner join, and its condition is
						// also rendered with INNER_JOIN_ONLY_CHECK into the WHERE text, with a
						// leading and.
						if (havingItem.isInnerJoinOnly()) {
							innerJoinTablesSet.add(havingItem.getNormTableName());
							innerJoinPhraseSet.add
							("!" + havingItem.getNormTableIdLeftLogicalName() + "!" + " = " + havingItem.getNormTableName() + "." + havingItem.getNormTableIdRightActualName());
							whereClause = whereClause + " and ";
							whereClause = whereClause + currFindCondEntity.getSqlString(true, ColumnInterface.INNER_JOIN_ONLY_CHECK, havingItem, dbmsType);

						} else {
							outerJoinTablesSet.add(havingItem.getNormTableName());
							outerJoinPhraseSet.add
								("!" + havingItem.getNormTableIdLeftLogicalName() + "!" + " = " + havingItem.getNormTableName() + "." + havingItem.getNormTableIdRightActualName());
							for (Iterator ci = havingItem.getEntityNormTableOuterJoinCondList().iterator(); ci.hasNext();) {
								outerJoinPhraseSet.add(ci.next());
							}
						}	
					}
				
			}
			
			// The whole find expression is rendered once with NOT_INNER_JOIN_ONLY_CHECK, after
			// every column has been registered and joined.
			havingClause.append(" and ");
			havingClause.append(findCondExpr.getSqlString(true, ColumnInterface.NOT_INNER_JOIN_ONLY_CHECK, pwDict, dbmsType));
		}
		
		reqProcessor.setQueryVariable(HavingClauseProcessor.havingPredicatiesVar, havingClause.toString());
		// Appended even when empty; with no inner-join-only find conditions, the WHERE text
		// contributed is an empty string.
		reqProcessor.appendToQueryVariable("where-predicates", whereClause);
        
		reqProcessor.getLog().fine("havingClause=" + havingClause);

	}

	/**
	 * No finishing step; the having and where strings are already final after buildParameters.
	 */
	@Override
	public void completeParametersSetting(QueryRequestProcessor reqProcessor) {
	}

}
