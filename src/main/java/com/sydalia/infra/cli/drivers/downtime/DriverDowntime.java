/*
 * Creates a downtime rule for each targeted database instance from command-line arguments, then
 * syncs the downtime tables to every proxy. getInput reads the arguments into fields, and
 * validateParameters checks them and stores the start and end as GMT strings. handleDownTime then
 * picks the instances and adds one rule per instance. The target is a whole environment, one named
 * instance, or all instances of a server. getInput must run before handleDownTime, because the
 * rule elements are built from those fields.
 */
package com.sydalia.infra.cli.drivers.downtime;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.downtime.rule.DTRule;
import com.sydalia.infra.downtime.rule.DTRuleFactory;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sync.core.SyncSingleTable;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Timestamp;
import java.text.ParseException;

import org.jdom.Element;

public class DriverDowntime extends DriverRunThroughMainLocally
{
	private String m_proxyAlias;

	private String m_instance;

	private String m_technology;

	private String m_server;

	private String m_application;

	private String m_startDate;

	private String m_startTime;

	private String m_endDate;

	private String m_endTime;

	/**
	 * Set only in validateParameters: the GMT form of start-date plus start-time, cut at the first
	 * '.', so "12:30:00.000" becomes "12:30:00".
	 */
	private String m_startGmtDateTime;

	private String m_endGmtDateTime;

	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		getInput();
		handleDownTime();

	}

	private void handleDownTime() throws PssInternalException
	{
		// Precedence is environment-name, then instance-name, then server. If both an environment
		// and an instance are given, only the environment's instances get rules.
		if (m_application != null)
		{
			DbEnvironment dbEnvironment = DbEnvironment.loadByName(m_application, true);
			DbInstances dbInstances = DbInstances.loadByEnvironment(dbEnvironment, false);
			for (DbInstance dbInstance : dbInstances)
			{
				addRule(dbInstance);
			}
		}
		else if (m_instance != null)
		{
			// The single instance is found by proxy alias, server name, technology code and
			// instance name. validateParameters has already required technology and server
			// whenever instance-name is set.
			TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(m_technology);
			DbProxy dbProxy = DbProxy.loadByAlias(m_proxyAlias, true);
			DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, m_server, false, true);
			DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, technologyCode, m_instance, false, true);
			addRule(dbInstance);
		}
		else
		{
			// This branch is reached only when neither environment nor instance is given, and
			// validateParameters then requires a non-empty server.
			DbProxy dbProxy = DbProxy.loadByAlias(m_proxyAlias, true);
			DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, m_server, false, true);
			DbInstances dbInstances = DbInstances.loadByServer(dbServer, false);
			for (DbInstance dbInstance : dbInstances)
			{
				addRule(dbInstance);
			}
		}
		// Sync runs once, after every rule is added, and covers all proxies, not only the one used
		// to find the instances.
		syncDb();
	}

	private void syncDb() throws PssInternalException
	{
		DbProxies dbProxies = DbProxies.loadAll(true);
		for (DbProxy dbProxy : dbProxies)
		{
			// For each proxy the rules table is synced before the calendar table, each with its
			// own flag set.
			SyncSingleTable sync = new SyncSingleTable("PS_INDR_DOWNTIME_RULES", dbProxy.getId(), true, true, true, false);
			sync.sync();
			sync = new SyncSingleTable("PS_INDC_DOWNTIME_CALENDAR", dbProxy.getId(), true, false, true, true);
			sync.sync();
		}
	}

	private void addRule(DbInstance dbInstance) throws PssInternalException
	{
		// The rule is a <rule> element with start-time, end-time and instance-id children.
		// DTRuleFactory turns it into a DTRule, which is saved under the current user id before
		// its calendar is built.
		Element element = getRule(dbInstance.getId());
		DTRuleFactory dtRuleFactory = new DTRuleFactory(false);
		DTRule dtRule = dtRuleFactory.getRule(element);
		dtRule.addToDB(getUserId());
		dtRule.buildAllCalendar(null);
	}

	private Element getRule(int instanceId) throws PssInternalException
	{
		Element rule = new Element("rule");
		Element startTimeElem = new Element("start-time");
		startTimeElem.setText(m_startGmtDateTime);

		Element endTimeElem = new Element("end-time");
		endTimeElem.setText(m_endGmtDateTime);

		Element instanceIdElem = new Element("instance-id");
		instanceIdElem.setText(String.valueOf(instanceId));

		rule.addContent(startTimeElem);
		rule.addContent(endTimeElem);
		rule.addContent(instanceIdElem);

		return rule;
	}

	private void getInput() throws PssInternalException
	{
		m_instance = getArguments().getArgument("instance-name", false);
		if (m_instance != null)
		{
			// technology is mandatory only when instance-name is present, and is otherwise left
			// null.
			m_technology = getArguments().getArgument("technology", true);
		}
		m_application = getArguments().getArgument("environment-name", false);
		//if there is more than one proxy backend 
		DbProxies dbProxies = DbProxies.loadAll(true);
		// proxy-alias is demanded only when more than one proxy exists and no environment is
		// given. Otherwise the first proxy's alias is used, even if proxy-alias was passed.
		if (dbProxies.size() > 1 && m_application == null)
		{
			m_proxyAlias = getArguments().getArgument("proxy-alias", true);
		}
		else
		{
			m_proxyAlias = DbProxy.loadFirst().getAlias();
		}

		if (m_application == null)
		{
			// With an environment, m_server stays null, because the environment branch never uses
			// a server.
			m_server = getArguments().getArgument("server", false);
		}

		m_startDate = getArguments().getArgument("start-date", true);
		m_endDate = getArguments().getArgument("end-date", true);
		m_startTime = getArguments().getArgument("start-time", true);
		m_endTime = getArguments().getArgument("end-time", true);

		validateParameters();
	}

	private void validateParameters() throws PssInternalException
	{
		// At least one target is needed: an instance, a server or an environment.
		if (new EnhancedString(m_instance).isEmptyOrNull() && new EnhancedString(m_server).isEmptyOrNull() && new EnhancedString(
				m_application).isEmptyOrNull())
		{
			throw new InfraException(null,
					"Invalid arguments, One of the following arguments must be set: instance-name,server,environment-name.");
		}

		// A named instance also needs its technology and its server.
		if (!new EnhancedString(m_instance).isEmptyOrNull() && (new EnhancedString(m_technology).isEmptyOrNull() || new EnhancedString(
				m_server).isEmptyOrNull()))
		{
			throw new InfraException(null, "Invalid arguments, The following arguments must be set: technology,server.");
		}

		// check for valid times order		
		try
		{
			// Date and time are joined with a single space before parsing. The instant is then
			// formatted as GMT, and its fractional part is dropped.
			Timestamp st = PsDateFormat.parse(m_startDate + " " + m_startTime);
			m_startGmtDateTime = PsDateFormat.formatGMT(st.getTime());
			m_startGmtDateTime = m_startGmtDateTime.substring(0, m_startGmtDateTime.indexOf("."));

			Timestamp et = PsDateFormat.parse(m_endDate + " " + m_endTime);
			m_endGmtDateTime = PsDateFormat.formatGMT(et.getTime());
			m_endGmtDateTime = m_endGmtDateTime.substring(0, m_endGmtDateTime.indexOf("."));
			// Equal start and end instants are rejected too, so a downtime must last longer than
			// zero milliseconds.
			if (st.getTime() >= et.getTime())
			{
				throw new InfraException(null, "End date and time must be later then Start date and time.");
			}
		}
		catch (ParseException e)
		{
			// Only parse failures are mapped to the format message. The ordering error above
			// passes through unchanged.
			throw new InfraException(e, "Invalid arguments format. Date format should be: YYYY-MM-DD  Time format should be: HH24:MI:SS");
		}
	}

	@Override
	protected void addValidArguments() throws PssInternalException
	{
		// These are the nine names read by getInput, and any of them may be absent until the
		// checks in getInput and validateParameters run.
		getArguments().addValidArgument("instance-name");
		getArguments().addValidArgument("technology");
		getArguments().addValidArgument("proxy-alias");
		getArguments().addValidArgument("server");
		getArguments().addValidArgument("environment-name");
		getArguments().addValidArgument("start-date");
		getArguments().addValidArgument("start-time");
		getArguments().addValidArgument("end-date");
		getArguments().addValidArgument("end-time");
	}

}
