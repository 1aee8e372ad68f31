package com.sydalia.shared.util.dbms;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Every predefined query that the site ships for the hsql pools prepares against the tables of the
 * site's database (db/pmdb.sql and db/pw.sql, the framework's and the warehouse's tables): a query
 * naming a table or column that the schema lacks fails here rather than in a running server.
 */
public class SiteQueriesTest
{
	private static Connection database(String name, String... scripts) throws Exception
	{
		Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "SA", "");
		for (String script : scripts)
		try (Statement statement = connection.createStatement())
		{
			String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
			for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
			{
				if (command.trim().length() > 0)
					statement.execute(command);
			}
		}
		return connection;
	}

	/** Named parameters, quoted or not, become NULL: a value of any column's type. */
	static String withSampleValues(String text)
	{
		// GetInstancesProperties passes a whole predicate (or nothing) as ~filter-predicate~
		text = text.replace("~filter-predicate~", "");
		// InstanceRoutingHolder (SQL Server focal point) passes an extra predicate (or nothing) as ~where~
		text = text.replace("~where~", "");
		// AttachManager (alerts) passes a whole condition as ~INSTANCE_ID_CONDITION~
		text = text.replace("~INSTANCE_ID_CONDITION~", "1 = 1");
		// the alerts settings (UpdateMetricPropertiesHandler, MetricsSettingsCopyOperator, AlertsGUIRequestGetHandler) pass
		// whole conditions as ~INSTANCE_ID_CONDITION_FOR_SETTINGS~, ~INSTANCE_ID_CONDITION_FOR_ACTIONS~ and ~PROXY_CONDITION~
		text = text.replace("~INSTANCE_ID_CONDITION_FOR_SETTINGS~", "1 = 1").replace("~INSTANCE_ID_CONDITION_FOR_ACTIONS~", "1 = 1")
				.replace("~PROXY_CONDITION~", "1 = 1");
		// InstanceParamsManager (process parameters) passes an extra predicate (or nothing) as ~conditions~
		text = text.replace("~conditions~", "");
		// Events (the event list of in-infra) passes whole predicates as ~<name>-filter~ (" 1 = 1 " when
		// unused) and its ORDER BY list as ~order-by~
		text = text.replaceAll("~[a-z-]+-filter~", "1 = 1").replace("~order-by~", "1");
		// WebInstanceGroupingChangeHandler (Insight) passes a predicate ending in AND (or nothing) as ~additionalClause~
		text = text.replace("~additionalClause~", "");
		// the identifiers dialog (DialogsIdMain) and the rules filter (RequestGetRulesFiltered) pass a whole predicate as ~condition~
		text = text.replace("~condition~", "1 = 1");
		// Insight's load report (DataStreamManagerPW, InstancesLoadedValidityCheck) passes the summary level as a table suffix ~summary~
		text = text.replace("_~summary~", "_T");
		return text.replaceAll("'~[^~']+~'", "NULL").replaceAll("~[^~ ]+~", "NULL");
	}

	@Test
	public void everyShippedQueryPreparesAgainstTheSiteSchema() throws Exception
	{
		Connection pmdb = database("site-pmdb", "db/pmdb.sql", "db/pw.sql");
		List<String> failures = new ArrayList<String>();
		int count = 0;
		for (File file : new File("site/products/dbms/files/predefined_queries").listFiles())
		{
			Element root = new SAXBuilder().build(file).getRootElement();
			for (String section : new String[] {"hsql", "common"})
			{
				Element queries = root.getChild(section);
				if (queries == null)
					continue;
				for (Object child : queries.getChildren("predefined-query"))
				{
					Element query = (Element) child;
					String text = withSampleValues(query.getChild("query-text").getAttributeValue("value"));
					// a query whose caller names the tables (FROM ~table~) has no fixed table to check
					if (text.contains("FROM NULL"))
						continue;
					count++;
					try
					{
						pmdb.prepareStatement(text).close();
					}
					catch (SQLException e)
					{
						failures.add(file.getName() + " " + query.getAttributeValue("name") + ": " + e.getMessage());
					}
				}
			}
		}
		assertTrue("no queries found", count > 0);
		assertTrue(failures.size() + " queries fail:\n" + String.join("\n", failures), failures.isEmpty());
	}
}
