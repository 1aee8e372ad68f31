/*
 * One-off downtime rule covering a single period from its start time to its end-time element. Its
 * calendar is that one DTPeriod, which buildCalendar writes regardless of the requested window, so
 * updateCalendar has nothing to add.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.downtime.DTPeriod;
import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRuleNormal extends DTRule {

	protected DTTime m_endTime;

	public DTRuleNormal(Element in) throws PssInternalException
	{
		super(in);
		m_endTime=DTUtils.getSubElementDTTime(in,"end-time");
	}


	public Element toXML()
	{
		Element main=super.toXML();
		main.addContent(new Element("end-time").setText(m_endTime.toDBTime(false)));
		return main;
	}


	@Override
	protected String getRuleType() {
		return "";
	}


	@Override
	protected String getAddQueryName() {
		return "AddRuleNormal";
	}


	@Override
	protected void updateQueryParms(Parameters parms) throws PssInternalException {
		// end-time is added to the common columns already filled by addToDB.
		parms.setParameter(DTUtils.toDBName("end-time"),m_endTime.toDBTime(false));
	}


	public void buildCalendar(DTTime fromTime, DTTime untilTime) throws PssInternalException {
		DTPeriod period=new DTPeriod(this,m_startTime,m_endTime);
		period.addToDB();
	}


	public void updateCalendar(DTTime toTime)throws PssInternalException {
	}

	@Override
	public void updateOffest(DTTime offset) throws PssInternalException
	{
		// Both ends move by the same offset, so the period length is kept.
		m_startTime.append(offset);
		m_endTime.append(offset);
	}
}
