/*
 * Daily repeating rule: the first occurrence is the clamped start itself, and each next one lies
 * daily-skip-days days later, so a value of 3 gives days 1, 4, 7 and so on.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRuleReoccurringDaily extends DTRuleReoccurring {

	protected int skipDays;

	public DTRuleReoccurringDaily(Element in) throws PssInternalException
	{
		super(in);
		skipDays=DTUtils.getSubElementInteger(in,"daily-skip-days");
		// Values below 1 are refused; 0 would make getNextTime return the same time, and
		// reoccuringLoop would never reach its end.
		if (skipDays<1) {
			throw new InfraException(null, "daily skip days must be a positive number");
		}
	}


	public Element toXML()
	{
		Element main=super.toXML();
		main.addContent(new Element("daily-skip-days").setText(new Integer(skipDays).toString()));
		return main;
	}


	protected String getRuleType() {
		// Matches the D code that getRuleByRuleData maps to this class.
		return "D";
	}


	@Override
	protected String getAddQueryName() {
		return "AddRuleReoccuringDaily";
	}

	protected void updateQueryParms(Parameters parms) throws PssInternalException {
		super.updateQueryParms(parms);
		parms.setParameter(DTUtils.toDBName("daily-skip-days"),skipDays);
	}

	@Override
	protected DTTime getFirstTime(DTTime fromTime) throws PssInternalException {
		return fromTime.duplicate();
	}

	@Override
	protected DTTime getNextTime(DTTime fromTime)
			throws PssInternalException {
		DTTime next=fromTime.duplicate();
		next.appendDays(skipDays);
		return next;
	}
}
