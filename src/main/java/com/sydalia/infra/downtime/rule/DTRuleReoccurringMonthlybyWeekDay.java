/*
 * Monthly rule on the nth given weekday of the month, or the last one when the week number is 5.
 * Each handler finds that day in the month of the given time and, if it lies before that time,
 * retries in the following month.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.infra.downtime.DTWeekDay;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRuleReoccurringMonthlybyWeekDay extends
		DTRuleReoccurringMonthly {

	protected int weekNumber;
	protected DTWeekDay weekDay;

	public DTRuleReoccurringMonthlybyWeekDay(Element in) throws PssInternalException
	{
		super(in);
		weekNumber=DTUtils.getSubElementInteger(in,"monthly-week-number");
		weekDay=DTUtils.getSubElementDTWeekDay(in,"monthly-start-weekday");
	}

	@Override
	protected String getRuleType() {
		return "M";
	}

	@Override
	protected String getAddQueryName() {
		return "AddRuleReoccuringMontlyByWeekDay";
	}

	@Override
	protected void updateQueryParms(Parameters parms) throws PssInternalException {
		super.updateQueryParms(parms);
		parms.setParameter(DTUtils.toDBName("monthly-week-number"),weekNumber);
		parms.setParameter(DTUtils.toDBName("monthly-start-weekday"),weekDay.toDBString());
	}

	public Element toXML()
	{
		Element main=super.toXML();
		main.addContent(new Element("monthly-week-number").setText(new Integer(weekNumber).toString()));
		main.addContent(new Element("monthly-start-weekday").setText(weekDay.toString()));
		return main;
	}

	private void lastWeekHandle(DTTime next)
	{
		DTTime original=next.duplicate();
		next.moveToNextMonthStart();
		// Going to the next month's start and back one day gives this month's last day, from which
		// the walk steps back to the required weekday.
		next.appendDays(-1);
		while (next.getWeekDay()!=weekDay.getDay()) {
			next.appendDays(-1);
		}
		if (next.before(original)) {
			next.moveToNextMonthStart();
			lastWeekHandle(next);
		}
	}

	private void normalWeekHandle(DTTime next)
	{
		DTTime original=next.duplicate();
		// Moves back to the last day of the previous month, so the forward walk counts matches
		// from day 1. Example: week 2 on Tuesday in a month starting on a Monday stops on the 9th.
		next.appendDays(-next.getMonthDay());
		int passedDays=0;
		while (passedDays<weekNumber) {
			next.appendDays(1);
			if (next.getWeekDay()==weekDay.getDay()) {
				passedDays++;
			}
		}
		if (next.before(original)) {
			next.moveToNextMonthStart();
			normalWeekHandle(next);
		}
	}

	@Override
	protected DTTime moveToRequiredMonthDay(DTTime time) {
		DTTime next=time.duplicate();
		// week number 5 stands for the last such weekday of the month
		if (weekNumber!=5) {
			normalWeekHandle(next);
		}
		else {
			lastWeekHandle(next);
		}
		return next;
	}



}
