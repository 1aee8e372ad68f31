/*
 * Base for repeating rules: each occurrence starts at the start hour on a day the subclass chooses
 * and lasts endHour minus startHour, optionally stopping at an end-time. buildCalendar clamps the
 * window to the rule's own start and end. reoccuringLoop then walks getFirstTime and getNextTime,
 * queueing one DTPeriod per occurrence into a DtDbActions invoked once at the end. updateCalendar
 * resumes after the last calendar entry, or rebuilds everything when the calendar is empty.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.downtime.DTHour;
import com.sydalia.infra.downtime.DTPeriod;
import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.infra.downtime.DtDbActions;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class DTRuleReoccurring extends DTRule {

	protected DTHour m_startHour;
	protected DTHour m_endHour;
	/**
	 * True only when a non-empty end-time element was given; m_endTime stays null otherwise.
	 */
	protected boolean  m_hasEndTime;
	protected DTTime m_endTime;

	public DTRuleReoccurring(Element in) throws PssInternalException
	{
		super(in);
		m_startHour=DTUtils.getSubElementDTHour(in,"reoccuring-start-hour");
		m_endHour=DTUtils.getSubElementDTHour(in,"reoccuring-end-hour");
		m_hasEndTime=false;
		String endTimeStr=in.getChildText("end-time");
		if ((endTimeStr!=null) && (endTimeStr.length()>0)) {
			m_hasEndTime=true;
			m_endTime=DTUtils.getSubElementDTTime(in,"end-time");
		}
	}


	public Element toXML()
	{
		Element main=super.toXML();
	    main.addContent(new Element("reoccuring-start-hour").setText(m_startHour.toString(true)));
	    main.addContent(new Element("reoccuring-end-hour").setText(m_endHour.toString(true)));
	    if (m_hasEndTime) {
	    	main.addContent(new Element("end-time").setText(m_endTime.toDBTime(false)));
	    }
	    return main;
	}

	protected void updateQueryParms(Parameters parms) throws PssInternalException {
		parms.setParameter(DTUtils.toDBName("reoccuring-start-hour"),m_startHour.toString(false));
		parms.setParameter(DTUtils.toDBName("reoccuring-end-hour"),m_endHour.toString(false));
		if (m_hasEndTime) {
			parms.setParameter(DTUtils.toDBName("end-time"),m_endTime.toDBTime(true));
		}
		else {
			// Without an end time, the column gets the literal string NULL.
			parms.setParameter(DTUtils.toDBName("end-time"),"NULL");
		}
	}


	private DTTime getCalcEndTime(DTTime untilTime)
	{
		DTTime calcEnd=untilTime.duplicate();
		if ((m_hasEndTime) && (calcEnd.after(m_endTime))) {
				calcEnd=m_endTime.duplicate();
		}
		// The extra day keeps occurrences on the last day. With until at day 10 00:00 and a 02:00
		// start hour, calcEnd becomes day 11 00:00, so the day 10 02:00 occurrence still passes
		// the strict before check in reoccuringLoop.
		calcEnd.appendDays(1);
		return calcEnd;
	}

	public final void buildCalendar(DTTime fromTime, DTTime untilTime) throws PssInternalException {
		DTTime calcStart=fromTime.duplicate();
		if (calcStart.before(m_startTime)) {
			calcStart=m_startTime.duplicate();
		}
		// The start hour is added to the clamped start date, so the first candidate time carries
		// that hour.
		calcStart.append(m_startHour);
		DTTime calcEnd=getCalcEndTime(untilTime);
		reoccuringLoop(true,calcStart,calcEnd);
	}


	public void reoccuringLoop(boolean fresh,DTTime fromTime, DTTime untilTime) throws PssInternalException
	{
		DtDbActions db=new DtDbActions();
		DTTime currentTime;
		if (fresh) {
			fromTime.updateByHistoryDays();
			currentTime=getFirstTime(fromTime);
		}
		else {
			// When continuing from a time already in the calendar, the first new occurrence is the
			// one after it, so the last stored period is not added again.
			currentTime=getNextTime(fromTime);
		}
		while (currentTime.before(untilTime)) {
			DTPeriod period=new DTPeriod(this,
					currentTime,
					getPeriodEnd(currentTime));
			period.addToDB(db);
			currentTime=getNextTime(currentTime);
		}
		// Periods are only queued inside the loop; nothing is written until invoke runs.
		db.invoke();
	}

	public DTTime getPeriodEnd(DTTime periodStartTime) throws PssInternalException
	{
		DTTime endPeriod=periodStartTime.duplicate();
		// Example: start hour 22:00 and end hour 23:30 give a 1:30 period.
		DTTime diff=m_endHour.substract(m_startHour);
		endPeriod.append(diff);
		return endPeriod;
	}

	private DTTime getLastTimeFromCalendar() throws PssInternalException
	{
		Parameters parms=new Parameters();
		parms.setParameter(DTUtils.toDBName("rule-id"),m_ruleId);
	    Element result=DTUtils.runQuery("GetLastTimeByRuleId", parms);
	    String time=DTUtils.getRowColumn(result, "LAST_TIME");
	    if (DTUtils.isDBNull(time))
	    	return null;
	    return new DTTime(time);
	}


	public void updateCalendar(DTTime toTime) throws PssInternalException {
		DTTime lastTime=getLastTimeFromCalendar();
		// The rule has no calendar rows yet, so build from the rule start instead of resuming.
		if (lastTime==null) {
			buildAllCalendar(toTime);
			return;
		}
		DTTime calcEnd=getCalcEndTime(getBuildMaxTime(toTime));
		reoccuringLoop(false,lastTime,calcEnd);
	}

	abstract protected DTTime getFirstTime(DTTime fromTime) throws PssInternalException;
	abstract protected DTTime getNextTime(DTTime fromTime) throws PssInternalException;


	@Override
	public void updateOffest(DTTime offset) throws PssInternalException
	{
		m_startTime.append(offset);
		if (m_hasEndTime) {
			m_endTime.append(offset);
		}
		m_startHour.append(offset);
		m_endHour.append(offset);
	}

}
