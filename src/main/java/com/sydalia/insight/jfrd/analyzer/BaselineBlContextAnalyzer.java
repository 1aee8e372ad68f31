/*
 * Builds context conditions against the baseline dictionary. Each lookup appends _BL to the field
 * name and to the source, and getDictSource then maps the source. Predicates are formatted with
 * the _BL suffix, either alone for all application tiers or wrapped in a tier scope.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.Jdictionary.Jdictionary;
import com.sydalia.insight.jfrd.Jdictionary.QueryField;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Predicate;
import com.sydalia.insight.jfrd.request.SavvyCondition;

public class BaselineBlContextAnalyzer extends ContextAnalyzer {
	public BaselineBlContextAnalyzer (InsightRequest newInsightRequest,
			int newSequenceNumber, DataQuery newQuery, String newSource) throws InsightException {
		super(newInsightRequest, newSequenceNumber, newQuery, newSource);
	}

	protected QueryField getApptierField (String condSource) throws InsightException {
		return Jdictionary
				.getInstance()
				.getPatern(
						"apptier_id_BL",
						currQuery.getDictSource (condSource + "_BL"),
						insightRequest.doWeUseCorolation());
	}
	/**
	 * Unlike getApptierField, this passes false for the correlation flag.
	 */
	protected QueryField getConditionField (String condSource, SavvyCondition cond) throws InsightException {
		return Jdictionary
				.getInstance()
				.getPatern(
						cond.getPredicate().getColumn() + "_BL",
						currQuery.getDictSource (condSource + "_BL"),
						false);
	}
	protected String addConditionApptierScope (String condSource, SavvyCondition cond) throws InsightException {
		Predicate predicate = cond.getPredicate();
		// The predicate's parent query is set only when it has none, and this happens before it is
		// formatted.
		if (predicate.getParentDataQuery() == null) predicate.setParentDataQuery (currQuery);
		QueryField apptierField = getApptierField (condSource);
		// SQL AND binds tighter than OR, so the result reads (tier = id AND predicate) OR (tier <>
		// id AND dummy). With service id 7, rows of tier 7 must meet the predicate, while rows of
		// other tiers need only meet the dummy field's having condition.
		String scopeCond = "(" + apptierField.getDictionaryField().value + " = " + cond.getServiceId();
		scopeCond = scopeCond + " AND " + predicate.getFormatedPredicate (condSource + "_BL", false, insightRequest.doWeUseCorolation(),
				"_BL", false);
		scopeCond = scopeCond + " OR " + apptierField.getDictionaryField().value + " <> " + cond.getServiceId();
		QueryField dummyField = Jdictionary.getInstance().getPatern("dummy_BL",
				currQuery.getDictSource (condSource + "_BL"),
				false);
		scopeCond = scopeCond + " AND " + dummyField.getDictionaryField().havingCond + ")";
		return scopeCond;
	}
	protected String addConditionAllApptiersScope (String condSource, SavvyCondition cond) throws InsightException {
		Predicate predicate = cond.getPredicate();
		if (predicate.getParentDataQuery() == null) predicate.setParentDataQuery (currQuery);
		return predicate.getFormatedPredicate (condSource + "_BL", false, insightRequest.doWeUseCorolation(),
				"_BL", false);
	}
}
