/*
 * Builds the baseline-side SQL query, reading every field from the _BL dictionary and shaping
 * selects, grouping and conditions by the summary level letter and by whether the query runs over
 * time. Over time, a time_stamp field becomes hour group and day columns (T, H, G), day alone (D)
 * or the time stamp (M), each aliased with _BL so the joining analyzer can match them. Non
 * over-time queries filter by hour group, day and a sequence-numbered time range, and every level
 * except M joins a tmp table whose ISBT_COUNT getMultiPattern uses.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.jfrd.Jdictionary.Jdictionary;
import com.sydalia.insight.jfrd.Jdictionary.QueryField;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Predicate;
import com.sydalia.insight.jfrd.request.TimeRange;

public class BaselineBlQueryAnalyzer extends QueryAnalyzer {

	public BaselineBlQueryAnalyzer(InsightRequest newInsightRequest,
			int newSequenceNumber) throws InsightException {
		super (newInsightRequest, newSequenceNumber);
	}

	protected void addSelectField(String fieldName) throws InsightException {
		QueryField queryField = getDictionaryField(fieldName, currSource);
		if (currQuery.getIsOverTime() && fieldName.equals("time_stamp")) {
			sqlQuery.addToFrom(queryField.getDictionaryField().table);
			// Levels T, H and G also pass the next check, so they select both hour_group_id_BL and
			// day_BL. A level outside T, H, G, D and M, such as W, adds only the table.
			if ("THG".indexOf(currSummaryLevel) >= 0) {
				queryField = getDictionaryField("hour_group_id", currSource);
				sqlQuery.addToSelect(queryField.getDictionaryField().value, "hour_group_id_BL");
			}
			if ("THGD".indexOf(currSummaryLevel) >= 0) {
				queryField = getDictionaryField("day", currSource);
				sqlQuery.addToSelect(queryField.getDictionaryField().value, "day_BL");
			}
			if (currSummaryLevel.equals("M")) {
				queryField = getDictionaryField("time_stamp", currSource);
				sqlQuery.addToSelect(queryField.getDictionaryField().value, "time_stamp_BL");
			}
		} else {
			sqlQuery.addQueryFieldToSelect(queryField);
			// Rows whose value equals '_I3OTHER_' are dropped only when the field is flagged
			// isI3OtherFiltered and the request header turns that filtering on.
			if (queryField.getDictionaryField().isI3OtherFiltered && insightRequest.getHeader().getIsI3OtherFiltering()) {
				sqlQuery.addToWhere(queryField.getWhatToRetrive() + " <> '_I3OTHER_'");
			}
		}
	}
	protected void setFromTables () throws InsightException {
		if (!currQuery.getIsOverTime()) {
			QueryField queryField = getDictionaryField("time_range", currSource);
			sqlQuery.addToFrom(queryField.getDictionaryField().table);
			// The M level skips the tmp table, in line with getMultiPattern, which uses 1 rather
			// than tmp.ISBT_COUNT for M.
			if (!currSummaryLevel.equals("M")) {
				sqlQuery.addToFrom("PS_ISBT_BLTEMP_TABLE tmp");
			}
		}
	}
	/** Over time, groups by the baseline hour group, day or time stamp
	 * matching the summary level; otherwise by the field itself.
	 * @param fieldName - field to group by
	 * @throws InsightException - if the dictionary lookup fails
	 */
	protected void addGroupByField(String fieldName) throws InsightException {
		QueryField queryField = getDictionaryField(fieldName, currSource);
		if (currQuery.getIsOverTime()) {
			if ("THG".indexOf(currSummaryLevel) >= 0) {
				queryField = getDictionaryField("hour_group_id", currSource);
				sqlQuery.addToGroupBy(queryField.getDictionaryField().value);
			}
			// T, H and G also pass here, so those levels group by both hour group and day,
			// mirroring addSelectField.
			if ("THGD".indexOf(currSummaryLevel) >= 0) {
				queryField = getDictionaryField("day", currSource);
				sqlQuery.addToGroupBy(queryField.getDictionaryField().value);
			}
			if (currSummaryLevel.equals("M")) {
				queryField = getDictionaryField("time_stamp", currSource);
				sqlQuery.addToGroupBy(queryField.getDictionaryField().value);
			}
		}
		else sqlQuery.addQueryFieldToGroupBy(queryField);
	}

	protected void addOrderByField(String sortAlias, String sortMod, boolean relative) throws InsightException {
		QueryField queryField = getOrderField(sortAlias);
		if (toAddOrderFieldToSelect(sortAlias, queryField)) {
			sortAlias = sortAlias + "_SORT";
			addOrderByFieldToSelect(sortAlias, sortMod, relative, queryField);
		}
	}
	/**
	 * Only relative sorts add anything. The baseline expression is aliased with _BL after the
	 * alias, for example cpu_SORT_BL, which the SQL analyzer's relative sort reads as its baseline
	 * column. No order-by is added on this side.
	 */
	protected void addOrderByFieldToSelect(String sortAlias, String sortMod, boolean relative, QueryField queryField)
		throws InsightException {
		if (relative) {
			sqlQuery.addToSelect(queryField.getWhatToRetrive(), sortAlias + "_BL");
		}
	}
	/** Adds the baseline hour group, day and time range conditions for
	 * non over-time queries, and the dummy condition when no conditions exist.
	 * @throws InsightException - if the dictionary lookup fails
	 */
	protected void addWhereCond() throws InsightException {
		super.addWhereCond();
		if (!currQuery.getIsOverTime()) {
			QueryField queryField = null;
			if ("THG".indexOf(currSummaryLevel) >= 0) {
				queryField = getDictionaryField("hour_group_id", currSource);
				sqlQuery.addToWhere(queryField.getDictionaryField().whereCond);
			}
			if ("THGD".indexOf(currSummaryLevel) >= 0) {
				queryField = getDictionaryField("day", currSource);
				sqlQuery.addToWhere(queryField.getDictionaryField().whereCond);
			}
			// The time range condition also covers D and W. Its ~sequense~ placeholder becomes the
			// sequence number, so for sequence 3 the text 3 replaces it.
			if ("THGDW".indexOf(currSummaryLevel) >= 0) {
				queryField = getDictionaryField("time_range", currSource);
				sqlQuery.addToWhere(StringUtils.replaceString (queryField.getDictionaryField().whereCond,
						"~sequense~", Integer.toString (sequenceNumber)));
			}
		}
		// When neither the header nor the query has conditions for this source, over-time and
		// overview queries still get the dummy field's having condition as a where condition.
		if ((currQuery.getIsOverTime() || currQuery.isOverview()) &&
				!insightRequest.getHeader().anyConditionsExist(currSource) && !currQuery.getQuery().anyConditionsExist(currSource))
		{
			QueryField queryField = getDictionaryField("dummy", currSource);
			sqlQuery.addToWhere(queryField.getDictionaryField().havingCond);
		}
	}
	protected void addWherePredicate (Predicate predicate) throws InsightException {
		QueryField queryField = getDictionaryField(predicate.getColumn(), currSource);
		if (toFormatPredicate (predicate)) {
			// A bind variable is used only when the dictionary marks the field isBindVar and the
			// predicate is value based. Only the first value is bound, typed integer when the
			// field is numeric and string otherwise.
			if (queryField.getDictionaryField().isBindVar && predicate.isValueBased()) {
				String fieldType = (queryField.getDictionaryField().isNumeric) ?
						"integer" : "string";
				sqlQuery.addToBindVars (predicate.getValue()[0], fieldType);
				sqlQuery.addToWhere(predicate.getFormatedPredicate(currSource + "_BL", true, insightRequest.doWeUseCorolation(), false));
			} else {
				sqlQuery.addToWhere(predicate.getFormatedPredicate(currSource + "_BL", false, insightRequest.doWeUseCorolation(), false));
			}
		}
		// The table, where condition, snapshot column and patterns are added whether or not the
		// predicate itself was formatted.
		sqlQuery.addToFrom(queryField.getDictionaryField().table);
		sqlQuery.addToWhere(queryField.getDictionaryField().whereCond);
		sqlQuery.addQueryFieldToSnapshotList(predicate.getColumn() + "_BL");
		setPredicatePatterns (predicate);
	}

	protected boolean toAddHavingPredicates () {
		return false;
	}

	/** Adds the time range field for the minute summary level only.
	 * @throws InsightException - if an error occures
	 */
	protected void setTimeRangeCond() throws InsightException {
		if (currSummaryLevel.equals("M")) {
			TimeRange tr = insightRequest.getTimeRangeValue(currQuery.getIsOverTime(), currQuery.getQueryName());
			addTimeRangeField (sqlQuery, "time_range", tr);
		}
	}
	protected void setContext() throws InsightException {
		new BaselineBlContextAnalyzer(insightRequest, sequenceNumber, currQuery, currSource).setContext(sqlQuery);
	}
	/**
	 * Both the field name and the source get _BL before getDictSource maps the source, and the
	 * correlation flag is always false.
	 */
	protected QueryField getDictionaryField(String fieldName, String currSource) throws InsightException {
		return Jdictionary.getInstance().getPatern(fieldName + "_BL",
				currQuery.getDictSource (currSource + "_BL"), false);
	}
	/**
	 * Unlike getDictionaryField, this passes the _BL source directly, without getDictSource
	 * mapping.
	 */
	protected boolean dictionaryFieldExists(String fieldName, String currSource) throws InsightException {
		return (Jdictionary.getInstance().fieldsDataExists(fieldName + "_BL",
				currSource + "_BL"));
	}
	/** Returns the multiplier expression for baseline counters.
	 * @param curQuery - the data query
	 * @return the multiplier: a constant for over-time and minute levels, otherwise the tmp table count
	 */
	public static String getMultiPattern(DataQuery curQuery) {
		String multi = "tmp.ISBT_COUNT";
		if (curQuery.getIsOverTime()) {
			// Over time, H gives 4, G gives 16 and any other level gives 1. When not over time, M
			// gives 1 and every other level, such as H, gives tmp.ISBT_COUNT.
			if (curQuery.getSummaryLevel().equals("H"))
				multi = "4";
			else if (curQuery.getSummaryLevel().equals("G"))
				multi = "16";
			else multi = "1";
		} else {
			if (curQuery.getSummaryLevel().equals("M")) multi = "1";
		}
		return multi;
	}
}
