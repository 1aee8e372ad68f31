package com.sydalia.fs.peri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;

import org.junit.Test;

/**
 * The hourly intervals of one entity (one id column) and its baseline, as PerformanceRetriever builds them
 * from the rows of its queries.
 */
public class PerformanceDataTest {

	@Test
	public void readsAnHourlyBaselineRowBackAtItsDayAndHour() throws Exception {
		try (Connection db = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:peri-data;user=SA", new Properties());
				Statement statement = db.createStatement();
				// the baseline of Tuesday 05:00: id, day of week, hour, counter
				ResultSet baseline = statement.executeQuery("SELECT 1 AS ID, 2 AS BASE_DAY, 5 AS BASE_HOUR, 42.0E0 AS CPU FROM (VALUES (0))")) {
			ResultSetMetaData[] baseMeta = { baseline.getMetaData() };
			PerformanceData data = new PerformanceData(Timestamp.valueOf("2026-12-15 00:00:00"), Timestamp.valueOf("2026-12-15 23:00:00"), 2,
					baseMeta, new ResultSetMetaData[0], null,
					new CompletionAlgorithm(baseMeta, PerformanceData.getBaselineStartIndex(2, PerformanceData.HOURLY)), PerformanceData.HOURLY);
			baseline.next();
			data.addBaseline(0, baseline);

			while (data.next() && data.getHour() != 5)
				;
			assertEquals(2, data.getDayOfWeek());
			assertFalse(data.baselineDataIsCompleted(1));
			assertEquals(42.0, data.getBaselineDataDouble(1, 2), 0);
		}
	}
}
