package com.sydalia.fs.repgen.jasper;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

/**
 * The availability report's data sources and layout flags, built from its parameters and the rows of
 * its reporter.
 */
public class AvailReportTest {

	@Test
	public void anAppTierReportTakesTheAppTierLayout() throws Exception {
		AvailReport report = new AvailReport("11_100") {
			// the opening page's sentences come from the dictionary and the schedule, not from this report
			protected void buildOpenPageDataSource() {
			}
		};
		report.repParameters = new HashMap<String, Object>();
		report.repParameters.put("entity", "Apptier");
		report.reportResults = new ArrayList<Object>();

		report.buildDataSource();

		assertEquals(Boolean.TRUE, report.repParameters.get("isApptierRep"));
	}
}
