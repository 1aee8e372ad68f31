package com.sydalia.insight.stc.preCorrelation;

import static org.junit.Assert.*;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.insight.stc.sts.PWTPTreeNodesColunms;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The STC correlation's time breakdown (SmartLinkDetailedNode.addNodeNetTimeToBreakDownData over the site's
 * registry products/insight/focalpoint tpm/tech-breakdown-columns, read as the focal point reads it): a
 * node's net time lands in the breakdown column that StcDetailedCorrelation writes, in that order, into the
 * tree nodes load row's PW_TPTN_*_TIME_SUM column of its technology; a technology with no entry of its own
 * (a web service exit) lands in the exit point column.
 */
public class BreakdownColumnsSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture site;

	@After
	public void close() throws Exception {
		if (site != null)
			site.close();
	}

	@Test
	public void eachTechnologysNetTimeLandsInItsLoadColumn() throws Exception {
		site = new CliSiteFixture(tmp.newFolder("site"));
		String[][] techColumns = { { "WC", "WEB_CLIENT" }, { "WS", "WEB_SERVER" }, { "JE", "J2EE" }, { "DN", "DOT_NET" },
				{ "DB", "DATABASE" }, { "TU", "TUXEDO" }, { "SP", "SAP_RFC" }, { "DQL Execution", "CONTENT_MANAGER" },
				{ "WE", "EXITPOINT" } };
		int first = PWTPTreeNodesColunms.TPTN_WEB_CLIENT_TIME_SUM.ordinal();
		for (String[] techColumn : techColumns) {
			SmartLinkDetailedNode node = new SmartLinkDetailedNode();
			node.techType = techColumn[0];
			node.netoTime = 7;
			node.addNodeNetTimeToBreakDownData();
			int column = PWTPTreeNodesColunms.valueOf("TPTN_" + techColumn[1] + "_TIME_SUM").ordinal() - first;
			assertEquals(techColumn[0], 7, node.getBreakDownDataForTech(column), 0);
		}
	}
}
