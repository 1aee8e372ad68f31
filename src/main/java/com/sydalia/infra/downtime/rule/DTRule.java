/*
 * Base for downtime rules. A rule is read from an XML element and written back by toXML. addToDB
 * checks the user's permission, assigns an id from the sequence, sets the common columns and then
 * lets the subclass add its own through updateQueryParms before running the subclass-named insert
 * query. Calendar building runs from epoch time to the later of a requested time and now plus a
 * registry-defined window. That window is cached in a static field shared by every rule.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.db.DbDowntimeRule;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.sync.core.SyncSingleTable;

import org.jdom.Element;

public abstract class DTRule {

	protected int m_ruleId=0;
	protected int m_instanceId=0;
	protected DTTime m_startTime;

	private String m_comment;

	/**
	 * Length in milliseconds of the forward calendar window. getFutureBuildTime loads it once from
	 * the registry and every rule shares it; 0 means not loaded yet.
	 */
	private static long m_futureTimeRegistrySetting=0;

	/**
	 * With onlyId true, only rule-id is read, and the instance id, start time and comment keep
	 * their defaults of 0 and null. rule-id is optional in both modes, leaving 0 for a rule not
	 * yet stored.
	 */
	public DTRule(Element in,boolean onlyId) throws PssInternalException
	{
		if (in.getChild("rule-id")!=null) {
			m_ruleId=DTUtils.getSubElementInteger(in,"rule-id");
		}
		if (onlyId)
			return;
		m_instanceId=DTUtils.getSubElementInteger(in,"instance-id");
		m_startTime=DTUtils.getSubElementDTTime(in,"start-time");
		m_comment=in.getChildText("comment");
		// After a full parse the comment is never null: a missing element becomes a single space.
		if (m_comment==null)
			m_comment=" ";
	}

	public DTRule(Element in) throws PssInternalException
	{
		this(in,false);
	}

	public Element toXML()
	{
		Element main=new Element("rule");
		// A rule without an id (0) is written without a rule-id element, matching the optional
		// read in the constructor.
		if (m_ruleId!=0) {
			main.addContent(new Element("rule-id").setText(new Integer(m_ruleId).toString()));
		}
		main.addContent(new Element("reoccuring-type").setText(getRuleType()));
		main.addContent(new Element("instance-id").setText(new Integer(m_instanceId).toString()));
		main.addContent(new Element("start-time").setText(m_startTime.toDBTime(false)));
		main.addContent(new Element("comment").setText(m_comment));
		return main;
	}

	private void makeRuleId() throws PssInternalException
	{
		// An id read from the input is kept; only rules still at 0 take the next value from the
		// HSQLDB sequence counter.
		if (m_ruleId!=0)
			return;
		try
		{
		    m_ruleId=HsqldbSequence.getCounter();
		} catch (Exception e)
		{
			throw new InfraException(e,"failed getting sequence from DB");
		}
	}

	public void addToDB(int userId) throws PssInternalException
	{
		// Permission is checked before an id is taken, so a refused user consumes no sequence
		// value. The common columns are set before updateQueryParms adds the subclass columns.
		verifyPermisssions(userId);
		makeRuleId();

		Parameters parameters=new Parameters();
		parameters.setParameter(
	            DTUtils.toDBName("rule-id"),m_ruleId);
		parameters.setParameter(
			DTUtils.toDBName("instance-id"),m_instanceId);
		parameters.setParameter(
				DTUtils.toDBName("start-time"),m_startTime.toDBTime(false));
		parameters.setParameter(
				DTUtils.toDBName("comment"),m_comment);

		updateQueryParms(parameters);
		DTUtils.runQuery(getAddQueryName(), parameters);
	}

	public void deleteFromDB(int userId) throws PssInternalException
	{
		verifyPermisssions(userId);
		// Called for its check: it throws when the rule has no id, so neither delete query runs
		// with rule-id 0. Calendar rows of the rule are removed before the rule row itself.
		getId();
		Parameters parms=new Parameters();
		parms.setParameter(
		            DTUtils.toDBName("rule-id"),m_ruleId);
		DTUtils.runQuery("DeleteRuleCalendarById",parms);
		DTUtils.runQuery("RealDeleteRuleById",parms);
	}

	private void verifyPermisssions(int userId) throws PssInternalException
	{
		// An instance id of 0, as an id-only rule leaves it, is resolved from the stored rule and
		// cached in m_instanceId. A rule missing from the database raises error 11147.
		if (m_instanceId==0)
		{
			DbDowntimeRule dbDowntimeRule=DbDowntimeRule.loadById(m_ruleId, false);
			if (dbDowntimeRule==null)
			{
				InfraException e= new InfraException(null,"rule not found");
				e.setErrorNumber(11147);
				throw e;
			}
			m_instanceId=dbDowntimeRule.getInstance().getId();
		}
		DbInstance dbInstance=DbInstance.loadById(m_instanceId,true);
		UserPermissionsManager user=new UserPermissionsManager(userId);
		    // Requires ADMINISTRATE_EXECUTE on the instance the rule belongs to.
		    user.verifyPermission(ResourceTypeInstance.getInstance(), dbInstance.getId(), new Permission[]{UserPermissionsManager.ADMINISTRATE_EXECUTE});
	}

	public int getId() throws PssInternalException
	{
		if (m_ruleId==0)
			throw new InfraException(null, "internal error - rule has no id");
		return m_ruleId;
	}

	public int getInstanceId() throws PssInternalException
	{
		return m_instanceId;
	}

	private void getFutureBuildTime() throws PssInternalException
	{
		if (m_futureTimeRegistrySetting!=0)
			return;
		long months;
		String monthsAmount;
		try
		{
			monthsAmount=QuickRegistry.getValue("/registry/products/infrastructure/downtime/settings/future-months");
		} catch (InfraException e)
		{
			throw new InfraException(e,"cannot get future months from registry");
		}
		// A non-numeric registry value makes new Long throw NumberFormatException. Example: 2
		// months gives 2 * 31 * 86400000 = 5356800000 ms.
		months=new Long(monthsAmount);
		// a month is counted as 31 days of milliseconds
		m_futureTimeRegistrySetting= months * 31L * 86400000L;
	}

	protected DTTime getBuildMaxTime(DTTime toTime) throws PssInternalException
	{
		getFutureBuildTime();
		// Returns the later of toTime and now plus the registry window; a null toTime yields the
		// window end. Example: with a 2-month window, a toTime 10 days ahead is ignored and the
		// end is 62 days from now.
		DTTime toTimeByRegistry= new DTTime(System.currentTimeMillis()+m_futureTimeRegistrySetting);
		if ((toTime!=null) && (toTime.after(toTimeByRegistry)))
			return toTime;
		return toTimeByRegistry;
	}

	public void buildAllCalendar(DTTime toTime) throws PssInternalException
	{
		// Starts at epoch time 0; the reoccurring subclasses raise this to the rule's own start
		// time.
		buildCalendar(new DTTime(0L), getBuildMaxTime(toTime));
	}

	public abstract void updateCalendar(DTTime toTime) throws PssInternalException;
	public abstract void buildCalendar(DTTime fromTime, DTTime untilTime) throws PssInternalException;
	public abstract void updateOffest(DTTime offset) throws PssInternalException;


	abstract protected String getRuleType();
	abstract protected String getAddQueryName();
	abstract protected void updateQueryParms(Parameters parms) throws PssInternalException;

	public void syncDb() throws PssInternalException
	{
		// The proxy is found through the rule's instance, and both the rules table and the
		// calendar table are synced to it.
		int proxyId=DbInstance.loadById(m_instanceId, true).getProxy().getId();
		new SyncSingleTable("PS_INDR_DOWNTIME_RULES",proxyId,true,true,true,false).sync();
		new SyncSingleTable("PS_INDC_DOWNTIME_CALENDAR",proxyId,true,false,true,true).sync();
	}

	public boolean match(DbProxy dbProxy)throws PssInternalException
	{
		// A null proxy matches every rule; otherwise the rule matches only when its instance
		// belongs to that proxy.
		if (dbProxy==null)
			return true;
		int proxyId=DbInstance.loadById(m_instanceId, true).getProxy().getId();
		if (dbProxy.getId()==proxyId)
				return true;
		return false;
	}


}
