/*
 * Rule that holds only a rule id, since it passes onlyId to the base constructor. Calendar
 * building, updating and query parameters do nothing, the rule type and add query are null, and
 * shifting by an offset raises an error. Deletion still works, as verifyPermisssions finds the
 * instance from the stored rule.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRuleGeneral extends DTRule {

	public DTRuleGeneral(Element in) throws PssInternalException
	{
		super(in,true);
	}

	public void buildCalendar(DTTime fromTime, DTTime untilTime) {}

	@Override
	protected String getRuleType() {
		return null;
	}

	@Override
	protected String getAddQueryName() {
		return null;
	}

	@Override
	protected void updateQueryParms(Parameters parms) {}

	public void updateCalendar(DTTime toTime) throws PssInternalException {}

	@Override
	public void updateOffest(DTTime offset) throws PssInternalException
	{
		throw new InfraException(null, "not supported");
	}

}
