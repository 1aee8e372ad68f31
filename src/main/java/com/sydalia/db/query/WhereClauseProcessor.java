package com.sydalia.db.query;

import com.sydalia.db.shared.ColumnInterface;
import com.sydalia.db.shared.ConditionEntity;
import com.sydalia.db.shared.ConditionExpression;
import com.sydalia.db.shared.DictionaryItem;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.StringTokenizer;

///////////////////////////////////////////////////////////////////////////////
// Processor class for WHERE clause (for navigation conditions)
final class WhereClauseProcessor implements QueryParametersBuilder {
	/**
	 * Names of the query variables this builder sets; other builders and query templates look them
	 * up by these strings.
	 */
	public static final String hourGroupClauseVar = "hour-group-clause";
	public static final String instanceIdWhereClauseVar = "instance-id-where-clause";
	public static final String instanceIdClauseVar = "instance-id-clause";
	public static final String appTierIdVar = "app-tier-id";
	public static final String wherePredicatesVar = "where-predicates";
	public static final String excludeFilterVar = "exclude-filter";

	public void buildParameters(QueryRequestProcessor reqProcessor) {
		//////////////////////////////////////////////////
		// For navigation filters
		FPDictionary pwDict = FPDictionary.getDictionary();
		RequestParser requestParser = reqProcessor.getRequestParser();
		String dbmsType = reqProcessor.getDBMSType();
		Logger log = reqProcessor.getLog();

		// The join sets are shared through query variables, so tables and phrases added here join
		// any that earlier builders registered. Both sets are created together only when the
		// tables set is missing.
		HashSet innerJoinTablesSet = (HashSet) reqProcessor.getQueryVariable("inner-join-tables");
		HashSet innerJoinPhraseSet = (HashSet) reqProcessor.getQueryVariable("inner-join-phrase");
		if (null == innerJoinTablesSet) {
			innerJoinTablesSet = new HashSet();
			reqProcessor.setQueryVariable("inner-join-tables", innerJoinTablesSet);

			innerJoinPhraseSet = new HashSet();
			reqProcessor.setQueryVariable("inner-join-phrase", innerJoinPhraseSet);
		}

		// figure out instance ID
		StringBuffer instanceIdWhereClause = new StringBuffer();
		StringBuffer instanceIdClause = new StringBuffer();
		StringBuffer hourGroupClause = new StringBuffer();

		String whereClause = "";

		/*
		 * hour-group
		 */
		ConditionEntity hourGroupCond =
			new ConditionEntity("hour-group", "");
		// The lookup uses indexOf with a probe entity whose value is empty, so a match depends on
		// ConditionEntity.equals and not on the value.
		int hourGroupCondIndex =
			requestParser.getContext().getNavConditions().indexOf(hourGroupCond);

		// With no hour-group condition, the clause only requires a non-null column, so every hour
		// group matches.
		if (-1 == hourGroupCondIndex) {
			hourGroupClause.append(" is not null");
		} else {
			hourGroupClause.append(" = ");
			ConditionEntity hourGroupWhereCond =
				(ConditionEntity) requestParser.getContext().getNavConditions().get(hourGroupCondIndex);
			// Passing the value through numericValue keeps non-numeric text out of the SQL, since
			// such a value throws NumberFormatException.
			hourGroupClause.append(numericValue(hourGroupWhereCond.getSingleValue()));
		}

		/*
		 * instance-id
		 */
		// check if a specific instance is defined in navigation conditions
		ConditionEntity instIdCond =
			new ConditionEntity("instance-id", "");
		int instCondIndex = requestParser.getContext().getNavConditions().indexOf(instIdCond);

		if (-1 == instCondIndex) { // no instance-id condition, then check for
									// app-tier-id
			String appTierId = requestParser.getContext().getAppTierId();
			// An empty app-tier-id leaves both instance clauses as empty strings.
			if (appTierId.equals("")) {
				log.fine("no app-tier-id in <context>!");
			} else { // got application tier id! (in context)
				appTierId = numericValue(appTierId);
				// check includes
				ConditionEntity clusterIdCond =
					new ConditionEntity("incl-id", "");
				int clusterCondIndex =
					requestParser.getContext().getNavConditions().indexOf(clusterIdCond);

				// In where clauses which are used on group by queries
				// include will be specified with a special identifier
				// this way query will be faster:
				instanceIdWhereClause.append("!instance-id!");

				if (-1 == clusterCondIndex) { // no include specified
					instanceIdWhereClause.append(" in ( select INII_INCE_ID from PS_INII_INSTANCE_APPTIER "
							+ " where INII_INAP_ID = " + appTierId + " "
							+ "and INII_DELETED = 'F')");

					instanceIdClause.append(" in ( select INII_INCE_ID from PS_INII_INSTANCE_APPTIER "
							+ " where INII_INAP_ID = " + appTierId + " "
							+ "and INII_DELETED = 'F')");
				} else {
					ConditionEntity clusterIdCondWhere =
						(ConditionEntity) requestParser.getContext().getNavConditions().get(
							clusterCondIndex);
					// add include to where clause
					String clusterId = numericValue(clusterIdCondWhere.getSingleValue());

					// With an include, an instance must belong to the app tier and also have
					// INCE_INCL_ID equal to the include id, and both rows must be undeleted.
					instanceIdWhereClause.append(" in ( select INCE_ID from PS_INCE_INSTANCE, PS_INII_INSTANCE_APPTIER " +
							" where INCE_DELETED = 'F' and INCE_ID = INII_INCE_ID and INII_INAP_ID = "	+ appTierId + " " +
							"and INII_DELETED = 'F' " +
							"and INCE_INCL_ID = " + clusterId + ") ");

					instanceIdClause.append(" in ( select INCE_ID from PS_INCE_INSTANCE, PS_INII_INSTANCE_APPTIER " +
							" where INCE_DELETED = 'F' and INCE_ID = INII_INCE_ID and INII_INAP_ID = "	+ appTierId + " " +
							"and INII_DELETED = 'F' " +
							"and INCE_INCL_ID = " + clusterId + ") ");
				}
			}
		} else { // specific instance in navigation
			// In where clauses which are used on group by queries
			// instance will be specified with a meaningless assignment
			// this way query will be faster:
			instanceIdWhereClause.append("1=1");

			instanceIdClause.append(" = ");
			ConditionEntity instIdCondWhere =
				(ConditionEntity) requestParser.getContext().getNavConditions().get(instCondIndex);
			instanceIdClause.append(numericValue(instIdCondWhere.getSingleValue()));
		}

		/*
		 * Navigation conditions
		 */
		ArrayList navCondsList = requestParser.getContext().getNavConditions();
		ListIterator navItr = navCondsList.listIterator();
		while (navItr.hasNext()) {
			// get SQL string for current condition
			ConditionEntity currNavEntity = (ConditionEntity) navItr.next();
			DictionaryItem whereItem = pwDict.getItem(currNavEntity.getName());

			// set variable for condition if it has one value
			String singleValue = currNavEntity.getSingleValue();
			// Every navigation condition gets a "nav-<name>" variable, even one outside the where
			// clause, e.g. "nav-hour-group".
			String navTildaName = "nav-" + currNavEntity.getName();
			reqProcessor.setQueryVariable(navTildaName, singleValue);

			// is it part of wherepredicates ?
			if (whereItem.isInWhereClause()) {
				// check for field related tables
				if (whereItem.isExprValue()) {
					// we have a virtual field. here the <LPD> content is the
					// field list separated by comma
					StringTokenizer fieldTokens = new StringTokenizer(whereItem.getExprGroupBy(), ",");
					while (fieldTokens.hasMoreTokens()) {
						String whereField = fieldTokens.nextToken();
						DictionaryItem whereFieldItem = pwDict.getItem(whereField);
						if (whereFieldItem.isNormTable()) {
							innerJoinTablesSet.add(whereFieldItem.getNormTableName());
							// The join phrase has the form "!L! = T.C" for left logical name L,
							// table T and right column C.
							innerJoinPhraseSet.add(new StringBuffer()
									.append("!")
									.append(whereFieldItem.getNormTableIdLeftLogicalName())
									.append("!")
									.append(" = ")
									.append(whereFieldItem.getNormTableName())
									.append(".")
									.append(whereFieldItem.getNormTableIdRightActualName())
									.toString());

							Iterator ci = whereFieldItem.getEntityNormTableInnerJoinCondList().iterator();
							while (ci.hasNext()) {
								innerJoinPhraseSet.add(ci.next());
							}
						}
					}
				} else if (whereItem.isNormTable()) {
					// we don't care if field is used in measurble expressions
					// or not. if it is, i assume that its tables are already
					// registered
					innerJoinTablesSet.add(whereItem.getNormTableName());
					innerJoinPhraseSet.add(new StringBuffer()
							.append("!")
							.append(whereItem.getNormTableIdLeftLogicalName())
							.append("!")
							.append(" = ")
							.append(whereItem.getNormTableName())
							.append(".")
							.append(whereItem.getNormTableIdRightActualName())
							.toString());
					Iterator ci = whereItem.getEntityNormTableInnerJoinCondList().iterator();
					while (ci.hasNext()) {
						innerJoinPhraseSet.add(ci.next());
					}
				}

				// Each predicate starts with " and ", so whereClause is empty or begins with " and
				// ", and it must follow an existing condition.
				whereClause = whereClause + " and ";
				whereClause = whereClause + currNavEntity.getSqlString(true, ColumnInterface.WHERE_CLAUSE_CHECK, whereItem, dbmsType);
			}
		}

		/*
		 * Filter conditions
		 */
		ConditionExpression filterCondExpr = requestParser.getContext().getFilterCondsExpression();
		// A missing filter expression gives an empty iterator, so the loop below just does
		// nothing.
		ListIterator filterItr = ((filterCondExpr != null) ? 
				filterCondExpr.getConditionsList().listIterator() : Collections.EMPTY_LIST.listIterator());
		// This loop only registers join tables. The filter SQL is added once, as a whole
		// expression, after the loop, so its and/or structure stays intact.
		while (filterItr.hasNext()) {
			// get SQL string for current condition
			ConditionEntity currFilterEntity = (ConditionEntity) filterItr.next();
			DictionaryItem whereItem = pwDict.getItem(currFilterEntity.getName());

			// is it part of wherepredicates ?
			if (whereItem.isInWhereClause()) {
				// check for field related tables
				if (whereItem.isExprValue()) {
					// we have a virtual field. here the <LPD> content is the
					// field list separated by comma
					StringTokenizer fieldTokens = new StringTokenizer(whereItem.getExprGroupBy(), ",");
					while (fieldTokens.hasMoreTokens()) {
						String whereField = fieldTokens.nextToken();
						DictionaryItem whereFieldItem = pwDict.getItem(whereField);
						if (whereFieldItem.isNormTable()) {
							innerJoinTablesSet.add(whereFieldItem.getNormTableName());
							innerJoinPhraseSet.add(new StringBuffer()
									.append("!")
									.append(whereFieldItem.getNormTableIdLeftLogicalName())
									.append("!")
									.append(" = ")
									.append(whereFieldItem.getNormTableName())
									.append(".")
									.append(whereFieldItem.getNormTableIdRightActualName())
									.toString());

							Iterator ci = whereFieldItem.getEntityNormTableInnerJoinCondList().iterator();
							while (ci.hasNext()) {
								innerJoinPhraseSet.add(ci.next());
							}
						}
					}
				} else if (whereItem.isNormTable()) {
					// we don't care if field is used in measurable expressions
					// or not. if it is, i assume that its tables are already
					// registered
					innerJoinTablesSet.add(whereItem.getNormTableName());
					innerJoinPhraseSet.add(new StringBuffer()
							.append("!")
							.append(whereItem.getNormTableIdLeftLogicalName())
							.append("!")
							.append(" = ")
							.append(whereItem.getNormTableName())
							.append(".")
							.append(whereItem.getNormTableIdRightActualName())
							.toString());
					Iterator ci = whereItem.getEntityNormTableInnerJoinCondList().iterator();
					while (ci.hasNext()) {
						innerJoinPhraseSet.add(ci.next());
					}
				}
			}
		}

		if (filterCondExpr != null) {
			log.fine("filterCondExpr="+filterCondExpr.toString());
			whereClause = whereClause + " and ";
			whereClause = whereClause + filterCondExpr.getSqlString(true, ColumnInterface.WHERE_CLAUSE_CHECK, pwDict, dbmsType);
		}

		/*
		 * Exclude filter
		 */
		String[] excludeColNameFilter = requestParser.getContext().getExcludeColNameFilter();
		String excludeFilterPredicate = "";
		if (null != excludeColNameFilter &&
			excludeColNameFilter.length > 0)
		{
			String excludeColValueFilter[] = requestParser.getContext().getExcludeColValueFilter();
			// The value array is read by the same index as the name array, so it must be at least
			// as long.
			for (int i = 0; i < excludeColNameFilter.length; i++) {
				// escape quotes inside the SQL literal
				String excludeValue = excludeColValueFilter[i];
				if (excludeValue != null) {
					excludeValue = excludeValue.replace("'", "''");
				}
				// Each name/value pair adds " and ( !col! <> 'v' )". Quotes are doubled first, so
				// O'Brien becomes 'O''Brien'.
				excludeFilterPredicate = excludeFilterPredicate + " and ( " + "!" +
					excludeColNameFilter[i] + "!" + " <> '" +
					excludeValue + "' )";
			}
		}

		// set query variables
		reqProcessor.setQueryVariable(hourGroupClauseVar, hourGroupClause.toString());
		reqProcessor.setQueryVariable(instanceIdWhereClauseVar, instanceIdWhereClause.toString());
		reqProcessor.setQueryVariable(instanceIdClauseVar, instanceIdClause.toString());
		reqProcessor.setQueryVariable(appTierIdVar, requestParser.getContext().getAppTierId());
		// Where predicates are appended, so predicates set by earlier builders are kept. The other
		// variables are overwritten.
		reqProcessor.appendToQueryVariable(wherePredicatesVar, whereClause);
		reqProcessor.setQueryVariable(excludeFilterVar, excludeFilterPredicate);

		log.fine(new StringBuffer().append("instanceIdClause=").append(
				instanceIdClause).append(",").append(" instanceIdWhereClause=").append(
				instanceIdWhereClause).append(",").append(" whereClause=").append(
				whereClause).append(",").append(" innerJoinTablesSet=").append(
				innerJoinTablesSet).append(",").append(" innerJoinPhraseSet=").append(
				innerJoinPhraseSet).toString());
	}

	/**
	 * Nothing to do here; every variable is set in buildParameters.
	 */
	public void completeParametersSetting(QueryRequestProcessor reqProcessor) {
	}

	// identifiers placed into SQL fragments must be numeric
	private static String numericValue(String value) {
		if (value == null) {
			return value;
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}
}
