/*
 * Turns an XML rule description into the matching DTRule subclass, chosen by its reoccuring-type
 * child. When created for database rows, getRule first converts each row with
 * DTUtils.convertDBData, so both sources reach getRuleByRuleData in the same element form.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRuleFactory {

	private boolean fromDB;

	public DTRuleFactory(boolean dataFromDB)
	{
		fromDB=dataFromDB;
	}

	public DTRule getRule(Element row) throws PssInternalException
	{
		Element data=row;
		if (fromDB)
		{
			data=DTUtils.convertDBData(row);
		}
		return getRuleByRuleData(data);
	}

	public DTRule getRuleByRuleData(Element data) throws PssInternalException
	{
		String reoccuringType;
		DTRule rule;
		reoccuringType=data.getChildText("reoccuring-type");
		// A DB-null type means a one-off DTRuleNormal. Monthly rules with a monthly-month-day are
		// by month day, otherwise by week day, and any other code raises an error.
		if (DTUtils.isDBNull(reoccuringType))
		{
			rule=new DTRuleNormal(data);
		}
		else if (reoccuringType.equals("D")) {
			rule = new DTRuleReoccurringDaily(data);
		}
		else if (reoccuringType.equals("W")) {
			rule = new DTRuleReoccurringWeekly(data);
		}
		else if (reoccuringType.equals("M")) {
			String monthDay;
			monthDay=data.getChildText("monthly-month-day");
			if (DTUtils.isDBNull(monthDay)) {
				rule = new DTRuleReoccurringMonthlybyWeekDay(data);
			}
			else {
				rule = new DTRuleReoccurringMonthlyByMonthDay(data);
			}
		}
		else {
			throw new InfraException(null, "rule type unknown");
		}
		return rule;
	}
}
