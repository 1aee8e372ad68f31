package com.sydalia.javaperf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The slice queries of the time-based screens (dashboard, activity, launch) through
 * DatabaseManager, read from the site's products/j2ee/config/SQL.xml, on the warehouse tables of
 * db/pw.sql with the Shop JVMs' slices of db/je_sample.sql; the SQL variant is the one
 * DatabaseManager takes for the site's HSQLDB driver.
 */
public class TimeBasedSqlSiteTest
{
	private static final String URL = "jdbc:hsqldb:mem:je-" + System.nanoTime() + ";user=SA";

	@Test
	public void slicesOfTheLastHourComeNewestFirstAndOneIsFoundByItsEnd() throws Exception
	{
		Path home = Files.createTempDirectory("j2ee-home");
		FileUtils.copyDirectory(Paths.get("site/products/j2ee").toFile(), home.toFile());
		System.setProperty("indepth.j2ee.home", home.toString());
		Connection database = new org.hsqldb.jdbc.JDBCDriver().connect(URL, new Properties());
		load(database, "db/pw.sql");
		load(database, "db/je_sample.sql");
		DatabaseManager.setTestCoordinator(new DatabaseManager.TestCoordinator()
		{
			@Override
			public String getDefaultVariant(String poolName)
			{
				return DatabaseManager.MYSQL;
			}

			@Override
			public Connection getConnection(String poolName) throws SQLException
			{
				return new org.hsqldb.jdbc.JDBCDriver().connect(URL, new Properties());
			}
		});
		try
		{
			long now = System.currentTimeMillis() / 1000;
			long newestEnd;
			try (Connection connection = DatabaseManager.getConnection("Analysis Agent");
					PreparedStatement statement = connection.prepareStatement(DatabaseManager.getResource("Analysis Agent", "dm1002")))
			{
				// as SingleJVMTimeBasedModel binds them: folder, host, JVM, the last hour, no slice limit
				statement.setString(1, "active");
				statement.setString(2, "localhost");
				statement.setString(3, "shop-jvm1");
				statement.setLong(4, now - 3600);
				statement.setLong(5, now);
				statement.setLong(6, Integer.MAX_VALUE);
				ResultSet rows = statement.executeQuery();
				assertTrue(rows.next());
				newestEnd = rows.getLong(3);
				assertEquals("TOMCAT", rows.getString(4));
				int count = 1;
				for (long start = rows.getLong(2); rows.next(); start = rows.getLong(2), count++)
				{
					assertEquals(start, rows.getLong(3));
					assertTrue(rows.getLong(2) >= now - 3600);
				}
				assertTrue("slices " + count, count >= 3 && count <= 4);
			}
			try (Connection connection = DatabaseManager.getConnection("Analysis Agent");
					PreparedStatement statement = connection.prepareStatement(DatabaseManager.getResource("Analysis Agent", "dm1002_find_slice_using_endtime")))
			{
				statement.setString(1, "active");
				statement.setString(2, "localhost");
				statement.setString(3, "shop-jvm2");
				statement.setLong(4, newestEnd);
				ResultSet rows = statement.executeQuery();
				assertTrue(rows.next());
				assertEquals(newestEnd - 900, rows.getLong(1));
			}
		}
		finally
		{
			DatabaseManager.setTestCoordinator(null);
			database.close();
			FileUtils.deleteDirectory(home.toFile());
		}
	}

	private static void load(Connection connection, String file) throws Exception
	{
		try (Statement statement = connection.createStatement())
		{
			String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
			for (String command : text.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
		}
	}
}
