/*
 * Monthly rule on a fixed day number, shortened to the month's last day when the month is shorter.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRuleReoccurringMonthlyByMonthDay extends DTRuleReoccurringMonthly {

protected int monthDay;
	public DTRuleReoccurringMonthlyByMonthDay(Element in) throws PssInternalException
	{
		super(in);
		monthDay=DTUtils.getSubElementInteger(in,"monthly-month-day");
	}

	@Override
	protected String getRuleType() {
		return "M";
	}

	@Override
	protected String getAddQueryName() {
		return "AddRuleReoccuringMontlyByMonthDay";
	}

	@Override
	protected void updateQueryParms(Parameters parms) throws PssInternalException {
		super.updateQueryParms(parms);
		parms.setParameter(DTUtils.toDBName("monthly-month-day"),monthDay);
	}

	public Element toXML()
	{
		Element main=super.toXML();
		main.addContent(new Element("monthly-month-day").setText(new Integer(monthDay).toString()));
		return main;
	}

	@Override
	protected DTTime moveToRequiredMonthDay(DTTime time) {
		DTTime next=time.duplicate();
		int currentMonthDay=next.getMonthDay();
		// Past the day already, so move to the next month. Example with monthDay 10: January 20
		// becomes February 1 plus 9 days, February 10; January 5 plus 5 days gives January 10.
		if (currentMonthDay>monthDay) {
			next.moveToNextMonthStart();
			next=appendDaysWithinMonth(next,monthDay-1);
		}
		else {
			next=appendDaysWithinMonth(next,monthDay-currentMonthDay);
		}
		return next;
	}

	private DTTime appendDaysWithinMonth(DTTime time, int days) {
		for (int i=0;i<days;i++) {
			DTTime probe=time.duplicate();
			probe.appendDays(1);
			// A smaller month day after adding one day means the month wrapped, so the walk stops
			// at the month's last day: monthDay 31 from April 1 ends on April 30.
			if (probe.getMonthDay()<time.getMonthDay()) {
				break;
			}
			time=probe;
		}
		return time;
	}



}
