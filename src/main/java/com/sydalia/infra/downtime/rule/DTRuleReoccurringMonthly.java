/*
 * Base for monthly rules: getNextTime jumps to the start of a month skipMonths months ahead, and
 * the subclass's moveToRequiredMonthDay then picks the day within that month. getFirstTime applies
 * the same pick to the starting time. Both are final, so subclasses only decide the day.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class DTRuleReoccurringMonthly extends DTRuleReoccurring {

protected int skipMonths;
	public DTRuleReoccurringMonthly(Element in) throws PssInternalException
	{
		super(in);
		skipMonths=DTUtils.getSubElementInteger(in,"monthly-skip-months");
		// At least 1 is required, so each step reaches a later month.
		if (skipMonths<1) {
			throw new InfraException(null, "monthly skip months must be a positive number");
		}
	}

	@Override
	protected void updateQueryParms(Parameters parms) throws PssInternalException {
		super.updateQueryParms(parms);
		parms.setParameter(DTUtils.toDBName("monthly-skip-months"),skipMonths);
	}

	public Element toXML()
	{
		Element main=super.toXML();
		main.addContent(new Element("monthly-skip-months").setText(new Integer(skipMonths).toString()));
		return main;
	}

	abstract protected DTTime moveToRequiredMonthDay(DTTime time);

	@Override
	final protected DTTime getFirstTime(DTTime fromTime) throws PssInternalException {
		DTTime first=fromTime.duplicate();
		return moveToRequiredMonthDay(first);
	}

	@Override
	final protected DTTime getNextTime(DTTime fromTime) throws PssInternalException {
		int currMonth;
		DTTime start=fromTime.duplicate();
		// Example: skipMonths 2 from March 15 passes April 1 and stops at May 1 before the day is
		// chosen.
		for (currMonth=0;currMonth<skipMonths;currMonth++) {
			start.moveToNextMonthStart();
		}
		return moveToRequiredMonthDay(start);
	}



}
