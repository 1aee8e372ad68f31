/*
 * Builds the outer query that sets actual values beside baseline ones. Each field is selected
 * under its own name, and non-identifier fields also get their _BL value shown as text, with 'N/A'
 * when null, plus a percentage for baseline-relative queries. Join conditions between the BL and
 * AC sides use (+) outer joins; each goes into the where clause and is also collected in
 * inlineViewJoinCondition for getInlineViewJoinCondition. The toAdd hooks answer constants: true
 * for hints, and false for grouping, where predicates, having predicates, hour group, context,
 * out-of-total and sum-of-average.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.globalParams.GlobalParams;
import com.sydalia.insight.jfrd.Jdictionary.QueryField;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Source;
import com.sydalia.shared.util.string.EnhancedString;

public class BaselineSqlQueryAnalyzer extends QueryAnalyzer {
	/**
	 * Starts empty, and each join condition added below is appended with AND through
	 * addToJoinCondition.
	 */
	private String inlineViewJoinCondition = "";

	public BaselineSqlQueryAnalyzer (InsightRequest newInsightRequest,
			int newSequenceNumber) throws InsightException {
		super (newInsightRequest, newSequenceNumber);
	}

	protected boolean toAddHints () throws InsightException {
		return true;
	}
	protected void addHints () throws InsightException {
		// Boolean.valueOf gives true only for the text true, in any case, so an unset parameter
		// leaves both hints off. The postfix hint goes only on the query for the last source in
		// sources.
		if ((Boolean.valueOf(GlobalParams.getInstance().getParam("use-baseline-hint"))).booleanValue()) {
			String prefixHint = "{pss dbms_specific(oracle,8,/*+ USE_HASH(summary)*/)}";
			sqlQuery.setPrefixHint(prefixHint);
			if (currSource.equals (((Source)sources.get (sources.size() - 1)).getObject())) {
				String postfixHint = "{pss dbms_specific(mssql,8,OPTION (FORCE ORDER))}";
				sqlQuery.setPostfixHint(postfixHint);
			}
		}
	}
	protected void addSelectField (String fieldName) throws InsightException {
		if (currQuery.getIsOverTime() && fieldName.equalsIgnoreCase("time_stamp") ) {
			// Over time, the time_stamp column is read from time_stamp_BL at level M and
			// double-quoted at level W, and it is always aliased time_stamp.
			if (currSummaryLevel.equals("M")) {
				sqlQuery.addToSelect ("time_stamp_BL", fieldName);
			} else if (currSummaryLevel.equals("W")) {
				sqlQuery.addToSelect ("\"" + fieldName + "\"", fieldName);
			}
			else {
				sqlQuery.addToSelect (fieldName, fieldName);
			}
		} else {
			sqlQuery.addToSelect (fieldName, fieldName);
		}

		QueryField queryField = getDictionaryField (fieldName, currSource);
		sqlQuery.addToSpecialParams (queryField);

		if (queryField.getDictionaryField().isIdentifier) {
			if (!currQuery.getIsOverTime()) {
				// outer join of the baseline identifier to the actual one
				String joinCondition = fieldName + "_BL" + " (+)= " + fieldName;
				inlineViewJoinCondition = addToJoinCondition (inlineViewJoinCondition, joinCondition);
				sqlQuery.addToWhere (joinCondition);
			}
		} else {
			String pressedBlColumName = "{pss nvl({pss to_char(" +
				EnhancedString.upper (fieldName) + "_BL" + ")},'N/A')}";
			sqlQuery.addToSelect (pressedBlColumName, fieldName + "_BL");
			if (currQuery.isBlRelative()) {
				sqlQuery.addToSelect (getRelativeCounter (fieldName), fieldName +
						"_BL" + "_RL");
			}
		}

	}

	protected void addOrderByField(String sortAlias, String sortMod, boolean relative) throws InsightException {
		QueryField queryField = getOrderField(sortAlias);
		if (toAddOrderFieldToSelect(sortAlias, queryField)) {
			sortAlias = sortAlias + "_SORT";
		}
		// For a relative sort on cpu that had to be selected, the alias becomes cpu_SORT, the
		// ratio is selected as cpu_SORT_BL_SORT, and the rows are ordered by that alias.
		if (relative) {
			sqlQuery.addToSelect (getRelativeSort (sortAlias), sortAlias + "_BL" + "_SORT");
			sqlQuery.addToOrderBy(sortAlias + "_BL" + "_SORT", sortMod);
		} else {
			sqlQuery.addToOrderBy(sortAlias, sortMod);
		}
	}

	protected boolean toAddGroupBy() {
		return false;
	}
	protected boolean toAddWherePredicates() {
		return false;
	}
	protected void addWhereCond() throws InsightException {
		if (currQuery.getIsOverTime()) {
			// Only D and the T, H and G levels add join conditions here; other levels and non
			// over-time queries add none. super.addWhereCond is not called.
			if (currSummaryLevel.equals("D")) {
				sqlQuery.addToWhere("BL.day_BL (+)= {pss dayofweek(AC.time_stamp)}");
				inlineViewJoinCondition = addToJoinCondition (inlineViewJoinCondition,
						"BL.day_BL (+)= {pss dayofweek(AC.time_stamp)}");
			} else if ("THG".indexOf(currSummaryLevel) >= 0) {
				sqlQuery.addToWhere(PsiConstants.OVER_TIME_DAY_CONDITION_FOR_BL);
				inlineViewJoinCondition = addToJoinCondition (inlineViewJoinCondition, PsiConstants.OVER_TIME_DAY_CONDITION_FOR_BL);
				sqlQuery.addToWhere("BL.hour_group_id_BL (+)= AC.hour_group_id");
				inlineViewJoinCondition = addToJoinCondition (inlineViewJoinCondition,
						"BL.hour_group_id_BL (+)= AC.hour_group_id");
			}
		}
	}
	protected boolean toAddHavingPredicates() {
		return false;
	}
	protected boolean toAddHourGroup() {
		return false;
	}
	protected void setTimeRangeCond() throws InsightException {
		if (currQuery.getIsOverTime() && currSummaryLevel.equals("M")) {
			QueryField queryField = getDictionaryField("time_stamp_BL", currSource + "_BL");
			sqlQuery.addToWhere(queryField.getDictionaryField().whereCond);
			inlineViewJoinCondition = addToJoinCondition (inlineViewJoinCondition, queryField.getDictionaryField().whereCond);
		}
	}
	protected boolean toAddContext()  {
		return false;
	}
	protected boolean toAddOutOfTotal () throws InsightException {
		return false;
	}
	protected boolean toAddSumOfAverage () throws InsightException {
		return false;
	}
	// Percentage of the counter relative to its baseline, shown as '>1000%' above ten times the baseline
	private String getRelativeCounter(String acCounter) {
		// With counter 50 and baseline 20, the ratio 2.5 gives 250. With counter 300, the ratio 15
		// is capped to 10, whose first two characters '10' yield '>1000%'. A null or zero baseline
		// is divided as 0.001, and 'N/A' on either side gives 'N/A'.
		String divided = acCounter;
		String divider = "{pss decode({pss nvl({pss to_number(" + acCounter +
							"_BL" + ",float)},0.0)},0,0.001," +
							"{pss to_number(" + acCounter + "_BL" +
							",float)})}";
		return "{pss decode({pss nvl({pss to_char(" + acCounter+"_BL" + ")},'N/A')}," +
				"'N/A','N/A',{pss decode({pss to_char(" + acCounter + ")},'N/A','N/A'," +
				"{pss decode({pss substring({pss to_char({pss least({pss round(" +
				divided + "/" + divider + ",3)},10)})},1,2)},'10','>1000%'," +
				"{pss to_char({pss round((" + divided + "/" + divider + ")*100,2)})})})})}";
	}

	private String getRelativeSort(String acCounter) {
		// An 'N/A' baseline sorts as -1 and an 'N/A' counter as -2, while counter 50 against
		// baseline 20 sorts as 2.5.
		String divided = acCounter;
		String divider = "{pss decode({pss nvl({pss to_number(" + acCounter + "_BL" + ",float)},0.0)}," +
							"0,0.001,{pss to_number(" + acCounter + "_BL" + ",float)})}";
		return "{pss to_number({pss decode({pss nvl({pss to_char(" + acCounter + "_BL" +
				")},'N/A')},'N/A','-1',{pss decode({pss to_char(" + acCounter +
				")},'N/A','-2',{pss to_char({pss round(" + divided + "/" + divider +
				",3)})})})},float)}";
	}

	public String getInlineViewJoinCondition () {
		return inlineViewJoinCondition;
	}

	/**
	 * For example, an empty list plus A gives A, and A plus B gives A AND B.
	 */
	private String addToJoinCondition (String existJoinConditionStr, String newJoinConditionStr) {
		if (existJoinConditionStr == null || existJoinConditionStr.equals ("")) {
			return newJoinConditionStr;
		} else {
			return existJoinConditionStr + " AND " + newJoinConditionStr;
		}
	}
}
